/*
 * Keeps one shared container layout for floating views and shows it on the view's activity.
 * Creating a float view builds the container on first use, swaps out any child of the same class
 * and shows it. Closing closes the container and drops it, so the next create builds a fresh one.
 */
package com.drarerix.numb.mythic.opening.floats;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

public class FloatViewHelper {
    private static final class ManagerHolder {
        private static final FloatViewHelper HOLDER = new FloatViewHelper();
    }

    private FloatViewHelper() {
    }

    public static FloatViewHelper getInstance() {
        return ManagerHolder.HOLDER;
    }


    private KKFloatViewLayout mFloatView;

    public boolean createFloatView(KKFloatView view, FrameLayout.LayoutParams params) {
        if (mFloatView == null) {
            mFloatView = new KKFloatViewLayout(view.getContext());
        }
        // Children are matched by simple class name, so the container keeps at most one float view
        // of each class.
        String className = "" + view.getClass().getSimpleName();

        int count = mFloatView.getChildCount();
        // walk backwards so removing a child does not shift the ones still to check
        for (int i = count - 1; i >= 0; i--) {
            View childView = mFloatView.getChildAt(i);
            String comName = "" + childView.getClass().getSimpleName();
            if (comName.equals(className)) {
                mFloatView.removeView(childView);
            }
        }

        mFloatView.addView(view, params);
        // The view's context is cast to Activity, so a non-Activity context throws
        // ClassCastException here.
        return mFloatView.show(((Activity) view.getContext()), params);
    }

    public void closeFloatView(KKFloatView view) {
        if (view == null) return;
        if (mFloatView != null) {
            mFloatView.close();
            mFloatView.removeView(view);
        }
        mFloatView = null;
    }


    public final Point mStartPoint = new Point(0, 0);
    public boolean isStartPointChanged = false;

}
