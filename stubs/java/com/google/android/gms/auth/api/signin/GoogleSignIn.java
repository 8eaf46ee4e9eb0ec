// Stand-in for Google Play services' GoogleSignIn (Google sign-in): hands out the client, and keeps
// the server auth codes it issued, each for the account it was issued to, so that the server
// stand-in can check a code the app sends (accountForServerAuthCode).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class GoogleSignIn {

    /** The one Google account on this device */
    static final String DEVICE_ACCOUNT = "standin.player@gmail.example";

    private static final Map<String, String> CODES = new HashMap<String, String>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    static synchronized String issueCode(String account) {
        StringBuilder code = new StringBuilder("4/");
        for (int i = 0; i < 24; i++) {
            code.append(Integer.toHexString(RANDOM.nextInt(16)));
        }
        CODES.put(code.toString(), account);
        return code.toString();
    }

    /** The account (its email) a server auth code was issued to, or null for a code never issued */
    public static synchronized String accountForServerAuthCode(String code) {
        return code == null ? null : CODES.get(code);
    }
}
