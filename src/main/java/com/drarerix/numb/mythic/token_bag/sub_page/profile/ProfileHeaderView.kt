/*
 * A FrameLayout header that inflates its own layout and shows the avatar, background, notification
 * icon, balance, nickname and uid from a UserProfileBean. It also places a message-count badge on
 * the notification frame. A tap on the notification icon is forwarded to the mIntoSysMsg callback
 * set by the owner. The switch-account button clears the user, finishes the host activity and then
 * fires the login exit callback. upData is the only way data gets in and may be called repeatedly.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.profile

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ActivityUtils
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.wouns.cus_views.badge_view.Badge
import com.drarerix.numb.mythic.wouns.cus_views.badge_view.QBadgeView
import com.drarerix.numb.mythic.wouns.utils.JssSpannableString
import com.drarerix.numb.mythic.wouns.utils.netUrl

@SuppressLint("SetTextI18n")
class ProfileHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private var mProfileBean: UserProfileBean? = null

    private val mUserAvatar: ImageView
    private val mInfoWage: TextView
    private val mInfoUserName: TextView
    private val mInfoUserAccount: TextView
    private val mNotify: ImageView
    private val mProfileBag: ImageView
    private val mAccountSwitch: TextView

    /**
     * Badge from the latest upData that had messages; upData hides it before deciding whether to
     * make a new one.
     */
    private var mBadge: Badge? = null

    init {
        inflate(context, R.layout.mythic_july_profile_header_view, this)
        mUserAvatar = findViewById(R.id.mUserAvatar)
        mInfoWage = findViewById(R.id.mInfoWage)
        mInfoUserName = findViewById(R.id.mInfoUserName)
        mInfoUserAccount = findViewById(R.id.mInfoUserAccount)
        mNotify = findViewById(R.id.mNotify)
        mProfileBag = findViewById(R.id.mProfileBag)
        mAccountSwitch = findViewById(R.id.mAccountSwitch)

        //跳转系统消息界面
        mNotify.setOnClickListener {
            mIntoSysMsg?.invoke()
        }

        //切换账号
        mAccountSwitch.setOnClickListener {
            switchAccount()
        }


    }

    //切换账号
    private fun switchAccount() {
        // Casts context to Activity, so the view must be built with an Activity context or the
        // cast throws; the user is cleared before the activity is finished and the exit callback
        // runs.
        Numb.userEvent().userClear(context as Activity)
        ActivityUtils.finishActivity(context as Activity)
        (Numb.userEvent().userLoginExit)?.onLoginExit()
    }

    /**
     * When it is null, a tap on the notification icon does nothing.
     */
    public var mIntoSysMsg: (() -> Unit)? = null

    fun upData(response: UserProfileBean?) {
        mProfileBean = response
        mUserAvatar.netUrl(response?.userAvatarImages ?: "")
        mProfileBag.netUrl(mProfileBean?.backgroundImages ?: "")
        mNotify.netUrl(mProfileBean?.systemMessageImages ?: "")
        // Hiding first means a drop to zero messages removes the old badge, and a new count never
        // sits on top of an old badge.
        mBadge?.hide(false)
        if ((response?.messageNum ?: 0) > 0) {
            mBadge = QBadgeView(context)
                .setBadgeNumber(response?.messageNum ?: 0)
                .setBadgeTextSize(10f, true)
                .setGravityOffset(14f, 0f, true)
                .setBadgePadding(4f, true)
                .setBadgeGravity(Gravity.START or Gravity.TOP)
                .setBadgeBackgroundColor(ContextCompat.getColor(Numb.context, R.color.mythic_cs_FF0000)).bindTarget(findViewById<View>(R.id.mNotifyFrame))
        }
        // Builds the label text followed by the money and currency, then bolds the first
        // occurrence of the money; for example, money "12.50" bolds that part only, and a null
        // money shows and bolds "0.00".
        mInfoWage.text = JssSpannableString(context, (mProfileBean?.money ?: "0.00").let { "${Numb.context.getString(R.string.mythic_m_user_wage)}$it${mProfileBean?.currency}" }).first((mProfileBean?.money ?: "0.00")).bold()
        mInfoUserName.text = (mProfileBean?.nick ?: "")
        mInfoUserAccount.text = (mProfileBean?.uid ?: "")

    }

}
