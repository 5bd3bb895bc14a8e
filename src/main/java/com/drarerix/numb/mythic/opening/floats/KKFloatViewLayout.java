/*
 * Hosts floating child views in a separate window that belongs to an activity's window, lets the
 * user drag that window and then slides it to the nearest side. Touches are tracked in
 * dispatchTouchEvent: a move past the touch slop turns the gesture into a drag,
 * updateFloatPosition clamps the window to mWindowBorder, and a release starts the snap animation
 * or forwards a click to KKFloatView children. onLayout computes mWindowBorder from the screen
 * size, this view's size and any display cutout, so the drag limits are only current after a
 * layout. Each position pushed to the window is also stored in FloatViewHelper's shared start
 * point, so a later show opens the window where it was left. show may retry on the main looper
 * until a window token exists, and close cancels those retries.
 */
package com.drarerix.numb.mythic.opening.floats;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.blankj.utilcode.util.ActivityUtils;
import com.drarerix.numb.mythic.initiate.Numb;

public class KKFloatViewLayout extends FrameLayout {

    private static final String TAG = "FloatViewLayout";
    /**
     * 是否拦截事件
     */
    private boolean consume;
    /**
     * Set during ACTION_MOVE once the finger has moved more than mTouchSlop from the DOWN point;
     * cleared on DOWN and after the snap animation starts.
     */
    private boolean isDrag;
    private final int mTouchSlop;
    /**
     * Allowed range for the window's top-left x and y, set in onLayout: left and top are 0, right
     * and bottom are the screen size minus this view's size.
     */
    private final Rect mWindowBorder;
    /**
     * Fixed width and height taken from show's layout params; each stays 0 while the params use
     * MATCH_PARENT or WRAP_CONTENT.
     */
    private final Point mSize;
    /**
     * One animator is reused for every snap; startAnim resets its values and listener each time.
     */
    private final ValueAnimator mAnimator;
    /**
     * Wall-clock time of the last ACTION_DOWN, used to detect a press of 500 ms or longer.
     */
    private long mActionDown;
    private final PointF mLastPoint = new PointF();
    private final PointF mActionDownPoint = new PointF();
    private final PointF mActionUpPoint = new PointF();
    //手指到view控件的相对位置  分开屏幕和view中
    private final PointF mInScreen = new PointF();
    /**
     * Offset subtracted from the finger's screen position when dragging, so the window's x and y
     * follow the finger by the same distance as at DOWN.
     */
    private final PointF mInView = new PointF();
    //窗口布局参数
    private final WindowManager.LayoutParams windowParams;
    //系统服务管理器
    private final WindowManager mWindowManager;
    //移动的位置
    private final PointF mMovePoint = new PointF();
    //点击屏幕坐标在悬浮窗口内的位置坐标
    private final Rect mFloatingViewRect = new Rect();
    /**
     * Reused for each hit test so no rectangle is allocated per event.
     */
    private final RectF mTouchFloatingViewRect = new RectF();
    /**
     * True only after addView succeeds; guards against showing twice and lets close skip the
     * removal when nothing was added.
     */
    private boolean isShow;
    /**
     * Runs show's retries: this view is not attached while it waits, so its own queue would never
     * run them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public KKFloatViewLayout(Context context) {
        this(context, null);
    }

    public KKFloatViewLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KKFloatViewLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.mWindowBorder = new Rect();
        this.mSize = new Point();
        this.mAnimator = ValueAnimator.ofInt(0, 0);
        this.isDrag = false;
        this.isShow = false;
        this.windowParams = new WindowManager.LayoutParams();
        this.consume = false;
        this.mActionDown = 0;

        //获取最小滑动距离,用于判断拖动还是点击事件
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Hit-tests with the event's local coordinates, the same space as the children's getX and
     * getY, so every overlapping KKFloatView under the finger gets the click.
     */
    private void clickFloat(MotionEvent event) {
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof KKFloatView) {
                boolean isTouched = isTouchChildView(childAt, event);
                if (isTouched) {
                    ((KKFloatView) childAt).clickFloat();
                }
            }
        }
    }

    /**
     * Returns 0 when there is no top activity, window, insets or cutout, which leaves the drag
     * border's right bound as it is.
     */
    private int displayCutoutWidth() {
        final Activity activity = ActivityUtils.getTopActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                final WindowInsetsCompat rootWindowInsets = ViewCompat.getRootWindowInsets(window.getDecorView());
                if (rootWindowInsets != null) {
                    final DisplayCutoutCompat displayCutout = rootWindowInsets.getDisplayCutout();
                    if (displayCutout != null) {
                        // Both safe insets are summed into one value, e.g. 80 on the left and 0 on
                        // the right gives 80 px taken off the right bound.
                        return (displayCutout.getSafeInsetLeft() + displayCutout.getSafeInsetRight());
                    }
                }
            }
        }
        return 0;
    }

    /**
     * A decor view that is not attached yet has no token, so this returns null early in an
     * activity's life, and show then retries.
     */
    private IBinder getWindowToken(Activity activity) {
        if (activity == null) {
            return null;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return null;
        }
        return window.getDecorView().getWindowToken();
    }

    /**
     * Compares against the middle of the allowed range, e.g. border 0..900 gives centerX 450, so x
     * = 300 counts as left and x = 600 as right.
     */
    private boolean isOnLeft() {
        return windowParams.x < mWindowBorder.centerX();
    }

    /**
     * ViewItem是否被点击
     */
    private boolean isTouchChildView(View child, MotionEvent event) {
        int left = (int) child.getX();
        int right = left + child.getWidth();
        int top = (int) child.getY();
        int bottom = top + child.getHeight();
        mTouchFloatingViewRect.set(left, top, right, bottom);
        float x = event.getX();
        float y = event.getY();
        return mTouchFloatingViewRect.contains(x, y);
    }

    /**
     * The window is updated only while attached, but children are notified in every case; an
     * exception from updateViewLayout is printed and does not stop the children from being
     * notified.
     */
    private void notifyView(boolean invalidate) {
        try {
            if (isAttachedToWindow()) {
                FloatViewHelper.getInstance().mStartPoint.set(windowParams.x, windowParams.y);
                FloatViewHelper.getInstance().isStartPointChanged = true;
                //重新设置新的参数信息
                mWindowManager.updateViewLayout(this, windowParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        onNotifyChildren(invalidate);
    }

    private double pressDistance() {
        // Euclidean distance between the DOWN and UP raw points, e.g. dx 6 and dy 8 give 10, which
        // is not below the click threshold of 10.
        return Math.sqrt(Math.pow(Math.abs(mActionDownPoint.x - mActionUpPoint.x), 2) + Math.pow(Math.abs(mActionDownPoint.y - mActionUpPoint.y), 2));
    }

    /**
     * Each KKFloatView child is told which side the window is on and whether to redraw.
     */
    private void onNotifyChildren(boolean invalidate) {
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof KKFloatView) {
                ((KKFloatView) childAt).onInvalidate(isOnLeft(), invalidate);
            }
        }
    }

    /**
     * Uses the top activity's decor size when there is one, or else the Numb values, and takes the
     * smaller side as height, so the result does not depend on which side is longer: a 1080x2340
     * decor gives height 1080.
     */
    private int screenHeight() {
        int width = Numb.onScreenWidth();
        int height = Numb.onScreenHeight();
        Activity topActivity = ActivityUtils.getTopActivity();
        if (topActivity != null) {
            Window window = topActivity.getWindow();
            if (window != null) {
                View decor = window.getDecorView();
                width = decor.getWidth();
                height = decor.getHeight();
            }
        }

        return Math.min(width, height);
    }

    /**
     * Takes the larger side as width, so a 1080x2340 decor gives 2340.
     */
    private int screenWidth() {
        int width = Numb.onScreenWidth();
        int height = Numb.onScreenHeight();
        Activity topActivity = ActivityUtils.getTopActivity();
        if (topActivity != null) {
            Window window = topActivity.getWindow();
            if (window != null) {
                View decor = window.getDecorView();
                width = decor.getWidth();
                height = decor.getHeight();
            }
        }
        return Math.max(width, height);
    }

    private void startAnim() {
        // Slides from the current x to the nearer edge, e.g. x = 700 with border 0..900 animates
        // to 900.
        mAnimator.setIntValues(windowParams.x, isOnLeft() ? mWindowBorder.left : mWindowBorder.right);
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.setDuration(300);
        // Without this, each snap would add one more listener and several listeners would write x
        // on every frame.
        mAnimator.removeAllUpdateListeners();
        mAnimator.addUpdateListener(animation -> {
            int x = (int) animation.getAnimatedValue();
            windowParams.x = x;
            // Each frame moves the window and saves the new position as the shared start point,
            // without a child redraw.
            notifyView(false);
        });
        mAnimator.start();
    }

    private void updateFloatPosition() {
        // Clamps to the border with the lower bounds first and the upper bounds last, so the upper
        // bound wins if right is negative (view wider than the screen): right = -10 and newX = 5
        // gives -10.
        float newX = mInScreen.x - mInView.x;
        float newY = mInScreen.y - mInView.y;

        float nextX = newX <= mWindowBorder.left ? mWindowBorder.left : newX;
        float nextY = newY <= mWindowBorder.top ? mWindowBorder.top : newY;

        nextY = nextY >= mWindowBorder.bottom ? mWindowBorder.bottom : nextY;
        nextX = nextX >= mWindowBorder.right ? mWindowBorder.right : nextX;
        //重新赋值坐标
        windowParams.x = (int) nextX;
        windowParams.y = (int) nextY;
        //更新坐标
        notifyView(true);
    }

    /**
     * Pending retries are cleared before the isShow check, so a queued show cannot add the window
     * after close even when it was never shown.
     */
    public void close() {
        try {
            // A closed float is not shown by a retry still waiting.
            mHandler.removeCallbacksAndMessages(null);
            //未显示直接返回
            if (!isShow)
                return;
            if (isAttachedToWindow()) {
                mWindowManager.removeViewImmediate(this);
            }
            isShow = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts from a clean state: start points, time and flags are reset
                // so nothing carries over from the last gesture.
                mActionDownPoint.set(ev.getRawX(), ev.getRawY());
                mActionDown = System.currentTimeMillis();
                mLastPoint.set(ev.getRawX(), ev.getRawY());
                mInView.set(ev.getX() + mFloatingViewRect.width() * .5f, ev.getY() + mFloatingViewRect.height() * .5f);
                mInScreen.set(mLastPoint);
                onNotifyChildren(true);
                isDrag = false;
                consume = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mActionUpPoint.set(ev.getRawX(), ev.getRawY());
                // A press of 500 ms or more, or a drag, sets consume, so this UP or CANCEL event
                // returns true and never reaches the children.
                consume = Math.abs(System.currentTimeMillis() - mActionDown) >= 500 || isDrag;
                notifyView(false);
                if (isDrag) {
                    startAnim();
                    isDrag = false;
                }
                // ACTION_CANCEL takes the same path as UP, and the click test uses only distance,
                // so a long press that barely moved still calls clickFloat.
                if (pressDistance() < 10) {//移动距离很小视为点击
                    this.clickFloat(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mMovePoint.set(ev.getRawX(), ev.getRawY());
                // Offsets are measured from the DOWN point, not from the last MOVE.
                float x = mMovePoint.x - mActionDownPoint.x;
                float y = mMovePoint.y - mActionDownPoint.y;
                // Compared against the DOWN point, so slow movement starts a drag once it passes
                // the slop in all.
                if (Math.abs(x) > mTouchSlop || Math.abs(y) > mTouchSlop) {
                    isDrag = true;
                }
                mInScreen.set(mMovePoint);
                mLastPoint.set(mMovePoint);
                // Until the slop is passed, moves only update the tracked points and the window
                // stays where it is.
                if (isDrag) {
                    updateFloatPosition();
                }
                break;
            default:
        }
        // consume is only set on UP or CANCEL and cleared on DOWN, so DOWN and MOVE events always
        // reach the children.
        return consume ? true : super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // mSize stays 0 unless show received a fixed width or height; the laid-out size is used
        // when it is larger (wrap-content, or a wider child in the same window).
        int width = Math.max(mSize.x, right - left);
        // Example: mSize.x is 0 and the laid-out width is 150, so width is 150, and with
        // screenWidth 2340 the right bound becomes 2190 before the cutout is subtracted.
        int height = Math.max(mSize.y, bottom - top);
        // 计算窗口可移动的边界
        mWindowBorder.set(0, 0, screenWidth() - width, screenHeight() - height);
        //刘海区域: only the right bound shrinks
        mWindowBorder.right -= displayCutoutWidth();
    }

    /**
     * 显示悬浮窗
     */
    public boolean show(Activity activity, FrameLayout.LayoutParams layoutParams) {
        // 代表已经显示该悬浮窗了 不能重复显示
        if (isShow)
            return true;
        // Returns false only when the token is missing and a retry is scheduled; each retry
        // repeats every 555 ms with the same activity until a token exists or close is called.
        final IBinder windowToken = getWindowToken(activity);
        if (windowToken == null) {
            // 窗口令牌尚不可用时稍后重试
            mHandler.postDelayed(() -> show(activity, layoutParams), 555);
            return false;
        }
        //设置窗口类型
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;

        //窗口大小随内容
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.format = PixelFormat.TRANSLUCENT;
        // 以左上角为坐标原点
        windowParams.gravity = Gravity.START | Gravity.TOP;
        //FLAG_NOT_FOCUSABLE - 窗口不获取焦点
        //FLAG_LAYOUT_NO_LIMITS - 允许窗口超出屏幕边界
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        //设置动画
        windowParams.windowAnimations = android.R.style.Animation_Toast;
        // Uses the shared start point; only while no position has been recorded and the size is
        // fixed does it start at half the size, e.g. width 120 gives x = 60.
        int x = FloatViewHelper.getInstance().mStartPoint.x;
        if (layoutParams.width != FrameLayout.LayoutParams.MATCH_PARENT && layoutParams.width != FrameLayout.LayoutParams.WRAP_CONTENT && !FloatViewHelper.getInstance().isStartPointChanged) {
            x = (int) (layoutParams.width * .5);
        }
        int y = FloatViewHelper.getInstance().mStartPoint.y;
        if (layoutParams.height != FrameLayout.LayoutParams.MATCH_PARENT && layoutParams.height != FrameLayout.LayoutParams.WRAP_CONTENT && !FloatViewHelper.getInstance().isStartPointChanged) {
            y = (int) (layoutParams.height * .5);
        }
        // MATCH_PARENT or WRAP_CONTENT leaves the earlier mSize value in place.
        if (layoutParams.width != FrameLayout.LayoutParams.MATCH_PARENT && layoutParams.width != FrameLayout.LayoutParams.WRAP_CONTENT) {
            mSize.x = layoutParams.width;
        }
        if (layoutParams.height != FrameLayout.LayoutParams.MATCH_PARENT && layoutParams.height != FrameLayout.LayoutParams.WRAP_CONTENT) {
            mSize.y = layoutParams.height;
        }
        windowParams.x = x;
        windowParams.y = y;
        windowParams.token = windowToken;
        // A finishing activity is not used: nothing is added, show returns true anyway, and it
        // tries again after 3 s with whatever activity is then on top.
        if (activity.isFinishing()) {
            isShow = false;
            // 3s 后用当前顶部的activity重试
            mHandler.postDelayed(() -> show(ActivityUtils.getTopActivity(), layoutParams), 3000);
            return true;
        }
        mWindowManager.addView(this, windowParams);
        // Set after addView, so if addView throws, isShow stays false and a later show can try
        // again.
        isShow = true;
        return true;
    }

}
