/*
 * Static helpers that show Toasty messages, each ignoring a null context or empty message. Only
 * toastInfo throttles, through the shared timestamp mTime; toastUserInfo shows at the top centre.
 */
package com.drarerix.numb.mythic.wouns.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.drarerix.numb.mythic.wouns.cus_views.toasty.Toasty;

public class ToastView {

    /**
     * Time of the last toast that toastInfo showed. It starts at 0, so the first call always
     * passes the gap check.
     */
    private static long mTime;

    public static void toastHint(Activity context, String msg) {
        if (context != null && !TextUtils.isEmpty(msg)) {
            Toasty.info(context, msg).show();
        }
    }
    public static void toastHintVip(Activity context, String msg) {
        if (context != null && !TextUtils.isEmpty(msg)) {
            Toasty.normal(context, msg).show();
        }
    }


    public static void toastInfo(Context context, String msg) {
        if (context != null && !TextUtils.isEmpty(msg)) {
            long time = System.currentTimeMillis();
            // The gap must exceed 2000 ms. If the last toast was at 10000 and now is 11500, the
            // gap is 1500, so the message is dropped rather than queued and mTime stays unchanged.
            if (time - mTime > 2000) {
                Toasty.info(context, msg).show();
                mTime = time;
            }
        }
    }

    public static void toastUserInfo(Activity context, String msg) {
        if (context != null && !TextUtils.isEmpty(msg)) {
            Toasty.info(context, msg, Toast.LENGTH_SHORT, true, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,10).show();
        }
    }
}
