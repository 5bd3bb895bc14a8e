/*
 * Keeps one floating icon over the game screen, plus a one-shot user-info toast with an optional
 * notice floater. onCreate builds the icon only when the configurator is ready, a game background
 * exists, the user is logged in and the top activity is not an NBaseActivity. onDestroy tears the
 * icon down and posts mFloatingRun, which calls onCreate again on the main thread every 555 ms
 * until creation succeeds. isShowFloating and mIconFloatView are the state both paths check.
 * hintUserInfo consumes mHintUserInfo and mNotice, which callers set beforehand.
 */
package com.drarerix.numb.mythic.opening.floatmanager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.DebouncingUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.drarerix.numb.mythic.initiate.Numb;
import com.drarerix.numb.mythic.opening.floats.FloatViewHelper;
import com.drarerix.numb.mythic.opening.floats.KKIconFloatView;
import com.drarerix.numb.mythic.opening.floats.KKNoticeFloating;
import com.drarerix.numb.mythic.token_bag.PresentPackActivity;
import com.drarerix.numb.mythic.wouns.ui.activity.NBaseActivity;
import com.drarerix.numb.mythic.wouns.utils.ToastView;
import com.drarerix.numb.mythic.wouns.variables.models.AuthInfo;
import com.drarerix.numb.mythic.wouns.variables.models.AuthUser;

import kotlin.Unit;

public class FloatManager {

    private KKIconFloatView mIconFloatView;
    private String mNotice = "";
    private boolean isShowFloating = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Each tick retries onCreate and re-posts itself while isShowFloating stays false, so polling
     * lasts as long as the show conditions fail.
     */
    private final Runnable mFloatingRun = new Runnable() {
        @Override
        public void run() {
            //重试创建悬浮球，直到显示成功
            onCreate();
            if (!isShowFloating)
                mHandler.postDelayed(mFloatingRun, 555);
            else
                mHandler.removeCallbacks(mFloatingRun);
        }
    };
    /**
     * The notice floater now on screen; while non-null it blocks a second one until its close
     * callback clears it.
     */
    private KKNoticeFloating mNoticeFloating = null;
    public boolean mHintUserInfo = false;

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialisation
     * makes that construction happen once.
     */
    private static final class ManagerHolder {
        private static final FloatManager HOLDER = new FloatManager();
    }

    private FloatManager() {
    }

    private void close() {
        FloatViewHelper.getInstance().closeFloatView(mIconFloatView);
    }

    public static FloatManager getInstance() {
        return ManagerHolder.HOLDER;
    }

    /**
     * True blocks the toast: no top activity, an NBaseActivity on top, no pending request in
     * mHintUserInfo, or a logged-out user.
     */
    private boolean cannotHintUserInfo() {
        Activity topActivity = ActivityUtils.getTopActivity();
        if (topActivity == null)
            return true;
        if (topActivity instanceof NBaseActivity)
            return true;
        if (!mHintUserInfo)
            return true;
        return Numb.userEvent().isLogOut();
    }

    /**
     * Any true check keeps the icon away; isShowFloating being true also counts, which sends a
     * repeated onCreate down the removal path.
     */
    private boolean cannotShowFloat() {
        if (!Numb.getConfigurator().isReady()) {
            return true;
        }
        if (Numb.getConfigurator().getGameBackground() == null) {
            return true;
        }
        Activity topActivity = ActivityUtils.getTopActivity();
        if (topActivity == null)
            return true;
        if (topActivity instanceof NBaseActivity)
            return true;
        if (isShowFloating)
            return true;
        return Numb.userEvent().isLogOut();
    }

    private void onRead() {
    }


    /**
     * 未登录时进入登录，否则进入用户中心
     */
    public void FloatClick(Activity activity, String content) {
        if (AuthInfo.isLoginOut()) {
            Numb.userEvent().onLogin(activity, null);
        } else {
            Numb.userEvent().enterUserCenter(activity);
        }
    }

    public void hintUserInfo() {
        if (!cannotHintUserInfo()) {
            Activity topActivity = ActivityUtils.getTopActivity();
            AuthUser user = Numb.userEvent().loginUserInfo();
            if (Numb.userEvent().isLogOut() || user == null)
                return;
            String tips = user.getTips();
            int vipIndex = user.getVipIndex();
            int mYz = user.getMYz();
            if (vipIndex == 0 && mYz == 0) {
                ToastView.toastUserInfo(topActivity, tips);
            } else {
                ToastView.toastUserInfo(topActivity, tips);
            }
            // Clearing the flag makes the toast one-shot until a caller sets mHintUserInfo again.
            mHintUserInfo = false;
            // Shows the notice only when none is already up and setNotice stored non-empty text.
            if (mNoticeFloating == null && !"".equals(mNotice) && mNotice != null) {
                mNoticeFloating = new KKNoticeFloating(topActivity);
                mNoticeFloating.setContent(mNotice);
                // Closing clears both the text and the reference, so the same notice is not shown
                // twice and a later one can be.
                mNoticeFloating.onCloseView(() -> {
                    FloatViewHelper.getInstance().closeFloatView(mNoticeFloating);
                    mNotice = "";
                    mNoticeFloating = null;
                    return Unit.INSTANCE;
                });
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                FloatViewHelper.getInstance().createFloatView(mNoticeFloating, layoutParams);
            }
        }
    }


    public void setFloat(int Vip, int Yz) {
        // Before the icon exists this does nothing; onCreate then sets the icon from
        // AuthInfo.getLogInUser's values instead.
        if (mIconFloatView != null) {
            mIconFloatView.setIcon(Vip, Yz, false, true);
        }
    }



    /**
     * Null is ignored and mNotice keeps its previous text; an empty string clears it.
     */
    public void setNotice(String notice) {
        if (notice == null) {
            return;
        }
        mNotice = notice;
    }

    /**
     * Because an already shown icon makes cannotShowFloat true, calling this again removes the icon
     * and schedules a rebuild.
     */
    public void onCreate() {
        //不满足显示条件时移除悬浮球并稍后重试
        if (cannotShowFloat()) {
            isShowFloating = false;
            onDestroy(null);
            return;
        }
        if (isShowFloating)
            return;

        close();

        AuthUser logInUser = AuthInfo.getLogInUser();

        Activity topActivity = ActivityUtils.getTopActivity();
        mIconFloatView = new KKIconFloatView(topActivity);
        mIconFloatView.setIcon(logInUser.getVipIndex(), logInUser.getMYz(), false, true);
        onRead();
        // logInUser is captured at creation, so a click resets the icon to that user's values;
        // DebouncingUtils drops rapid repeat clicks before opening PresentPackActivity.
        mIconFloatView.setClickFloat(() -> {
            mIconFloatView.readIcon().setVisibility(View.GONE);
            // A logout found on click removes the icon and restarts the retry loop, which keeps
            // failing until the user logs in.
            if (Numb.userEvent().isLogOut()) {
                onDestroy(null);
            } else {
                mIconFloatView.setIcon(logInUser.getVipIndex(), logInUser.getMYz(), false, true);
                if (DebouncingUtils.isValid(mIconFloatView)) {
                    PresentPackActivity.entry(ActivityUtils.getTopActivity());
                }
            }
        });
        int size = SizeUtils.dp2px(50f);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
        mIconFloatView.setLayoutParams(layoutParams);
        layoutParams.gravity = Gravity.CENTER;
        // createFloatView's result becomes the success flag; only true stops the retry runnable.
        isShowFloating = FloatViewHelper.getInstance().createFloatView(mIconFloatView, layoutParams);
        if (isShowFloating) {
            mHandler.removeCallbacks(mFloatingRun);
        }
    }

    /**
     * Every path except an SDK page re-posts the retry, so the icon comes back on a later tick
     * once cannotShowFloat allows it.
     */
    public void onDestroy(Activity activity) {
        //SDK 自身页面不处理
        if (activity instanceof NBaseActivity)
            return;
        // Either flag counts, so an icon whose createFloatView returned false is still closed.
        if (isShowFloating || mIconFloatView != null) {
            close();

            mIconFloatView = null;
            isShowFloating = false;
            mHandler.removeCallbacks(mFloatingRun);
            mHandler.postDelayed(mFloatingRun, 555);
        } else {
            mHandler.removeCallbacks(mFloatingRun);
            mHandler.postDelayed(mFloatingRun, 555);
        }
    }
}
