/*
 * Keeps one work order's chat in sync with the server. getHistoryFromService loads older messages
 * once and then, on any outcome, starts a loop in the fragment's lifecycleScope that polls for
 * newer ones. Every batch goes through addChatLs, which drops chatIds already in msgSet, and
 * reaches the screen through DataRepositoryCallback. withFragment must come first, since without a
 * fragment nothing is launched. getCacheFromLocal reads, and onDestroy writes, a local cache keyed
 * by user and workId.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.util

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.GsonUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.ext.post
import com.example.game.network.entiy.ModulesClazz
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.data_base.LitePalHelper
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.bean.ChatListBean
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.bean.ChatListBeanLs
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.bean.OnLineBean
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.bean.OnLineBeanInfo
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.drarerix.numb.mythic.wouns.ui.fragment.NBaseFragment
import com.drarerix.numb.mythic.wouns.utils.ToastView
import com.drarerix.numb.mythic.wouns.variables.models.AuthInfo
import ikidou.reflect.TypeBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DataRepository {
    private var mFragment: NBaseFragment? = null

    var info: OnLineBean? = null
    private var job: Job? = null
    /**
     * True until the first poll response is applied, so that one is shown without the server's
     * dataTime wait.
     */
    internal var isFirstReadStatusLoader = true

    /**
     * Chat ids already seen from cache or server; addChatLs keeps only messages whose id is new
     * here.
     */
    private val msgSet: HashSet<String?> = HashSet()
    var workId: String = ""

    var mUnfilledHeight: UnfilledHeight? = null
    var mServiceWorkOrderChatInfo: ServiceWorkOrderChatInfo? = null

    internal var mRepositoryCallback: DataRepositoryCallback? = null


    private fun onChatLsFromService() {
        // Id of the newest shown message, or empty when nothing is shown.
        val chatId = mRepositoryCallback?.getLastChat()?.chatId ?: ""

        val chatListUnRead = mRepositoryCallback?.getChatListUnRead() ?: listOf()

        // joinToString uses ", " as separator, so ids 5 and 7 are sent as "5, 7".
        val unReadList = chatListUnRead.map { i -> i.chatId }


        "/serviceWorkOrderChatListNext".post()
            .addParam("work_id", workId)
            .addParam("chat_id", chatId)
            .addParam("noreadList", unReadList.joinToString())
            .asyncObj(clazz = ModulesClazz(ChatListBeanLs::class.java)) { resultCall ->
                resultCall.success { response: ChatListBeanLs ->

                    val readList = response.readList

                    val readMap = mutableMapOf<String, String>()
                    if (readList != null) {
                        // readList is written back to JSON and parsed again as a String-to-String
                        // map, with TypeBuilder giving Gson the generic type.
                        val fromJson = GsonUtils.fromJson<Map<String, String>>(
                            GsonUtils.toJson(readList),
                            TypeBuilder
                                .newInstance(MutableMap::class.java)
                                .addTypeParam(
                                    String::class.java
                                )
                                .addTypeParam(
                                    String::class.java
                                )
                                .build()
                        )
                        readMap.putAll(fromJson)
                    }


                    // Callback work runs on the main thread; once onDestroy clears mFragment,
                    // nothing is launched.
                    mFragment?.lifecycleScope?.launch(Dispatchers.Main) {
                        mRepositoryCallback?.refreshReadList(readMap)
                        // After the first load, wait the server-given time before applying new messages
                        if (!isFirstReadStatusLoader) {
                            // dataTime is in seconds, so 3 waits 3000 ms; the read list above is
                            // refreshed before this wait, and new messages only after it.
                            delay(response.dataTime * 1000L)
                        }
                        isFirstReadStatusLoader = false


                        if (!response.list.isNullOrEmpty()) {
                            mRepositoryCallback?.chatListLooper(addChatLs(response.list))
                        }
                        this@DataRepository.info = response.info
                        mServiceWorkOrderChatInfo?.onSuccess()
                    }
                }
                // Errors are ignored here; the polling loop asks again on its next turn.
                resultCall.failure { }
                resultCall.cancel { }
            }
    }

    /**
     * Cache key per user and work order, e.g. user 42 and workId W1 give
     * OnLineMsgListFragment-42-W1.
     */
    private fun onKeyTag() = "OnLineMsgListFragment-${AuthInfo.getUserid()}-$workId"

    private fun onSave(ls: Collection<OnLineMsgBean>) {
        LitePalHelper.withLitePalHelper()
            .saveOnLineMsg(onKeyTag(), ls)
    }

    /**
     * Keeps input order and skips ids seen before; a null list gives an empty result. An id is
     * marked seen even when onCreate returns null, so that item is not retried.
     */
    fun addChatLs(list: List<ChatListBean>?): List<OnLineMsgBean> {
        val arrayList = arrayListOf<OnLineMsgBean>()
        list?.onEach {
            Log.d("OnLineMsgListFragment", "addChatLs: ${GsonUtils.toJson(it)}")
            if (msgSet.add(it.chatId)) {
                val mBean = OnLineMsgBean.onCreate(it)
                if (mBean !== null)
                    arrayList.add(mBean)
            }
        }
        return arrayList
    }

    fun chatLsLooperFromService() {
        // Cancelling the old job keeps a single polling loop alive.
        job?.cancel()
        // onLoopTime is in seconds, with 2 used while info is not loaded, giving 2000 ms; the
        // value stays fixed for this loop.
        val intervalTime = (info?.onLoopTime() ?: 2L) * 1000L

        // Polls the server for new messages at a fixed interval
        job = mFragment?.lifecycleScope?.launch(Dispatchers.IO) {
            // Runs until the job is cancelled or the lifecycle scope ends, issuing one request and
            // then waiting.
            repeat(Int.MAX_VALUE) {
                Log.d("OnLineMsgListFragment", "getChatLsFormService: ${111}")
                onChatLsFromService()
                delay(intervalTime)
            }
        }
    }

    fun getCacheFromLocal(res: (List<OnLineMsgBean>) -> Unit) {
        val arrayList = arrayListOf<OnLineMsgBean>()
        LitePalHelper.withLitePalHelper()
            .findOnLineMsg(onKeyTag()) { ls ->
                ls.onEach {
                    // Marking cached ids as seen stops polling from adding them twice; a missing
                    // id is stored as an empty string.
                    msgSet.add(it.mChatModel?.chatId ?: "")
                    arrayList.add(it)
                }

                Log.d("OnLineMsgListFragment", "getCacheFromLocal: $arrayList")
                res(arrayList)
            }
    }

    fun getHistoryFromService(showToast: Boolean) {
        // Id of the oldest shown message, or empty when none.
        val chatId = mRepositoryCallback?.getFirstChat()?.chatId ?: ""
        "/serviceWorkOrderChatListPre".post()
            .addParam("work_id", workId)
            .addParam("chat_id", chatId)
            .asyncObj(clazz = ModulesClazz(ChatListBeanLs::class.java)) { resultCall ->
                resultCall.success { response: ChatListBeanLs ->
                    mRepositoryCallback?.chatFormer(addChatLs(response.list?.sortedBy { i -> i.chatIdNum() }))
                    chatLsLooperFromService()
                }
                resultCall.failure {
                    if (showToast)
                        ToastView.toastInfo(Numb.getContext(), it.msg)

                    // The callback still hears back, with an empty list.
                    mRepositoryCallback?.chatFormer(listOf())
                    chatLsLooperFromService()
                }
                resultCall.cancel {
                    if (showToast)
                        ToastView.toastInfo(
                            Numb.getContext(),
                            Numb.getContext().getString(R.string.mythic_str_not_network)
                        )

                    mRepositoryCallback?.chatFormer(listOf())
                    chatLsLooperFromService()
                }
            }
    }

    /**
     * Loads the work order's info, which also sets the interval used by chatLsLooperFromService.
     */
    fun getServiceWorkOrderChatInfo() {
        "/serviceWorkOrderChatInfo".post()
            .addParam("work_id", workId)
            .asyncObj(clazz = ModulesClazz(OnLineBeanInfo::class.java)) { resultCall ->
                resultCall.success { response: OnLineBeanInfo ->
                    this@DataRepository.info = response.info
                    mServiceWorkOrderChatInfo?.onSuccess()
                }
                resultCall.failure {
                    mServiceWorkOrderChatInfo?.onError(it.msg)
                }
                // A cancelled request is reported as the no-network message.
                resultCall.cancel { mServiceWorkOrderChatInfo?.onError(Numb.getContext().getString(R.string.mythic_str_not_network)) }
            }
    }

    /**
     * Drops the listeners so late network replies reach no one, then caches the given messages; an
     * empty list saves nothing.
     */
    fun onDestroy(ls: Collection<OnLineMsgBean>) {
        mFragment = null
        mUnfilledHeight = null
        mRepositoryCallback = null
        mServiceWorkOrderChatInfo = null
        if (ls.isNotEmpty())
            onSave(ls)
    }

    fun setRepositoryCallback(mRepositoryCallback: DataRepositoryCallback?) {
        this.mRepositoryCallback = mRepositoryCallback
    }

    fun withFragment(mFragment: NBaseFragment) {
        this.mFragment = mFragment
    }

    companion object {
        private const val TAG = "OnLineMsgListFragment"
    }
}
