/*
 * Extends the list library's view holder with setters that look a child view up by id, change one
 * thing, and return the holder, so calls chain on NBaseViewHolder. Most setters are a single step.
 * The image-sizing setter is the exception: it starts a sized image load and, when the size
 * arrives, resizes the view to fit either a given target box or the view's first laid-out box,
 * cached per view id in mImageBoxes. Text setters are overloads picked by the argument's static
 * type, and two of them do more than set text.
 */
package com.drarerix.numb.mythic.wouns.list.ls

import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.util.Log
import android.util.Size
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarerix.numb.mythic.wouns.utils.ImgLoaderSizeCallback
import com.drarerix.numb.mythic.wouns.utils.JssSpannableString
import com.drarerix.numb.mythic.wouns.utils.netUrl
import com.drarerix.numb.mythic.wouns.utils.netUrlNor
import com.drarerix.numb.mythic.wouns.utils.netUrlSizeNor
import com.drarerix.numb.mythic.wouns.utils.netVideoUrl
import com.drarerix.numb.mythic.wouns.utils.safeRequestLayout
import kotlin.math.min

class NBaseViewHolder(view: View): BaseViewHolder(view) {

    /**
     * The laid-out size of each image view before its first fit, by view id. A rebind fits into
     * this box, not into the smaller size an earlier fit left.
     */
    private val mImageBoxes = SparseArray<Size>()

    fun setCheckBoxChecked(@IdRes viewId: Int, isChecked: Boolean): NBaseViewHolder {
        val view = getView<CheckBox>(viewId)
        view.isChecked = isChecked;
        return this
    }

    fun setHtmlText(@IdRes viewId: Int, value: String?): NBaseViewHolder {
        val view = getView<TextView>(viewId)
        val spanned: Spanned
        // Null input becomes empty text; legacy mode separates block elements with blank lines,
        // and no image getter or tag handler is given.
        spanned = Html.fromHtml(value ?: "", Html.FROM_HTML_MODE_LEGACY, null, null)
        view.text = spanned
        return this
    }

    /**
     * The image setters pass a null url on as an empty string.
     */
    fun setImageNetUrl(@IdRes viewId: Int, url: String?): NBaseViewHolder {
        val view = getView<ImageView>(viewId)
        view.netUrl(url ?: "")
        return this
    }

    fun setImageNetUrlNor(@IdRes viewId: Int, url: String?): NBaseViewHolder {
        val view = getView<ImageView>(viewId)
        view.netUrlNor(url ?: "")
        return this
    }

    /**
     * The defaults of -1 mean no target box; both targets must be positive for the target branch,
     * otherwise the view's own box is used.
     */
    fun setImageSizeNetUrl(@IdRes viewId: Int, url: String?,targetWidth:Int = -1,targetHeight:Int = -1): NBaseViewHolder {
        val view = getView<ImageView>(viewId)
        // Two zero specs are UNSPECIFIED, so the view measures at its wanted size before the load
        // starts.
        view.measure(0,0)
        // Only onSize changes anything; an error or a success leaves the view's size as it was.
        view.netUrlSizeNor(url ?: "",object :ImgLoaderSizeCallback{
            override fun onError(e: Exception?) {

            }

            override fun onSize(size: Size) {
                if (targetWidth > 0 && targetHeight > 0) {
                    // With no layout params nothing is resized; assigning the params back makes
                    // the view lay out again.
                    view.layoutParams = view.layoutParams?.also {
                        // An image smaller than the box on both sides keeps its own size and is
                        // never scaled up.
                        if (size.width < targetWidth && size.height < targetHeight) {
                            it.width = size.width
                            it.height = size.height
                        } else {
                            // Otherwise scale by the tighter ratio so both sides fit and the
                            // aspect ratio stays: 600x300 into a 300x200 target gives ra =
                            // min(0.5, 0.667) = 0.5, so 300x150; 250x400 gives ra = min(1.2, 0.5)
                            // = 0.5, so 125x200.
                            val ra = min(targetWidth * 1F / size.width,targetHeight * 1F / size.height)
                            Log.d("netUrlSizeNor", "onSize: ra $ra")
                            it.height = (size.height * ra).toInt()
                            it.width = (size.width * ra).toInt()
                            Log.d("netUrlSizeNor", "onSize: height ${it.height}")
                            Log.d("netUrlSizeNor", "onSize: width ${it.width}")
                        }
                    }
                }else{
                    // No target size given: fit into the view's own measured size
                    SizeUtils.forceGetViewSize(view) {
                        // Read inside the callback, after a layout pass, so these values are real
                        // sizes rather than zeros. Only the first fit reads them; later ones reuse
                        // that box.
                        val box = mImageBoxes.get(viewId)
                            ?: Size(view.width, view.height).also { mImageBoxes.put(viewId, it) }
                        val width = box.width
                        val height = box.height
                        view.layoutParams = view.layoutParams?.also {
                            // Same rule as the target branch, with the cached box in place of the
                            // target size.
                            if (size.width < width && size.height < height) {
                                it.width = size.width
                                it.height = size.height
                            } else {
                                val ra = min(width * 1F / size.width,height * 1F / size.height)
                                Log.d("netUrlSizeNor", "onSize: ra $ra")
                                it.height = (size.height * ra).toInt()
                                it.width = (size.width * ra).toInt()
                                Log.d("netUrlSizeNor", "onSize: height ${it.height}")
                                Log.d("netUrlSizeNor", "onSize: width ${it.width}")
                            }
                        }
                    }
                }
            }

            override fun onSuccess() {

            }
        })
        return this
    }

    /**
     * Same as setViewVisible: false removes the view from layout with GONE.
     */
    fun setJsVisible(@IdRes viewId: Int, visible: Boolean): NBaseViewHolder {
        val view = getView<View>(viewId)
        view.visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    /**
     * Overridden only to return NBaseViewHolder, so chains keep access to this class's setters.
     */
    override fun setText(@IdRes viewId: Int, @StringRes strId: Int): NBaseViewHolder {
        val view = getView<TextView>(viewId)
        view.setText(strId)
        return this
    }

    /**
     * The overload follows the argument's static type: a SpannableString typed as CharSequence
     * goes to the CharSequence setter and skips the software layer.
     */
    fun setText(@IdRes viewId: Int, value: SpannableString?): NBaseViewHolder {
        val view = getView<TextView>(viewId)
        // The layer type stays on the view, so later text of another kind on the same recycled
        // view still draws in software.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE,null)
        view.text = value
        return this
    }

    fun setText(@IdRes viewId: Int, value: JssSpannableString?): NBaseViewHolder {
        val view = getView<TextView>(viewId)
        view.text = value
        return this
    }

    override fun setText(@IdRes viewId: Int, value: CharSequence?): NBaseViewHolder {
        val view = getView<TextView>(viewId)
        view.text = value
        return this
    }

    /**
     * Unlike the other text setters, a plain String also asks for a new layout, so the view can
     * resize to the new text.
     */
    fun setText(@IdRes viewId: Int, value: String?): NBaseViewHolder {
        val view = getView<TextView>(viewId)
        view.text = value
        view.requestLayout()
        return this
    }

    fun setTextGravity(@IdRes viewId: Int, gravity: Int): NBaseViewHolder {
        val view = getView<TextView>(viewId)
        view.gravity = gravity
        return this
    }

    fun setVideoNetUrl(@IdRes viewId: Int, url: String?): NBaseViewHolder {
        val view = getView<ImageView>(viewId)
        view.netVideoUrl(url ?: "")
        return this
    }

    /**
     * The view takes mLayoutParams as given; values from its old params are not carried over.
     */
    fun setViewLayoutParam(@IdRes viewId: Int, mLayoutParams: ViewGroup.LayoutParams): NBaseViewHolder {
        val view = getView<View>(viewId)
        view.layoutParams = mLayoutParams
        return this
    }

    fun setViewRequestLayout(@IdRes viewId: Int): NBaseViewHolder {
        val view = getView<View>(viewId)
        view.safeRequestLayout()
        return this
    }

    fun setViewSelect(@IdRes viewId: Int, isSelected: Boolean): NBaseViewHolder {
        val view = getView<View>(viewId)
        view.isSelected = isSelected;
        return this
    }

    fun setViewVisible(@IdRes viewId: Int, visible: Boolean): NBaseViewHolder {
        val view = getView<View>(viewId)
        view.visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    /**
     * INVISIBLE keeps the view's space in the layout, where setViewVisible frees it with GONE.
     */
    fun setViewVisibleOrInvisible(@IdRes viewId: Int, visible: Boolean): NBaseViewHolder {
        val view = getView<View>(viewId)
        view.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        return this
    }

}
