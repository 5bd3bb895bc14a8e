/*
 * Runs a customer-service chat screen for one work order, reading a title and work id from the
 * arguments and handing the id to a child message-list fragment that loads and shows the messages.
 * lazyInit shows the loading state and asks the list to load; onSuccess and onError end that
 * state, and onSuccess sets the input controls from the list's chat info. Typed text, emoji,
 * images and videos all end in chatAdd, which posts one message and appends the messages the
 * server returns. A PanelSwitchHelper, shared with the list, switches between the keyboard and the
 * emoji panel and scrolls the content.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.core.os.bundleOf

import com.blankj.utilcode.util.DebouncingUtils
import com.effective.android.panel.PanelSwitchHelper
import com.effective.android.panel.view.panel.PanelView
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.issue.IssueFragment
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.my_issue_history.bean.MyHistoryListBean
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.bean.ChatAddListBean
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.bean.OnLineBean
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.OnLineMsgListFragment
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.util.ServiceWorkOrderChatInfo
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.util.UnfilledHeight
import com.drarerix.numb.mythic.utils_extra.view.FileImageView
import com.drarerix.numb.mythic.utils_extra.view.FileImageViewCallback
import com.drarerix.numb.mythic.utils_extra.view.FileVideoView
import com.drarerix.numb.mythic.utils_extra.view.FileVideoViewCallBack
import com.drarerix.numb.mythic.wouns.cus_views.statelayout.StateLayout
import com.drarerix.numb.mythic.wouns.ui.fragment.NBaseFragment
import com.drarerix.numb.mythic.wouns.utils.EventNotify
import com.drarerix.numb.mythic.wouns.utils.ToastView
import com.vanniktech.emoji.EmojiTheming
import com.vanniktech.emoji.EmojiView
import com.vanniktech.emoji.Emoji
import com.vanniktech.emoji.recent.NoRecentEmoji
import com.vanniktech.emoji.search.NoSearchEmoji
import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener
import com.vanniktech.emoji.listeners.OnEmojiClickListener

//客服界面
class OnLineFragment : NBaseFragment(), View.OnClickListener, OnEmojiClickListener, OnEmojiBackspaceClickListener,
    UnfilledHeight, ServiceWorkOrderChatInfo {
    companion object {
        private const val TAG = "OnLineFragment"

        /**
         * The bundle keys "mTitle" and "work_id" must match the keys read back in onCreate.
         */
        fun newInstance(mTitle: String, work_id: String): OnLineFragment {
            return OnLineFragment().apply {
                arguments = bundleOf("mTitle" to mTitle, "work_id" to work_id)
            }
        }
    }


    private var mTitle: String = ""
    /**
     * onSuccess runs after every load, including retries and state changes; this flag makes sure
     * the list fragment is attached only once.
     */
    private var isListMsg: Boolean = false
    /**
     * Reported by the list through setUnfilledHeight and subtracted from the panel scroll distance
     * in the content scroll measurer.
     */
    private var unfilledHeight: Int = 0
    private var workId: String = ""

    private var mLoading: StateLayout? = null
    private var mInputEd: EditText? = null

    private var mHelper: PanelSwitchHelper? = null
    private var mServiceEndUp: View? = null
    private var mServiceGoOn: View? = null
    private var mChatOver: View? = null
    private var emjIcon: View? = null
    private var sendMsg: View? = null
    private var mChatFrame: View? = null
    private var emojiView: EmojiView? = null
    /**
     * Set when a service-state button is pressed; onDestroy then posts a refresh for the work
     * order history.
     */
    private var isServiceChange: Boolean = false
    private var mUpLoadVideo: FileVideoView? = null
    private var mUpLoadImg: FileImageView? = null
    private var mUploadLay: View? = null


    /**
     * Created with the fragment, so onCreate can pass it the work id before any view exists.
     */
    private val mMsgList: OnLineMsgListFragment = OnLineMsgListFragment.newInstance()

    override fun getLayoutId(): Int {
        return R.layout.mythic_on_line_fragment
    }

    override fun lazyInit() {
        super.lazyInit()
        // A retry from the error state repeats the same load as the first call below.
        mLoading?.setMRetryAction {
            getServiceWorkOrderChatInfo()
        }
        getServiceWorkOrderChatInfo()
    }

    override fun onBackPressedSupport(): Boolean {
        // If the keyboard or a panel is open, the first back press only closes it; otherwise the
        // fragment pops. Both paths return true, so back is always consumed here.
        if (mHelper?.hookSystemBackByPanelSwitcher() == true) {
            return true
        }
        pop()
        return true
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.july_service_go_on,
            R.id.july_end_up_service -> {
                // Both buttons call the same request; the state it sends comes from the current
                // chat info, not from which button was pressed.
                upDataService()
                // Set when the request is sent, not when it succeeds, so a failed change still
                // triggers the history refresh.
                isServiceChange = true
            }

            R.id.sendMsg -> {
                // Closes the keyboard or emoji panel before sending, as the IME send action does
                // too.
                mHelper?.hookSystemBackByPanelSwitcher()
                sendTxtMsg()
            }

            R.id.mNavBack -> pop()

            R.id.issue_title -> {
                // Clicks with the same key within 2000 ms are ignored, so a quick double tap opens
                // one issue page, not two.
                if (DebouncingUtils.isValid(TAG + "-" + v?.id, 2000)) {
                    start(IssueFragment.newInstance(Numb.getContext().getString(R.string.mythic_issue_title)))
                }
            }

            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTitle = arguments?.getString("mTitle", "") ?: ""
        workId = arguments?.getString("work_id", "") ?: ""
        // Must run before lazyInit starts the first load, which reads the work id from the list.
        mMsgList.setWorkId(workId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the upload callbacks stops a finished upload from calling chatAdd after the
        // fragment is destroyed.
        mUpLoadImg?.setCallBack(null)
        mUpLoadVideo?.setCallBack(null)
        if (isServiceChange) {
            // Posted as sticky data so a listener that subscribes later still receives it.
            EventNotify.getInstance().with(MyHistoryListBean.To_Refresh).postStickyData("")
        }
    }

    override fun onEmojiBackspaceClick() {
        if ((mInputEd?.text ?: "").toString().isNotEmpty()) {
            // Removes one character (a whole code point, so an emoji's surrogate pair goes
            // together) from the end of the text, wherever the cursor is.
            val msg = (mInputEd?.text ?: "").toString().let { it.substring(0, it.offsetByCodePoints(it.length, -1)) }
            mInputEd?.setText(msg)
        }
    }

    override fun onEmojiClick(emoji: Emoji) {
        // The emoji is appended to the end of the text whatever the cursor position, and the
        // cursor then moves to the end.
        val msg = (mInputEd?.text ?: "").toString() + emoji.unicode
        mInputEd?.setText(msg)
        mInputEd?.setSelection(msg.length)
    }

    override fun onError(msg: String) {
        // The error text is set before the error view is shown; the retry action set in lazyInit
        // reloads from there.
        mLoading?.setErrorTextEx(msg)
        mLoading?.showError()
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mChatOver = view.findViewById(R.id.main_chat_over)
        mChatFrame = view.findViewById(R.id.main_chat_frame)
        mUpLoadImg = view.findViewById(R.id.img_v1)
        mUpLoadVideo = view.findViewById(R.id.video_v1)
        mUploadLay = view.findViewById(R.id.mUploadLay)
        mServiceEndUp = view.findViewById(R.id.july_end_up_service)
        mServiceGoOn = view.findViewById(R.id.july_service_go_on)
        mInputEd = view.findViewById(R.id.mInputEd)
        emjIcon = view.findViewById(R.id.emj_icon)
        sendMsg = view.findViewById(R.id.sendMsg)

        mLoading = view.findViewById(R.id.mOnLineLoading)
        mLoading?.setNoBackground(true)
        view.findViewById<TextView?>(R.id.mNavBack)?.text = mTitle
        // Every button in this list is routed to onClick in this fragment.
        intArrayOf(
            R.id.mNavBack,
            R.id.issue_title,
            R.id.july_service_go_on,
            R.id.july_end_up_service,
            R.id.sendMsg
        ).forEach { id ->
            view.findViewById<View>(id).setOnClickListener(this)
        }

        onCreatePanelSwitchHelper()
        mMsgList.mHelper = mHelper
        mMsgList.setOnUnfilledHeight(this)
        mMsgList.setServiceWorkOrderChatInfo(this)

        // Returning false leaves the editor's default handling of the action in place after
        // sending.
        mInputEd?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                mHelper?.hookSystemBackByPanelSwitcher()
                sendTxtMsg()
            }
            return@setOnEditorActionListener false
        }
        mUpLoadVideo?.attachFragment = this
        mUpLoadImg?.attachFragment = this

        mUpLoadImg?.setCallBack(object : FileImageViewCallback {
            override fun onResult(ls: List<String>) {
                // Only the first path is sent; content type "1" marks an image, "2" a video and
                // "0" plain text in sendTxtMsg.
                if (ls.isNotEmpty()) {
                    chatAdd("1", ls[0])
                }
            }

            override fun onShowLoading() {
                // The upload overlay shown here is hidden again in every outcome of chatAdd.
                mUploadLay?.visibility = View.VISIBLE
            }
        })
        mUpLoadVideo?.setCallBack(object : FileVideoViewCallBack {
            override fun onResult(ls: List<String>) {
                if (ls.isNotEmpty()) {
                    chatAdd("2", ls[0])
                }
            }

            override fun onShowLoading() {
                mUploadLay?.visibility = View.VISIBLE
            }

        })

    }

    override fun onSuccess() {
        mLoading?.showContent()
        // The screen state comes from the chat info the list has loaded, not from a separate
        // request here.
        upData(mMsgList.getChatInfo())
        if (isListMsg.not()) {
            loadRootFragment(R.id.listMsg, mMsgList)
            isListMsg = true
        }

    }

    //    设置未填高度
    override fun setUnfilledHeight(newUnfilledHeight: Int) {
        unfilledHeight = newUnfilledHeight
    }


    private fun onCreatePanelSwitchHelper() {
        // Builds the helper only once, even if the view is created again.
        if (mHelper != null) return
        mHelper = PanelSwitchHelper.Builder(this)
            .contentScrollOutsideEnable(true)
            .addEditTextFocusChangeListener {
                // Focusing the input scrolls the messages to the bottom so the newest ones stay in
                // view.
                onFocusChange { _, hasFocus -> if (hasFocus) mMsgList.scrollToBottom() }
            }
            .addViewClickListener {
                onClickBefore {
                    if (it?.id == emjIcon?.id) {
                        mMsgList.scrollToBottom()
                    }
                }
            }
            .addKeyboardStateListener {
                onKeyboardChange { isVisible, height ->
                    if (isVisible) {
                        // Showing the keyboard tears down the emoji view; it is set up again when
                        // the emoji panel next gets a positive height.
                        emojiView?.tearDown()
                        emojiView = null
                    }
                }
            }
            .addPanelChangeListener {
                onKeyboard { emjIcon?.isSelected = false }
                onNone { emjIcon?.isSelected = false }
                // The emoji icon stays selected only while the open panel is the one bound to it.
                onPanel { emjIcon?.isSelected = it?.bindingTriggerViewId == emjIcon?.id }
                onPanelSizeChange { panelView, _, _, _, _, height ->
                    if (panelView?.bindingTriggerViewId == emjIcon?.id) {
                        if (panelView is PanelView) {
                            // A positive height sizes the emoji frame to the panel and sets up the
                            // EmojiView with this fragment as its click and backspace listener,
                            // background colour 0, and no recent or search emoji.
                            if (height > 0) {
                                // 按面板高度展开表情区域
                                val emojiViewFrame = panelView.findViewById<View>(R.id.emojiViewFrame)
                                val layoutParams = emojiViewFrame.layoutParams
                                layoutParams.height = height
                                emojiViewFrame.layoutParams = layoutParams
                                emojiView = panelView.findViewById<EmojiView>(R.id.emojiView)
                                emojiView?.setUp(
                                    emojiViewFrame,
                                    this@OnLineFragment,
                                    this@OnLineFragment,
                                    null,
                                    EmojiTheming.from(requireContext()).copy(backgroundColor = 0),
                                    NoRecentEmoji,
                                    NoSearchEmoji
                                )
                            } else {
                                // A height of zero means the emoji panel closed, so its view is
                                // released.
                                emojiView?.tearDown()
                                emojiView = null
                            }
                        }
                    }
                }
            }
            .addContentScrollMeasurer {
                // The default distance shrinks by the unfilled height; with a default of 600 and
                // an unfilled height of 200, the content scrolls 400.
                getScrollDistance { defaultDistance -> defaultDistance - (unfilledHeight) }
                // The same container the list fragment is loaded into in onSuccess.
                getScrollViewId { R.id.listMsg }
            }
            .build()
    }

    private fun sendTxtMsg() {
        val text = (mInputEd?.text ?: "").toString()
        // An empty input sends nothing; text made of spaces only is not empty and is sent.
        if (text.isEmpty()) return
        mInputEd?.setText("")
        hideSoftInput()
        chatAdd("0", text)
    }

    private fun getServiceWorkOrderChatInfo() {
        mLoading?.showLoading()
        mMsgList.getServiceWorkOrderChatInfo()
    }

    /**
     * Every control is first reset to an open chat, and then only the handover case disables them,
     * so a null or unknown state leaves the chat open.
     */
    private fun upData(response: OnLineBean?) {
        mMsgList.onUpData()
        sendMsg?.visibility = View.VISIBLE
        mInputEd?.inputType = InputType.TYPE_CLASS_TEXT
        emjIcon?.visibility = View.VISIBLE
        mUpLoadImg?.visibility = View.VISIBLE
        mUpLoadVideo?.visibility = View.VISIBLE
        mChatOver?.visibility = View.GONE
        mChatFrame?.isEnabled = true
        when {
            // A waiting order and one being handled look the same: the end-up button shows and the
            // go-on button hides.
            response?.onWaiting() == true -> {
                mServiceGoOn?.visibility = View.GONE
                mServiceEndUp?.visibility = View.VISIBLE
            }

            response?.isHanding() == true -> {
                mServiceGoOn?.visibility = View.GONE
                mServiceEndUp?.visibility = View.VISIBLE
            }

            response?.isHandOver() == true -> {
                mServiceGoOn?.visibility = View.VISIBLE
                // Input type 0 stops the field from taking typed text while the order is handed
                // over.
                mInputEd?.inputType = 0
                mServiceEndUp?.visibility = View.GONE
                mUpLoadImg?.visibility = View.GONE
                mUpLoadVideo?.visibility = View.GONE
                emjIcon?.visibility = View.INVISIBLE
                mChatOver?.visibility = View.VISIBLE
                mChatFrame?.isEnabled = false
                sendMsg?.visibility = View.GONE
            }

            else -> {}
        }

    }


    private fun upDataService() {
        // Sends state 2 when the chat info reports serviceEndUp and 1 otherwise; on success the
        // chat info is reloaded, so onSuccess and upData run again with the new state.
        post("/serviceWorkOrderChatState")
            .addParam("work_id", mMsgList.getChatInfo()?.work_id ?: "")
            .addParam("state", if (mMsgList.getChatInfo()?.serviceEndUp() == true) 2 else 1)
            .asyncJsonString(isFormLoading = true) { resultCall ->
                resultCall.successRaw { getServiceWorkOrderChatInfo() }
                // A server failure shows the server's own message.
                resultCall.failure { ToastView.toastInfo(_mActivity, it.msg) }
                // A cancelled request is reported as having no network.
                resultCall.cancel { ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.mythic_str_not_network)) }
            }
    }

    private fun chatAdd(contentType: String, content: String) {
        // The work id is read from the list's chat info at send time and falls back to an empty
        // string when it is missing.
        post("/serviceWorkOrderChatAdd")
            .addParam("contenttype", contentType)
            .addParam("content", content)
            .addParam("work_id", mMsgList.getChatInfo()?.work_id ?: "")
            .asyncObj(modulesClazz = ModulesClazz(ChatAddListBean::class.java)) { resultCall ->
                resultCall.success { response ->
                    mUploadLay?.visibility = View.GONE
                    // The server returns a list of messages, which is appended to the chat as it
                    // is.
                    mMsgList.addChatModel(response.list)
                    mHelper?.hookSystemBackByPanelSwitcher()
                }
                resultCall.failure {
                    // Every outcome hides the upload overlay and closes the panel, so a failed
                    // upload does not leave the overlay showing.
                    mUploadLay?.visibility = View.GONE
                    mHelper?.hookSystemBackByPanelSwitcher()
                    ToastView.toastInfo(_mActivity, it.msg)
                }

                resultCall.cancel {
                    // A cancel is handled like a failure, but with the no-network message.
                    mUploadLay?.visibility = View.GONE
                    mHelper?.hookSystemBackByPanelSwitcher()
                    ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.mythic_str_not_network))
                }
            }
    }


}
