/*
 * Wraps one inflated list row and caches its child views by id, so a ListView adapter can reuse
 * rows without repeated findViewById calls. The static get either inflates a new row, whose tag
 * then points back at its holder, or recovers the holder from a recycled view's tag. Each setter
 * looks up a child through getView, changes it only if it was found, and returns the holder so
 * calls can be chained.
 */
package com.drarerix.numb.mythic.wouns.utils.listview_adapter

import android.content.Context
import android.graphics.Bitmap
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.drarerix.numb.mythic.wouns.utils.ImgLoaderCallback
import com.drarerix.numb.mythic.wouns.utils.netUrl
import com.drarerix.numb.mythic.wouns.utils.netUrlNor
import kotlin.jvm.JvmStatic

class ListviewViewHolder(context: Context?, parent: ViewGroup?, layoutId: Int) {

    /**
     * Child lookups by id; a lookup that finds nothing stores null, so that id is searched again
     * on the next call.
     */
    private val mViews: SparseArray<View> = SparseArray()
    private val convertView: View

    init {
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false)
        // get casts a recycled view's tag back to this holder, so nothing else may overwrite the
        // tag.
        convertView.tag = this
    }


    companion object {
        /**
         * Reuses the holder stored in the tag of [convertView], or inflates a new one.
         */
        @JvmStatic
        operator fun get(
            context: Context?, convertView: View?,
            parent: ViewGroup?, layoutId: Int
        ): ListviewViewHolder {
            return if (convertView == null) {
                ListviewViewHolder(
                    context, parent,
                    layoutId
                )
            } else {
                // layoutId is ignored here, because a recycled view keeps whatever layout it was
                // first inflated with.
                convertView.tag as ListviewViewHolder
            }

        }
    }


    fun getConvertView(): View {
        return convertView
    }


    fun <T : View> getView(viewId: Int): T? {
        var view: View? = mViews.get(viewId)
        if (view == null) {
            view = convertView.findViewById(viewId)
            mViews.put(viewId, view)
        }
        // The cast is unchecked, so asking for the wrong type fails only where the caller uses the
        // result, for example as an ImageView.
        return if (null != view) view as T else null
    }

    fun setBgResource(viewId: Int, drawableId: Int): ListviewViewHolder {
        val view: View? = getView(viewId)
        view?.setBackgroundResource(drawableId)
        return this
    }


    fun setImageBitmap(viewId: Int, bitmap: Bitmap?): ListviewViewHolder {
        val view: ImageView? = getView(viewId)
        view?.setImageBitmap(bitmap)
        return this
    }

    fun setImageByNorUrl(viewId: Int, url: String?): ListviewViewHolder {
        val view: ImageView? = getView(viewId)
        // A null url is passed on as an empty string.
        view?.netUrlNor(url ?: "")
        return this
    }

    fun setImageByUrl(viewId: Int, url: String?,errorPlace:Int=0): ListviewViewHolder {
        val view: ImageView? = getView(viewId)
        view?.netUrl(url ?: "",object : ImgLoaderCallback {
            override fun onError(e: Exception) {
                // An errorPlace of 0 means no fallback; any other value replaces the failed image
                // with that drawable through setImageResource.
                if (errorPlace != 0) {
                    this@ListviewViewHolder.setImageResource(viewId,errorPlace)
                }
            }

            override fun onSuccess() {
            }

        })
        return this
    }


    fun setImageResource(viewId: Int, drawableId: Int): ListviewViewHolder {
        val view: ImageView? = getView(viewId)
        view?.setImageResource(drawableId)
        return this
    }


    fun setText(viewId: Int, text: CharSequence?): ListviewViewHolder {
        val view: TextView? = getView(viewId)
        view?.text = text
        return this
    }

    fun setText(viewId: Int, text: String?): ListviewViewHolder {
        val view: TextView? = getView(viewId)
        view?.text = text
        return this
    }

    fun setTextColor(viewId: Int, mTextColor: Int): ListviewViewHolder {
        val view: TextView? = getView(viewId)
        view?.setTextColor(mTextColor)
        return this
    }

    fun setViewOnClick(viewId: Int, mOnClick: View.OnClickListener): ListviewViewHolder {
        val view: View? = getView(viewId)
        view?.setOnClickListener(mOnClick)
        return this
    }

    fun setViewSelected(viewId: Int, flag: Boolean): ListviewViewHolder {
        val view: View? = getView(viewId)
        view?.isSelected = flag
        return this
    }

    fun setVisible(viewId: Int, visible: Boolean): ListviewViewHolder {
        val view: View? = getView(viewId)
        // Hidden views use GONE, so they also give up their layout space.
        view?.visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }
}
