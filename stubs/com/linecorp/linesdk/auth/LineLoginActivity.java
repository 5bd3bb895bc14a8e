// Stand-in for the LINE SDK (com.linecorp.linesdk): the sign-in screen; answers with LineLoginApi.account.
package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.linecorp.linesdk.LineProfile;

public class LineLoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LineProfile account = LineLoginApi.account;
        LineLoginApi.account = null;   // the user signs in once with it
        if (account == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent()
                    .putExtra(LineLoginApi.EXTRA_USER_ID, account.getUserId())
                    .putExtra(LineLoginApi.EXTRA_DISPLAY_NAME, account.getDisplayName()));
        }
        finish();
    }
}
