/*
 * Wraps the Facebook SDK for a game: login with a follow-up profile fetch, friend list loading,
 * game request invites, link sharing and logout, each reporting back through a small callback
 * interface. One lazily created instance is shared. A static CallbackManager, created by
 * initFacebookSDK, receives the login, invite and share results, so initFacebookSDK must run
 * before those flows. Graph calls run with executeAsync and answer only through their callbacks,
 * and the profile fetch turns the /me response into a string map keyed by the KEY_ constants.
 */
package com.qualevel.gamesdk.crop.facebook;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FacebookWrapper {

    /**
     * Keys of the map handed to AuthCallback.onAuthSuccess, one for each value taken from the
     * profile response or the current access token.
     */
    public static final String KEY_FBID = "fbid";
    public static final String KEY_NAME = "name";
    public static final String KEY_PICTURE = "picture";
    public static final String KEY_BUSINESS_TOKEN = "businessToken";
    public static final String KEY_ACCESS_TOKEN = "accessToken";
    public static final String KEY_PERMISSIONS = "permissions";
    public static final String KEY_EXPIRES = "expiration";

    private static final String TAG                   = FacebookWrapper.class.getSimpleName();
    /**
     * Created on the first getInstance call and then kept for the life of the process.
     */
    private static FacebookWrapper   instance;

    /**
     * Static and recreated by each initFacebookSDK call; it is null until the first call.
     */
    private static CallbackManager callbackManager;

    /**
     * Double-checked creation: the lock is taken only while instance is still null, and the second
     * check inside the lock stops two threads from each building one.
     */
    public static FacebookWrapper getInstance() {
        if (instance==null){
            synchronized (FacebookWrapper.class){
                if (instance==null){
                    instance = new FacebookWrapper();
                }
            }
        }
        return instance;
    }

    private FacebookWrapper() {

    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * SDK initialization is skipped when it has already been done, but a fresh CallbackManager is
     * always created. Activity results must be forwarded to getCallbackManager() for any login,
     * invite or share callback below to fire.
     */
    public void initFacebookSDK(Context appContext) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(appContext);
        }
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Registers the login callback first and then starts the login, so this login's result reaches
     * the supplied callback. A successful login never reports directly; it triggers
     * getAccountInfoByFB, which chooses between onAuthSuccess and onAuthError.
     */
    public void facebookAuthInfo(Activity activity, final AuthCallback callback) {
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        System.out.println("--------------------------facebookAuthInfo:onSuccess");
                        getAccountInfoByFB(callback);
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled login still counts as signed in when a token is already
                        // current, e.g. one left from an earlier session. Only when no token
                        // exists does the caller get onAuthCancel, with a null map.
                        AccessToken accessToken = AccessToken.getCurrentAccessToken();
                        if (accessToken != null) {
                            getAccountInfoByFB(callback);
                        } else {
                            callback.onAuthCancel(null);
                        }
                    }

                    @Override
                    public void onError(FacebookException error) {
                        System.out.println("--------------------------facebookAuthInfo:onError" + error.getMessage());
                        // An authorization failure with a token present logs out, which clears the
                        // current token so later calls don't reuse it. Every error then reaches
                        // onAuthError prefixed with "error:".
                        if (error instanceof FacebookAuthorizationException) {
                            if (AccessToken.getCurrentAccessToken() != null) {
                                LoginManager.getInstance().logOut();
                            }
                        }
                        Log.d(TAG, "FacebookException:" + error);
                        callback.onAuthError("error:" + error);
                    }
                });
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile,user_friends"));
    }

    /**
     * Requires a current access token, since both the request and the result map read
     * AccessToken.getCurrentAccessToken(). The answer arrives asynchronously in onCompleted.
     */
    private void getAccountInfoByFB(final AuthCallback callback) {
        Bundle params = new Bundle();
        // picture.type(large) asks for the large image variant; its JSON comes back nested, so it
        // is re-parsed below.
        params.putString("fields", "token_for_business,name,picture.type(large)");
        /* make the API call */
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(), "/me", params, HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(
                            GraphResponse response) {
                        try {
                            // Any status other than HTTP 200 is reported as an auth error.
                            if(response.getConnection().getResponseCode()== HttpURLConnection.HTTP_OK){
                                try {
                                    String fbid = response.getJSONObject().getString("id");
                                    String name = response.getJSONObject().getString("name");
                                    String data = response.getJSONObject().getString("picture");//获取头像数据
                                    // The picture field is an object whose data member holds url;
                                    // getString returns it as text, which is parsed again. E.g.
                                    // {"data":{"url":U}} yields U, while a missing data member
                                    // throws a NullPointerException that the inner catch reports
                                    // through onAuthError.
                                    JSONObject pictureObject = new JSONObject(data);
                                    String picture = pictureObject.optJSONObject("data").optString("url");//获取头像url
                                    String token_for_business =response.getJSONObject().getString("token_for_business");
                                    // Seven entries: four come from the response and three from
                                    // the current token, whose permission set and expiry date are
                                    // stored in their toString forms.
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put(KEY_FBID,fbid);
                                    params.put(KEY_NAME,name);
                                    params.put(KEY_PICTURE,picture);
                                    params.put(KEY_BUSINESS_TOKEN,token_for_business);
                                    params.put(KEY_ACCESS_TOKEN,AccessToken.getCurrentAccessToken().getToken());
                                    params.put(KEY_PERMISSIONS,AccessToken.getCurrentAccessToken().getPermissions().toString());
                                    params.put(KEY_EXPIRES,AccessToken.getCurrentAccessToken().getExpires().toString());
                                    callback.onAuthSuccess(params);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    callback.onAuthError(e.getMessage());
                                }
                            } else {
                                callback.onAuthError("error:" + response.getError().getErrorMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onAuthError(e.getMessage());
                        }
                    }
                });
        request.executeAsync();
    }

    /**
     * onAuthCancel always receives null from this class; onAuthSuccess carries the map keyed by
     * the KEY_ constants.
     */
    public interface AuthCallback {
        void onAuthSuccess(Map<String, String> params);
        void onAuthCancel(Map<String, String> params);
        void onAuthError(String error);
    }

    /**
     * Requests up to 200 invitable friends. On failure it reports the Graph error message
     * instead.
     */
    public void loadFriendsFromFacebook(final FriendsLoadedCallback callback) {
        System.out.println("----------------loadFriendsFromFacebook------------------");
        String newGraphPath = "me/invitable_friends";
        Bundle params = new Bundle();
        params.putString("fields", "id,name,picture.type(large)");
        params.putInt("limit",200);
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(), newGraphPath, params, HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(
                            GraphResponse response) {
                        // A non-null body counts as success and is passed whole, so the caller
                        // extracts the friends list itself. Otherwise the Graph error message goes
                        // to onLoadedFailed.
                        JSONObject graphObject = response.getJSONObject();
                        if (graphObject != null) {
                            callback.onLoadedSucess(graphObject);
                        } else {
                            callback.onLoadedFailed(response.getError().getErrorMessage());
                        }
                    }

                });
        request.executeAsync();
    }

     public interface FriendsLoadedCallback {
         void onLoadedSucess(JSONObject friendsJSON);
         void onLoadedFailed(String msg);
    }

    /**
     * Sends a game request to the given friend tokens. The dialog's outcome arrives through the
     * shared CallbackManager, with the request id and recipient list on success.
     */
    public void inviteFacebookFriends(final Activity activity, String title, String message, List<String> invitableFriends, final FriendsInvitedCallback callback) {
        GameRequestDialog requestDialog = new GameRequestDialog(activity);
        requestDialog.registerCallback(getCallbackManager(),
                new FacebookCallback<GameRequestDialog.Result>() {
                    @Override
                    public void onSuccess(GameRequestDialog.Result result) {
                        String requestId = result.getRequestId();
                        List<String> to = result.getRequestRecipients();
                        callback.onInvitedSucess(requestId, to);
                    }

                    @Override
                    public void onCancel() {
                        callback.onInvitedCancel();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        callback.onInvitedError(error.getMessage());
                    }
                }
        );
        // Joins the tokens with commas: ["a","b"] becomes "a,b", and an empty list becomes an
        // empty string.
        StringBuilder builder = new StringBuilder();
        for (String token : invitableFriends) {
            builder.append(token).append(",");
        }
        // strip the trailing comma, if any
        String tokens = builder.length() > 0 ? builder.substring(0, builder.length() - 1) : "";
        GameRequestContent content = new GameRequestContent.Builder()
                .setTitle(title)
                .setMessage(message)
                .setTo(tokens)
                .build();
        requestDialog.show(content);
    }

    public interface FriendsInvitedCallback {
        void onInvitedSucess(String requestId, List<String> friendsToken);
        void onInvitedCancel();
        void onInvitedError(String error);
    }


    public void presentFacebookShareDialog(final Activity activity, String name, String contentUrl, String contentImgUrl, String contentDes, final ShareCallback callback) {
        // Registered on the shared CallbackManager, so the post id only arrives if activity
        // results are forwarded to it.
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                System.out.println("------------------onSuccess-------------------");
                callback.onShareSucess(result.getPostId());
            }

            @Override
            public void onCancel() {
                System.out.println("------------------onCancel-------------------");
                callback.onShareCancel();
            }

            @Override
            public void onError(FacebookException error) {
                System.out.println("------------------onError-------------------");
                callback.onShareError(error.getMessage());
            }
        });
        // The dialog is shown only when link sharing is possible. Otherwise the share is reported
        // as an error. The name, image and description arguments go unused.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(contentUrl))
                    .build();
            shareDialog.show(linkContent);
        } else {
            callback.onShareError("share dialog cannot be shown");
        }
    }

    public interface ShareCallback {
        void onShareSucess(String postId);
        void onShareCancel();
        void onShareError(String error);
    }


    public interface FriendsPresentedCallback {
        void onPresentSucess(String requestId, List<String> friendsToken);
        void onPresentCancel();
        void onPresentError(String error);
    }

    /**
     * Calls logOut only when a token is current; with no token it does nothing.
     */
    public void logoutByFB(){
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Same flow as loadFriendsFromFacebook, but reads me/friends with a limit of 400. On success
     * it also logs the whole response at error level before passing it on.
     */
    public void loadFriendsInGame(final FriendsLoadedCallback callback) {
        String newGraphPath = "me/friends";
        Bundle params = new Bundle();
        params.putString("fields", "id,name,picture.type(large)");
        params.putInt("limit",400);
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(), newGraphPath, params, HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(
                            GraphResponse response) {
                        JSONObject graphObject = response.getJSONObject();
                        if (graphObject != null) {
                            Log.e(TAG, "loadFriendsInGame graphObject.toString:" + graphObject.toString());
                            callback.onLoadedSucess(graphObject);
                        } else {
                            callback.onLoadedFailed(response.getError().getErrorMessage());
                        }
                    }

                });
        request.executeAsync();
    }

}
