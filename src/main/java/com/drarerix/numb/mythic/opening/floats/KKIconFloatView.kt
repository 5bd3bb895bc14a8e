/*
 * Floating icon view that inflates its own layout and picks one of several drawables by screen
 * side, by style and by whether `vip` or `yz` is positive. It also shows a background view while
 * the flag `isBlack` is set. The owning float container calls `onInvalidate` to report side and
 * touch state, and `clickFloat` to forward a tap to the `ClickFloat` listener. The last values
 * passed to `setIcon` are kept in fields, so later calls that leave out arguments reuse them.
 */
package com.drarerix.numb.mythic.opening.floats

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.wouns.context.NumbContext

class KKIconFloatView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : KKFloatView(context, attrs, defStyle) {

    /**
     * Only `onInvalidate` changes this. `setIcon` reads it but has no parameter for it, so the
     * side must be set before the icon is chosen.
     */
    private var isLeft = false
    private var isBlack = false
    private var isFirst = false
    private var vip = 0
    private var yz = 0

    // 浮窗视图
    private val sevenPlayIv: ImageView
    private val sevenPlayBack: View
    // 小红点
    private val mReadIcon: View

    /**
     * Holds the size taken from the latest width measure spec, stored after each measure pass.
     */
    private var mViewWidth = 0

    interface ClickFloat {
        fun onClick()
    }

    var clickFloat: ClickFloat? = null

    /**
     * The three views are non-null fields, so the inflated layout must contain all three ids or
     * construction fails.
     */
    init {
        inflate(context, R.layout.mythic_july_floating_view, this)
        sevenPlayIv = findViewById(R.id.img_f_iv)
        sevenPlayBack = findViewById(R.id.v_back)
        mReadIcon = findViewById(R.id.mReadIcon)
    }

    override fun clickFloat() {
        super.clickFloat()
        clickFloat?.onClick()
    }

    /**
     * Updates the side, then redraws with the background shown only while a touch is down. `vip`,
     * `yz` and `isFirst` keep their stored values.
     */
    override fun onInvalidate(isOnLeft: Boolean, isActionDown: Boolean) {
        this.isLeft = isOnLeft
        setIcon(isBlack = isActionDown)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec)
    }

    /**
     * Exposes the red-dot view so callers can show or hide it directly.
     */
    fun readIcon(): View {
        return mReadIcon
    }

    /**
     * 设置浮窗的图标和背景
     * @param vip 与yz任一为正数时显示带标识的图标
     * @param yz 与vip任一为正数时显示带标识的图标
     * @param isBlack 是否显示背景
     * @param isFirst 选择对应的图标样式
     * */
    fun setIcon(vip: Int = this.vip, yz: Int = this.yz, isBlack: Boolean = this.isBlack,
                isFirst: Boolean = this.isFirst) {
        // These values are stored before the drawable is chosen, so a later call like `setIcon(vip
        // = 1)` keeps the earlier `yz`, `isBlack` and `isFirst`.
        this.vip = vip
        this.yz = yz
        this.isBlack = isBlack
        this.isFirst = isFirst
        val drawable: Drawable?
        val isShowIcon = vip > 0 || yz > 0
        // Example: right side, `isFirst` true, vip 0, yz 2 gives
        // `btn_float_s_right_nor_gift_vip_v`, because either count being positive counts as
        // showing the badge.
        if (isLeft) {
            if (isFirst) {
                drawable = if (isShowIcon) {
                    ContextCompat.getDrawable(NumbContext.getContext(), R.drawable.btn_float_s_left_nor_gift_vip_v)
                } else {
                    ContextCompat.getDrawable(NumbContext.getContext(), R.drawable.btn_float_s_left_hg_v)
                }
            } else {
                drawable = if (isShowIcon) {
                    ContextCompat.getDrawable(NumbContext.getContext(), R.drawable.btn_float_s_left_hg_gift_vip_v)
                } else {
                    ContextCompat.getDrawable(NumbContext.getContext(), R.drawable.btn_float_s_left_hg_gift_v)
                }
            }
        } else {
            if (isFirst) {
                drawable = if (isShowIcon) {
                    ContextCompat.getDrawable(NumbContext.getContext(), R.drawable.btn_float_s_right_nor_gift_vip_v)
                } else {
                    ContextCompat.getDrawable(NumbContext.getContext(), R.drawable.btn_float_s_right_nor_vip_v)
                }
            } else {
                drawable = if (isShowIcon) {
                    ContextCompat.getDrawable(NumbContext.getContext(), R.drawable.btn_float_s_right_hg_gift_vip_v)
                } else {
                    ContextCompat.getDrawable(NumbContext.getContext(), R.drawable.btn_float_s_right_nor_vip_v)
                }
            }
        }
        // If the drawable lookup returns null, the previous image stays in place.
        if (null != drawable) {
            sevenPlayIv.setImageDrawable(drawable)
        }
        sevenPlayBack.visibility = if (isBlack) View.VISIBLE else View.GONE
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams) {
        super.setLayoutParams(params)
    }
}
