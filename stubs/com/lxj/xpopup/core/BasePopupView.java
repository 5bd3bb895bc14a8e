// Stand-in for XPopup's BasePopupView: the popup content is inflated into this view, which is
// shown in a full-screen translucent Dialog (dimmed backdrop, gravity by popup type) and dismissed.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

public abstract class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo = new PopupInfo();
    private Dialog mDialog;
    private boolean mCreated;
    private int mKeyboardHeight;

    public BasePopupView(@NonNull Context context) {
        super(context);
        // Touches on the popup itself never reach the backdrop (which dismisses on touch).
        setClickable(true);
    }

    protected int getImplLayoutId() {
        return 0;
    }

    protected int getMaxWidth() {
        return popupInfo.maxWidth;
    }

    protected int getMaxHeight() {
        return popupInfo.maxHeight;
    }

    protected int getPopupWidth() {
        return 0;
    }

    protected int getPopupHeight() {
        return popupInfo.popupHeight;
    }

    /** Where the popup sits on the screen and how it fills it. */
    protected FrameLayout.LayoutParams popupLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    protected void onKeyboardHeightChange(int height) {
    }

    public Activity getActivity() {
        Context c = getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    public Window getHostWindow() {
        return mDialog != null ? mDialog.getWindow() : null;
    }

    public boolean isShow() {
        return mDialog != null && mDialog.isShowing();
    }

    public BasePopupView show() {
        if (isShow()) return this;
        if (!mCreated) {
            if (getImplLayoutId() != 0) LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
            mCreated = true;
            onCreate();
        }
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);

        FrameLayout backdrop = new FrameLayout(getContext());
        if (popupInfo.hasShadowBg) backdrop.setBackgroundColor(popupInfo.shadowBgColor);
        backdrop.setOnClickListener(v -> {
            if (popupInfo.dismissOnTouchOutside) dismiss();
        });
        backdrop.addView(this, popupLayoutParams());
        ViewCompat.setOnApplyWindowInsetsListener(backdrop, (v, insets) -> {
            int ime = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
            if (popupInfo.moveUpToKeyboard) v.setPadding(0, 0, 0, ime);
            if (ime != mKeyboardHeight) {
                mKeyboardHeight = ime;
                onKeyboardHeightChange(ime);
            }
            return insets;
        });

        Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar) {
            @Override
            public void onBackPressed() {
                if (popupInfo.dismissOnBackPressed) BasePopupView.this.dismiss();
            }
        };
        dialog.setCancelable(false);
        dialog.setContentView(backdrop, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setSoftInputMode(popupInfo.moveUpToKeyboard
                    ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            if (!popupInfo.hasStatusBar) WindowCompat.getInsetsController(window, window.getDecorView()).hide(WindowInsetsCompat.Type.statusBars());
            if (!popupInfo.hasNavigationBar) WindowCompat.getInsetsController(window, window.getDecorView()).hide(WindowInsetsCompat.Type.navigationBars());
        }
        dialog.setOnDismissListener(d -> onDialogDismissed(d));
        mDialog = dialog;
        dialog.show();
        // onShow runs right away here, because this stub has no opening animation; XPopup calls it
        // only after its show animation finishes.
        onShow();
        if (popupInfo.autoOpenSoftInput) {
            EditText edit = findFirstEditText(this);
            if (edit != null) {
                edit.requestFocus();
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(edit, 0);
            }
        }
        return this;
    }

    private static EditText findFirstEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = findFirstEditText(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    public void dismiss() {
        if (mDialog != null) mDialog.dismiss();
    }

    private void onDialogDismissed(Object dialog) {
        if (dialog != mDialog) return;
        mDialog = null;
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        // Dismissal in this stub is immediate, so onDismiss and the callback follow the dialog
        // closing at once, whereas XPopup first plays a closing animation.
        onDismiss();
        // Only onDismiss is delivered here; XPopup's callback also reports onCreated, beforeShow,
        // onShow and beforeDismiss, which this stub never calls.
        if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.onDismiss(this);
        if (popupInfo.isDestroyOnDismiss) {
            removeAllViews();
            mCreated = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(limit(widthMeasureSpec, getPopupWidth(), getMaxWidth()),
                limit(heightMeasureSpec, getPopupHeight(), getMaxHeight()));
    }

    /** A fixed size wins (capped by the maximum); otherwise the maximum caps what the parent allows. */
    private static int limit(int spec, int fixed, int max) {
        if (fixed > 0) return MeasureSpec.makeMeasureSpec(max > 0 ? Math.min(fixed, max) : fixed, MeasureSpec.EXACTLY);
        if (max > 0 && (MeasureSpec.getMode(spec) == MeasureSpec.UNSPECIFIED || MeasureSpec.getSize(spec) > max)) {
            return MeasureSpec.makeMeasureSpec(max, MeasureSpec.getMode(spec) == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        }
        return spec;
    }
}
