// Stand-in for the Facebook Android SDK's LoginManager: signs the stand-in user in with the asked
// read permissions (a new access token each time) and answers the registered callback.
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.StandInFacebook;

import java.util.Collection;
import java.util.LinkedHashSet;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private CallbackManager callbackManager;
    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    /**
     * No login activity starts, so the user can never decline: a token is issued at once, even
     * when no callback is registered.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final LoginResult result = new LoginResult(
                StandInFacebook.signIn(new LinkedHashSet<String>(permissions)));
        final FacebookCallback<LoginResult> target = callback;
        if (target == null || !(callbackManager instanceof CallbackManager.Impl)) {
            return;
        }
        ((CallbackManager.Impl) callbackManager).deliver(new Runnable() {
            @Override
            public void run() {
                target.onSuccess(result);
            }
        });
    }

    public void logOut() {
        StandInFacebook.signOut();
    }
}
