/*
 * Shows a centered payment panel that fetches payment channels for a SwapParam through SwapHelper,
 * lists them with one row selected, and starts payment for the chosen channel. setParam must run
 * before initView. The panel registers itself with SwapHelper as the result listener. It shows or
 * hides the waiting overlay on request and, on a result, notifies the listener from
 * Numb.onPaying() and then finishes the host Activity.
 */
package com.drarerix.numb.mythic.wouns.swap.view_panel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.internet.WebViewActivity
import com.drarerix.numb.mythic.utils_extra.trade.SwapHelper
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.AbsViewPanel
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.ViewPanelView
import com.drarerix.numb.mythic.wouns.cus_views.loading_layout.LoadingLayout
import com.drarerix.numb.mythic.wouns.swap.OnSwapListener
import com.drarerix.numb.mythic.wouns.swap.SwapBean
import com.drarerix.numb.mythic.wouns.swap.swap_param.SwapParam
import com.drarerix.numb.mythic.wouns.utils.JssSpannableString
import com.drarerix.numb.mythic.wouns.utils.ToastView
import com.drarerix.numb.mythic.wouns.utils.goneAlphaAnimation
import com.drarerix.numb.mythic.wouns.utils.visibleAlphaAnimation
import com.drarerix.numb.mythic.wouns.utils.listview_adapter.CommonListviewAdapter
import com.drarerix.numb.mythic.wouns.utils.listview_adapter.ListviewViewHolder
import com.drarerix.numb.mythic.wouns.variables.VarPath

class PaymentViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView),
	View.OnClickListener,
	AdapterView.OnItemClickListener,
	OnSwapListener {
	
	private var mLoading: LoadingLayout? = null
	private var tabMode: TextView? = null
	private var mPayDialog: FrameLayout? = null
	private var mPayOrder: TextView? = null
	private var mListView: ListView? = null
	private var mListViewAdapter: CommonListviewAdapter<SwapBean>? = null
	/**
	 * The adapter is built on this same list instance, so clearing and refilling it and then
	 * calling notifyDataSetChanged is how rows are updated.
	 */
	private val mDataLs: MutableList<SwapBean> = ArrayList()
	/**
	 * Starts at 0, so the first row is preselected once the channels load.
	 */
	private var mCurrentPos = 0
	private var mParam: SwapParam? = null
	private var mPayResult: ActivityResultLauncher<Intent>? = null
	
	
	private fun createDialogV2() {
		mPayDialog?.visibleAlphaAnimation()
	}
	
	private fun dismissDialogV2() {
		mPayDialog?.goneAlphaAnimation()
	}
	
	override fun enterInAnim(mPreView: ViewPanelView?) {
		if(SwapHelper.getInstance().isImmediacyToPay().not()){
			// 隐藏上一层视图面板
			mPreView?.goneAlphaAnimation()
			mContentView?.visibility = View.VISIBLE
		}
	}
	
	private fun getPayListChanel() {
		mLoading?.showLoading()
		// In immediate mode the panel stays hidden and pays at once with mParam as given, without
		// setting a pay type.
		if(SwapHelper.getInstance().isImmediacyToPay()){
			mContentView?.visibility = View.GONE
			SwapHelper.getInstance().toPay(mContext, mParam)
		}else{
			SwapHelper.getInstance().getPayListChanel(mParam, { it ->
				val channelMoney = it?.money ?: ""
				// An empty channel money falls back to the param money, e.g. "" and "9.99" give
				// "9.99". An empty ext becomes "$", giving "info\t$9.99".
				val money = channelMoney.ifEmpty { mParam?.getMoney() ?: "" }
				mPayOrder?.text = JssSpannableString(
					mContext,
					"${mParam?.getInfo()}\t${(mParam?.getExt() ?: "").ifEmpty { "$" }}${money}"
				)
					.first(money)
					.textColor(R.color.mythic_white)
					.bold()
				mDataLs.clear()
				mDataLs.addAll(it?.list ?: listOf())
				mListViewAdapter?.notifyDataSetChanged()
				mLoading?.showContent()
				// A null list clears the rows and still shows content, because only a non-null
				// empty list switches to the empty state.
				if (it?.list?.isEmpty() == true) {
					mLoading?.showEmpty()
				}
				
			}, { i, s ->
				mLoading?.setMErrorText(s)
				// The integer code is ignored and only the message is shown.
				mLoading?.showError()
			})
		}
	}
	
	override fun getLayoutId(): Int {
		return R.layout.mythic_july_paying_view_holder
	}
	
	override fun initView() {
		// Resets SwapHelper before this panel registers itself to receive onShowDialog and
		// onResult callbacks.
		SwapHelper.getInstance().onDestroy()
		SwapHelper.getInstance().setPlayResultListener(this)
		mLoading = mContentView?.findViewById(R.id.mLoading)
		tabMode = mContentView?.findViewById(R.id.tabMode)
		mPayDialog = mContentView?.findViewById(R.id.mPayDialog)
		mPayOrder = mContentView?.findViewById(R.id.pay_order_tv)
		
		// A tap on the root content view closes the panel.
		mContentView?.setOnClickListener {
			removeFromParent()
		}
		
		val gameBackground = Numb.getConfigurator().getGameBackground()
		
		tabMode?.text = gameBackground?.companyInformation ?: ""
		// setParam must run before initView. Otherwise mParam is null and money becomes the text
		// "null".
		val money = mParam?.getMoney().toString()
		mPayOrder?.text = JssSpannableString(
			mContext,
			"${mParam?.getInfo()}\t${(mParam?.getExt() ?: "").ifEmpty { "$" }}${money}"
		)
			.first(money)
			.bold()
		
		mListView = mContentView?.findViewById(R.id.mListView)
		val resId = R.layout.mythic_july_paying_view_holder_list_item
		val dataLs = mDataLs
		
		mListViewAdapter = object : CommonListviewAdapter<SwapBean>(mContext, resId, dataLs) {
			override fun convert(viewHolder: ListviewViewHolder?, item: SwapBean?, position: Int) {
				// Rows that are not NorSwapBeanListItem are left unbound.
				if (item !is SwapBean.NorSwapBeanListItem) {
					return
				}
				// "gopay" uses a bundled icon, and any other value is loaded as an image URL.
				if ("gopay" == item.payImg) {
					viewHolder?.setImageResource(R.id.img7, R.drawable.mythic_google_icon)
				} else {
					viewHolder?.setImageByNorUrl(R.id.img7, item.payImg)
				}
				viewHolder?.setText(R.id.title, item.payName)
					?.setViewSelected(R.id.cb_pay_check, mCurrentPos == position)
			}
			
		}
		mListView?.adapter = mListViewAdapter
		mListView?.onItemClickListener = this
		
		val viewIds = intArrayOf(
			R.id.iv_close,
			R.id.pay_btn,
			R.id.july_pay_tip,
			R.id.mContactSever,
		)
		// This loop variable shadows the layout resId declared above.
		for (resId in viewIds) {
			mContentView?.findViewById<View>(resId)?.setOnClickListener(this)
		}
		
		// Retry runs the whole fetch again, including the immediate-pay branch.
		mLoading?.setRetryListener {
			getPayListChanel()
		}
		getPayListChanel()
	}
	
	override fun layoutParams(): FrameLayout.LayoutParams {
		val layoutParams = super.layoutParams()
		layoutParams.gravity = Gravity.CENTER
		// The panel takes 80% of the screen height, e.g. 2000 px gives 1600.
		layoutParams.height = (Numb.onScreenHeight() * .8).toInt()
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
		return layoutParams
	}
	
	override fun onClick(v: View?) {
		when (v?.id) {
			R.id.iv_close -> {
				removeFromParent()
			}
			
			R.id.pay_btn -> {
				toPay()
			}
			
			R.id.july_pay_tip -> {
				WebViewActivity.entry(
					mContext,
					Numb.getContext().getString(R.string.mythic_str_service_terms),
					url = VarPath.serviceIdeal()
				)
			}
			
			R.id.mContactSever -> {
				// mContext must be an Activity here, or the cast throws.
				Numb.userEvent().enterServiceCenter(mContext as Activity)
			}
		}
	}
	
	override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
		mCurrentPos = position
		// Redraws all rows so the check mark moves to the tapped position.
		mListViewAdapter?.notifyDataSetChanged()
	}
	
	private fun toPay() {
		// With an empty list, position 0 fails this check and a toast asks the user to choose a
		// method.
		if (mCurrentPos >= 0 && mCurrentPos < mDataLs.size) {
			val bean = mDataLs[mCurrentPos]
			// The chosen bean's payTypeName is written into the shared param before SwapHelper
			// receives it.
			mParam?.setPayType(bean.payTypeName)
			SwapHelper.getInstance().toPay(mContext, mParam)
		} else {
			ToastView.toastInfo(mContext, mContext.getString(R.string.mythic_str_choose_pay))
		}
	}
	
	override fun onShowDialog(isShowDialog: Boolean) {
		if (isShowDialog) {
			// Fades the overlay in with an alpha animation while SwapHelper is working, and fades
			// it out when asked.
			createDialogV2()
		} else {
			dismissDialogV2()
		}
	}
	
	override fun onResult(notifyStatus: Boolean, msg: String?) {
		// The message is shown for both success and failure.
		ToastView.toastInfo(mContext, msg)
		if (notifyStatus) {
			Numb.onPaying().getIPayListener()?.success()
		} else {
			Numb.onPaying().getIPayListener()?.error()
		}
		// onVanish finishes the host Activity, so the panel closes with it.
		onVanish()
	}
	
	override fun onVanish() {
		(mContext as Activity).finish()
	}
	
	override fun removeFromParent() {
		super.removeFromParent()
		// Both removal paths unregister the launcher and reset SwapHelper, so a later panel starts
		// clean.
		mPayResult?.unregister()
		mPayResult = null
		SwapHelper.getInstance().onDestroy()
	}
	
	override fun removeAllFromParent() {
		super.removeAllFromParent()
		mPayResult?.unregister()
		mPayResult = null
		SwapHelper.getInstance().onDestroy()
	}
	
	fun setParam(mParam: SwapParam) {
		this.mParam = mParam
	}
}
