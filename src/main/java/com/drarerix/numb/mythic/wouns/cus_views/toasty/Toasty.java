/*
 * Builds toasts whose view is a rounded TextView coloured from static settings, optionally with
 * the system info icon at its start. The public methods pass their arguments to custom, which
 * returns the toast without showing it, so callers must call show. Config copies the current
 * settings when it is created and writes all five back in apply. With queueing off, each new toast
 * cancels the one made before it.
 */
package com.drarerix.numb.mythic.wouns.cus_views.toasty;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * Toasts drawn as a rounded box in the configured info colours, with an optional info icon.
 */
public class Toasty {

    /**
     * Process-wide settings read on every toast; only Config.apply changes them.
     */
    private static boolean tintIcon = true;
    private static boolean allowQueue = true;
    private static boolean isRTL = false;
    @ColorRes
    private static int infoTextColor = android.R.color.white;
    @ColorRes
    private static int infoBgColor = android.R.color.darker_gray;
    /**
     * Most recent toast, tracked only while queueing is off.
     */
    private static Toast lastToast = null;

    private Toasty() {
    }

    public static Toast normal(Context context, CharSequence message) {
        // A short toast without the icon, at the system position.
        return custom(context, message, Toast.LENGTH_SHORT, false, -1, 0, 0);
    }

    public static Toast info(Context context, CharSequence message) {
        // The same as normal, but with the icon.
        return custom(context, message, Toast.LENGTH_SHORT, true, -1, 0, 0);
    }

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon,
                             int gravity, int xOffset, int yOffset) {
        return custom(context, message, duration, withIcon, gravity, xOffset, yOffset);
    }

    /**
     * gravity -1 keeps the system position.
     */
    private static Toast custom(Context context, CharSequence message, int duration, boolean withIcon,
                                int gravity, int xOffset, int yOffset) {
        // makeText supplies the duration and the default position; its view is replaced below.
        Toast toast = Toast.makeText(context, message, duration);
        int textColor = ContextCompat.getColor(context, infoTextColor);
        // 10 dp in pixels, used for the vertical padding and the icon gap, and doubled for the
        // side padding and corner radius. At density 2 that is 20 px, with 40 px sides and radius.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics());

        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextColor(textColor);
        textView.setPadding(padding * 2, padding, padding * 2, padding);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // Relative compound drawables follow this, so in RTL the icon moves to the right.
        textView.setLayoutDirection(isRTL ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(context, infoBgColor));
        background.setCornerRadius(padding * 2);
        textView.setBackground(background);
        if (withIcon) {
            Drawable icon = ContextCompat.getDrawable(context, android.R.drawable.ic_dialog_info);
            if (icon != null) {
                // Mutating keeps the tint from reaching other users of the same system drawable.
                icon = icon.mutate();
                if (tintIcon) icon.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
                textView.setCompoundDrawablePadding(padding);
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
            }
        }
        toast.setView(textView);
        // The offsets only apply with an explicit gravity.
        if (gravity != -1) toast.setGravity(gravity, xOffset, yOffset);

        if (!allowQueue) {
            // Cancelling the previous toast lets the new one replace it rather than wait behind
            // it.
            if (lastToast != null) lastToast.cancel();
            lastToast = toast;
        }
        return toast;
    }

    public static class Config {
        /**
         * Starting from the current values means apply leaves untouched settings as they are.
         */
        private boolean tintIcon = Toasty.tintIcon;
        private boolean allowQueue = Toasty.allowQueue;
        private boolean isRTL = Toasty.isRTL;
        @ColorRes
        private int infoTextColor = Toasty.infoTextColor;
        @ColorRes
        private int infoBgColor = Toasty.infoBgColor;

        private Config() {
        }

        public static Config getInstance() {
            return new Config();
        }

        public Config tintIcon(boolean tintIcon) {
            this.tintIcon = tintIcon;
            return this;
        }

        public Config allowQueue(boolean allowQueue) {
            this.allowQueue = allowQueue;
            return this;
        }

        public Config setRTL(boolean isRTL) {
            this.isRTL = isRTL;
            return this;
        }

        public Config setInfoTextColor(@ColorRes int infoTextColor) {
            this.infoTextColor = infoTextColor;
            return this;
        }

        public Config setInfoBgtColor(@ColorRes int infoBgColor) {
            this.infoBgColor = infoBgColor;
            return this;
        }

        /**
         * Takes effect on toasts built afterwards.
         */
        public void apply() {
            Toasty.tintIcon = tintIcon;
            Toasty.allowQueue = allowQueue;
            Toasty.isRTL = isRTL;
            Toasty.infoTextColor = infoTextColor;
            Toasty.infoBgColor = infoBgColor;
        }
    }
}
