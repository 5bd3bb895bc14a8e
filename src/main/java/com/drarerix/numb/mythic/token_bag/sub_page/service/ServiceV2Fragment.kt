/*
 * Shows a server-fed list of customer-service entries under a banner header, as one page inside a
 * gift-pack host. onNetRequest picks an endpoint by login state, loads the list and passes the
 * response to the header. A click on an entry either opens a sub-screen, copies text and shows a
 * popup that may open an external app when dismissed, or copies text and shows a toast. When a
 * clicked entry carries a message marker, its position is kept in refreshPos, and the next time
 * the fragment becomes visible that marker is cleared and the row is redrawn.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.token_bag.sub_page.PresentPackSubPage
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.issue.IssueFragment
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.my_issue_history.MyHistoryFragment
import com.drarerix.numb.mythic.utils.JumpToThirdApp
import com.drarerix.numb.mythic.wouns.list.ls.NBaseViewHolder
import com.drarerix.numb.mythic.wouns.ui.fragment.SimpleListFragment
import com.drarerix.numb.mythic.wouns.utils.ToastView

class ServiceV2Fragment : SimpleListFragment<GiftFloatServiceItem>(),
  PresentPackSubPage {

  private var mHeader: ServiceFragmentHeader? = null

  override fun title(): Int = R.string.mythic_gift_floating_service

  override fun icon(): Int = R.drawable.mythic_gift_floating_service

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // One request fills the whole list, so paging is turned off.
    isEnableLoadMore = false
    isAlwaysRefresh = false
    mSuperBackPressedSupport = false
  }

  override fun onInitView(view: View, savedInstanceState: Bundle?) {
    super.onInitView(view, savedInstanceState)
    addFixedHeader(R.layout.mythic_service_fragment_fixed_header)
    view.findViewById<TextView>(R.id.mTitle)
      ?.setText(title())
  }

  override fun addHeaderAndFooterInList() {
    super.addHeaderAndFooterInList()
    // The header is kept in mHeader so that onHeader can pass it the banner from each response.
    val header = ServiceFragmentHeader(_mActivity)
    mHeader = header
    mAdapter?.addHeaderView(header)
  }

  override fun onRootView(): View = requireView()

  override fun animateDuration(): Long = super<PresentPackSubPage>.animateDuration()

  override fun pageId(): Int = 2

  override fun getItemLayout() = R.layout.mythic_service_fragment_list_item

  override fun onNetRequest() {
    // Logged-out users get "/serviceMainListNew" and logged-in users get "/serviceMainList". Both
    // responses are parsed as GiftFloatServiceList.
    val url = if (Numb.userEvent().isLogOut()) {
      "/serviceMainListNew"
    } else {
      "/serviceMainList"
    }
    post(url).asyncObj(ModulesClazz(GiftFloatServiceList::class.java)) {
      success {
        loadListDate(it.list)
        onHeader(it)
      }
      failure {
        // A failure shows the server's message. A cancel shows the generic no-network text.
        mLoading?.errorText = this.msg
        mLoading?.showError()
      }
      cancel {
        mLoading?.errorText = Numb.context.getString(R.string.mythic_str_not_network)
        mLoading?.showError()
      }
    }
  }

  private fun onHeader(data: GiftFloatServiceList?) {
    // A null response or banner is passed on to onShowImg as it is.
    mHeader?.onShowImg(data?.banner)
  }

  override fun convertItem(holder: NBaseViewHolder?, item: GiftFloatServiceItem) {
    holder?.setText(R.id.mTitle, item.name)
      ?.setText(R.id.mTitleEx, item.description)
      ?.setImageNetUrl(R.id.mLeftIcon, item.images)
      ?.setViewVisible(R.id.mReadIcon, item.isOnMessage())
  }


  /**
   * The host reads this through isPageOpened, and only onPageOpenedStatus changes it.
   */
  private var onViewOpened = true

  override fun onPageSupportInvisible() {
    super.onPageSupportInvisible()
  }

  override fun onPageSupportVisible() {
    super.onPageSupportVisible()
  }

  override fun isPageOpened(): Boolean = onViewOpened

  override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
    onViewOpened = mOpenedStatus
  }

  /**
   * Forwards the fragment's visibility changes to the PresentPackSubPage hooks.
   */
  override fun onSupportInvisible() {
    super.onSupportInvisible()
    onPageSupportInvisible()
  }

  override fun onSupportVisible() {
    super.onSupportVisible()
    onPageSupportVisible()
    // When the user comes back from a screen opened by a click, this clears the pending message
    // marker.
    onRefreshPos()
  }

  /**
   * -1 means no row is waiting for its marker to be reset.
   */
  private var refreshPos = -1

  private fun onRefreshPos() {
    if (refreshPos != -1) {
      mAdapter?.getItem(refreshPos)
        ?.resetMsg()
      // Adapter rows include header views, so the data index is shifted by the header count. For
      // example, item 3 with one header redraws row 4.
      mAdapter?.headerLayoutCount
        ?.let {
          mAdapter?.notifyItemChanged(refreshPos + it)
        }
      refreshPos = -1
    }
  }

  override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
    super.onItemClick(adapter, view, position)
    Log.d(TAG, "onItemClick: position $position")
    mAdapter?.getItem(position)
      ?.let {
        // A position is kept only for items that have a marker. The reset waits until the fragment
        // is visible again, in onRefreshPos.
        if (it.isOnMessage()) {
          refreshPos = position
        }
      }
    val item = mAdapter?.getItem(position)
    val id = item?.id
    if (item != null && id != null) {
      when (id) {
        GiftFloatServiceItem.ON_LINE_ID -> {
          // The key is unique to each entry id. A second tap on the same entry within 2000 ms is
          // ignored, so the same screen is not pushed twice.
          if (DebouncingUtils.isValid("ServiceV2Fragment-${item.id}", 2000)) {
            start(MyHistoryFragment.newInstance(item.name))
          }
          return
        }
        GiftFloatServiceItem.ISSUE_ID -> {
          if (DebouncingUtils.isValid("ServiceV2Fragment-${item.id}", 2000)) {
            start(IssueFragment.newInstance(item.name))
          }
          return
        }
        GiftFloatServiceItem.Line_ID -> {
          // The description is copied before the popup opens. On dismiss, the app jump runs only
          // if the popup set onIntent, and any exception from it is printed and swallowed.
          val pop = ServiceCopyPop(_mActivity)
          pop.mTitle = item.name
          ClipboardUtils.copyText(item.description)
          XPopup.Builder(_mActivity)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .setPopupCallback(object : SimpleCallback() {
              override fun onDismiss(popupView: BasePopupView) {
                super.onDismiss(popupView)
                if (pop.onIntent) {
                  try {
                    JumpToThirdApp.onJumpToLineAdd(item.description)
                  } catch (e: Exception) {
                    e.printStackTrace()
                  }
                }
              }
            })
            .asCustom(pop)
            .show()
          return
        }
        GiftFloatServiceItem.Email_ID -> {
          // Email entries only copy the text and show a toast. No popup is shown.
          ClipboardUtils.copyText(item.description)
          ToastView.toastInfo(Numb
            .context, Numb
            .context
            .getString(R
              .string
              .mythic_july_copy))
          return
        }
        GiftFloatServiceItem.WE_CHAT_ID -> {
          // Works the same way as the Line_ID branch, but jumps through onJumpToWechatAdd.
          val pop = ServiceCopyPop(_mActivity)
          pop.mTitle = item.name
          ClipboardUtils.copyText(item.description)
          XPopup.Builder(_mActivity)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .setPopupCallback(object : SimpleCallback() {
              override fun onDismiss(popupView: BasePopupView) {
                super.onDismiss(popupView)
                if (pop.onIntent) {
                  try {
                    JumpToThirdApp.onJumpToWechatAdd(item.description)
                  } catch (e: Exception) {
                    e.printStackTrace()
                  }
                }
              }
            })
            .asCustom(pop)
            .show()
          return
        }
      }
    }
    // Runs when the item or its id is null, or when the id matches no branch. A missing
    // description is copied as an empty string.
    ClipboardUtils.copyText(item?.description ?: "")
    ToastView.toastInfo(
      Numb.context,
      Numb.context.getString(R
        .string
        .mythic_july_copy)
    )
  }

  override fun onDestroy() {
    super.onDestroy()
    // Clears the base-class init and load flags, so later checks see the view as not initialised
    // and the data as not loaded.
    isInitView = false
    isLoaded = false
  }

  companion object {
    private const val TAG = "ServiceV2Fragment"
    /**
     * Every instance gets an empty arguments bundle.
     */
    fun newInstance() = ServiceV2Fragment().apply {
      arguments = Bundle()
    }
  }
}
