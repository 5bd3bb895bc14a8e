// Stand-in for XPopup's ConfirmPopupView: title, message, cancel and confirm buttons, built in code.
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ConfirmPopupView extends CenterPopupView {
    private final CharSequence mTitle;
    private final CharSequence mContent;
    private final OnConfirmListener mConfirmListener;
    /**
     * These are fixed English defaults, while XPopup takes its button texts from its own string
     * resources.
     */
    private CharSequence mConfirmText = "OK";
    private CharSequence mCancelText = "Cancel";
    public boolean isHideCancel = false;

    public ConfirmPopupView(@NonNull Context context, CharSequence title, CharSequence content, OnConfirmListener confirmListener) {
        super(context);
        mTitle = title;
        mContent = content;
        mConfirmListener = confirmListener;
    }

    public ConfirmPopupView setConfirmText(CharSequence text) {
        mConfirmText = text;
        return this;
    }

    public ConfirmPopupView setCancelText(CharSequence text) {
        mCancelText = text;
        return this;
    }

    @Override
    protected int getMaxWidth() {
        int max = super.getMaxWidth();
        return max > 0 ? max : (int) (getResources().getDisplayMetrics().widthPixels * 0.8f);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(pad / 2f);
        root.setBackground(bg);

        TextView title = text(mTitle, 18, Color.BLACK);
        TextView content = text(mContent, 15, Color.DKGRAY);
        content.setPadding(0, pad / 2, 0, pad);
        root.addView(title);
        root.addView(content);

        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setGravity(Gravity.END);
        TextView cancel = text(mCancelText, 15, Color.GRAY);
        TextView confirm = text(mConfirmText, 15, 0xFF1E88E5);
        cancel.setPadding(pad, pad / 2, pad, pad / 2);
        confirm.setPadding(pad, pad / 2, pad, pad / 2);
        cancel.setVisibility(isHideCancel ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(v -> dismiss());
        // Confirm always dismisses in this stub; XPopup skips the dismiss when its autoDismiss
        // setting is off, a setting this stub lacks.
        confirm.setOnClickListener(v -> {
            if (mConfirmListener != null) mConfirmListener.onConfirm();
            dismiss();
        });
        buttons.addView(cancel);
        buttons.addView(confirm);
        root.addView(buttons);
        addView(root);
    }

    private TextView text(CharSequence s, int sp, int color) {
        TextView tv = new TextView(getContext());
        tv.setText(s);
        tv.setTextSize(sp);
        tv.setTextColor(color);
        return tv;
    }
}
