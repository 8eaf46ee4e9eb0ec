// Stand-in for the Facebook Android SDK's LoginResult: what a successful login hands back.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    /**
     * There is no getAccessToken here, unlike the SDK's LoginResult.
     */
    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
