// Stand-in for the Facebook Android SDK's ShareDialog: posts a link or photos to the stand-in
// user's timeline and answers the registered callback with the new post's id.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.StandInFacebook;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {

    private CallbackManager callbackManager;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class || contentType == SharePhotoContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        String scheme = content.getContentUrl() == null ? null : content.getContentUrl().getScheme();
        post("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) ? null
                : "Only web links can be shared: " + content.getContentUrl());
    }

    public void show(SharePhotoContent content) {
        String problem = content.getPhotos().isEmpty() ? "There is no photo to share" : null;
        for (SharePhoto photo : content.getPhotos()) {
            if (photo.getBitmap() == null) {
                problem = "A photo has no picture";
            }
        }
        post(problem);
    }

    /**
     * No dialog is shown, so the user can never cancel. Valid content is posted at once, and
     * onSuccess gets the user id, an underscore and a new object id.
     */
    private void post(final String problem) {
        final FacebookCallback<Sharer.Result> target = callback;
        if (target == null || !(callbackManager instanceof CallbackManager.Impl)) {
            return;
        }
        ((CallbackManager.Impl) callbackManager).deliver(new Runnable() {
            @Override
            public void run() {
                if (problem != null) {
                    target.onError(new FacebookException(problem));
                } else {
                    target.onSuccess(new Sharer.Result(StandInFacebook.USER.id + "_" + StandInFacebook.nextObjectId()));
                }
            }
        });
    }
}
