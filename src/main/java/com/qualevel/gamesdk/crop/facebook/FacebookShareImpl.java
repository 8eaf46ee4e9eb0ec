/*
 * Runs one photo share per call. The constructor only stores the activity, the achievement bundle
 * and the image path. facebookShareWithImage decodes the file and fails at once when it has
 * nothing it can share. Otherwise it opens a ShareDialog whose result arrives later through a
 * FacebookCallback registered on FacebookWrapper's callback manager. The share callback held by
 * CallbackInstance must be set before the call, because it is used without a null check.
 */
package com.qualevel.gamesdk.crop.facebook;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.qualevel.gamesdk.callback.CallbackInstance;
import com.qualevel.gamesdk.callback.ShareCallback;
import com.qualevel.gamesdk.constant.StatusCode;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Shares the picture of an achievement (a local image file) on Facebook through the share dialog,
 * and tells the game through CallbackInstance's share callback: 1 with the "postId", or 0 with no
 * data when the file is no picture, the dialog can't share photos, or the share fails or is
 * cancelled.
 */
public class FacebookShareImpl {
    private static final String TAG = FacebookShareImpl.class.getSimpleName();

    private final Activity activity;
    /** The achievement the picture is for: achievementId, serverId, roleId, roleName, appId, ... */
    private final Bundle achievement;
    private final String localImagePath;

    public FacebookShareImpl(Activity activity, Bundle achievement, String localImagePath) {
        this.activity = activity;
        this.achievement = achievement;
        this.localImagePath = localImagePath;
    }

    public void facebookShareWithImage() {
        // Read once at the start, so the listener answering this share is the one registered at
        // that moment, even if another is set while the dialog is open.
        final ShareCallback shareCallback = CallbackInstance.getInstance().getShareCallback();
        Bitmap image = null;
        // A null path, a missing file or a directory leaves image null; decodeFile also yields
        // null for a file that is not a readable picture.
        if (localImagePath != null && new File(localImagePath).isFile()) {
            image = BitmapFactory.decodeFile(localImagePath);
        }
        if (image == null || !ShareDialog.canShow(SharePhotoContent.class)) {
            Log.d(TAG, "no picture to share at " + localImagePath);
            shareCallback.onResult(StatusCode.FAILED, null);
            return;
        }
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(new SharePhoto.Builder().setBitmap(image).build())
                .build();
        ShareDialog shareDialog = new ShareDialog(activity);
        // Facebook delivers the dialog's result to this callback only when the activity result is
        // handed to the same callback manager.
        shareDialog.registerCallback(FacebookWrapper.getInstance().getCallbackManager(),
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Log.d(TAG, "shared achievement " + achievement.getString("achievementId")
                                + " as post " + result.getPostId());
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("postId", result.getPostId());
                        shareCallback.onResult(StatusCode.SUCCESS, params);
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled share is reported as FAILED with no data, the same as an
                        // error, so the game cannot tell the two apart.
                        shareCallback.onResult(StatusCode.FAILED, null);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.d(TAG, "share failed: " + error.getMessage());
                        shareCallback.onResult(StatusCode.FAILED, null);
                    }
                });
        shareDialog.show(content);
    }
}
