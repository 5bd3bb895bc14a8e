// Stand-in for Twitter Kit (com.twitter.sdk.android.core): sign-in; answers with TwitterAuthClient.account.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    /** The Twitter account of the next sign-in (set by the run or a test; taken by it); null: the user cancels. */
    public static volatile TwitterSession account;

    private Callback<TwitterSession> pending;

    /** Answers on the main thread after the calling screen is up, unless cancelAuthorize comes first. */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        pending = callback;
        new Handler(Looper.getMainLooper()).post(() -> {
            Callback<TwitterSession> cb = pending;
            if (cb == null) return;
            pending = null;
            TwitterSession session = account;
            account = null;   // the user signs in once with it
            if (session == null) {
                cb.failure(new TwitterException("Authorization failed, request was canceled."));
            } else {
                TwitterCore.getInstance().getSessionManager().setActiveSession(session);
                cb.success(new Result<>(session));
            }
        });
    }

    public void cancelAuthorize() {
        pending = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
