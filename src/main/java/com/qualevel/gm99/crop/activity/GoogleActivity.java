/*
 * Everything runs inside onCreate. The activity sets no content view and calls finish() on every
 * path. It first checks the configured server client id, then builds options that ask for a server
 * auth code, signs in, and sets exactly one of the three result codes.
 */
package com.qualevel.gm99.crop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.qualevel.gamesdk.crop.config.SDKConfig;

/**
 * Google sign-in for SDKLoginActivity: gets a server auth code for the Google account and returns
 * it with result 80001 (extra "code"); 80002 when the sign-in fails, 80003 when Google sign-in is
 * not available (no server client id configured).
 */
public class GoogleActivity extends Activity {
    public static final String TAG = GoogleActivity.class.getSimpleName();

    public static final int GOOGLE_SIGNIN_SUCCESS = 80001;
    public static final int GOOGLE_SIGNIN_FAILED = 80002;
    public static final int GOOGLE_SIGNIN_UNAVAILABLE = 80003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String serverClientId = SDKConfig.GOOGLE_API_KEY;
        // A null or empty id ends here, and return skips building sign-in options with no id.
        if (TextUtils.isEmpty(serverClientId)) {
            Log.d(TAG, "Google sign-in unavailable");
            setResult(GOOGLE_SIGNIN_UNAVAILABLE);
            finish();
            return;
        }
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(serverClientId)
                .build();
        GoogleSignInClient client = GoogleSignIn.getClient(this, options);
        GoogleSignInResult result = client.signIn();
        // A successful result without a code still counts as a failure, so a caller never receives
        // an empty "code" extra.
        if (result.isSuccess() && !TextUtils.isEmpty(result.getSignInAccount().getServerAuthCode())) {
            Intent data = new Intent();
            data.putExtra("code", result.getSignInAccount().getServerAuthCode());
            setResult(GOOGLE_SIGNIN_SUCCESS, data);
        } else {
            Log.d(TAG, "Google sign-in failed");
            setResult(GOOGLE_SIGNIN_FAILED);
        }
        // setResult was called on both branches before this, so the result is already set when the
        // activity closes.
        finish();
    }
}
