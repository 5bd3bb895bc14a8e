/*
 * Lays out a row of gift tabs fetched from /vipType and puts an open-VIP popup in front of VIP
 * content. Attaching to a window calls requestInfo, which rebuilds the row from the cached list or
 * fetches the list first. Each tab click stores its position and reports its type id through
 * mOnTabClickListener. The checkPacket method shows the popup when VIP content is blocked. If the
 * popup closes through its open button, toOpenVip runs only when the config entry with id 5 exists
 * and is not hidden.
 */
package com.oblarix.sdk.extra.add.gift

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.GsonUtils
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.wouns.utils.GameConfigHolder
import com.drarerix.numb.mythic.wouns.utils.ToastView
import com.drarerix.numb.mythic.wouns.utils.hideSysUI

import ikidou.reflect.TypeBuilder

class GiftTabView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Holds the tabs from the last successful fetch and is kept across detach, so reattaching
     * rebuilds the row without a new request.
     */
    private val ls: MutableList<GiftTabModel> = mutableListOf()
    private var mPos: Int = 0 // 当前所选择布局的位置
    private var pop: GiftTabOpenPop? = null // vip开通弹框

    companion object {
        private const val TAG = "GiftTab"

    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    private fun showPop() {
        // Prevents stacked popups, because pop stays set until the dismiss callback clears it.
        if (pop != null) return
        pop = GiftTabOpenPop(context)
        XPopup.Builder(context).setPopupCallback(object : SimpleCallback() {
            override fun onDismiss(popupView: BasePopupView?) {
                super.onDismiss(popupView)
                context.hideSysUI()
                if (pop?.isOpenVip == true) { // 控制器判断是否开启vip入口逻辑
                    val ls = GameConfigHolder.instance.config?.buttonConfigLs ?: emptyList()
                    Log.d(TAG, "onDismiss: ls ${GsonUtils.toJson(ls)}")
                    // indexOfFirst gives -1 when no entry has id 5, which includes an empty or
                    // missing config. That fails the indices check and shows the toast instead.
                    val id = ls.indexOfFirst { it.id == 5 }  // vip是否显示的一个配置
                    //控制器里面有 并且 不是隐藏的  显示vip才能点击
                    if (id in ls.indices && !ls[id].isOnHide) {
                        Log.d(TAG, "onDismiss: 11")
                        toOpenVip()
                    } else {
                        Log.d(TAG, "onDismiss: 22")
                        ToastView.toastInfo(context, context.getString(R.string.vip_open_not_yet))
                    }
                }
                pop = null
            }
        }).hasNavigationBar(false).hasStatusBar(false)
            .asCustom(pop).show()
    }

    // 开通VIP接口
    var toOpenVip: () -> Unit = {}

    private fun upDataView() {
        removeAllViews()
        ls.forEachIndexed { index, giftTabModel ->
            @SuppressLint("InflateParams")
            val view: View = inflate(context, R.layout.gift_tab_item_view, null)
            view.findViewById<TextView>(R.id.mTxt).text = giftTabModel.name
            // The index also serves as the inner view id. Selection is set on the wrapper layout,
            // and the click loop walks those wrappers.
            view.id = index
            val layout = LinearLayout(context)
            layout.gravity = Gravity.CENTER
            layout.layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
            layout.addView(view)
            layout.isSelected = index == mPos
            view.setOnClickListener {
                mPos = index
                // 刷新布局更新显示
                (0 until childCount).forEach {
                    getChildAt(it).isSelected = it == mPos
                }
                val typeId = ls[index].typeId
                // A null typeId is sent as an empty string, so typeId 3 gives ("type_id", "3") and
                // null gives ("type_id", "").
                mOnTabClickListener("type_id" to (typeId?.toString() ?: ""))
            }
            addView(layout)
        }
    }

    var mOnTabClickListener: (Pair<String, String>) -> Unit = {}

    /**
     * Returns true for non-VIP content or for a VIP user. Otherwise it opens the popup and returns
     * false, and the caller sees any later choice only through toOpenVip.
     */
    fun checkPacket(vipPack: Boolean): Boolean {
        //用户不是vip，并且视频是vip的，那么弹出开通vip提示
        if (!vipPack) return true
        return if (isUserVip) {
            true
        } else {
            showPop()
            false
        }
    }

    var isUserVip = false
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        requestInfo()
    }

    fun requestInfo() {
        if (ls.isNotEmpty()) return upDataView()
        // The response is parsed as a list of GiftTabModel. Only success is handled here, and it
        // replaces the cached list and redraws the row.
        post("/vipType").asyncObj<List<GiftTabModel>>(
            clazz = ModulesClazz<List<GiftTabModel>>(
                type = TypeBuilder.newInstance(MutableList::class.java)
                    .beginSubType(GiftTabModel::class.java).endSubType().build()
            )) { res ->
            res.success { info ->
                ls.clear()
                ls.addAll(info)
                upDataView()
            }
        }
    }
}
