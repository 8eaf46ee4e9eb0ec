// Stand-in for the Facebook Android SDK's GameRequestDialog: sends a game request from the
// stand-in user to the recipients named in the content (invite tokens of invitable friends or ids
// of friends) and answers the registered callback with a new request id and the recipients' ids.
package com.facebook.share.widget;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.StandInFacebook;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameRequestDialog {

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = Collections.unmodifiableList(requestRecipients);
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }

    private CallbackManager callbackManager;
    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    /**
     * No dialog appears, unlike the SDK. Recipients come only from the content's "to". An empty
     * one answers onCancel instead of letting the user pick friends. An unknown entry or the
     * user's own id answers onError. Without a registered callback nothing happens at all.
     */
    public void show(GameRequestContent content) {
        final FacebookCallback<Result> target = callback;
        if (target == null || !(callbackManager instanceof CallbackManager.Impl)) {
            return;
        }
        final List<String> recipients = new ArrayList<String>();
        String unknown = null;
        if (!TextUtils.isEmpty(content.getTo())) {
            for (String to : content.getTo().split(",")) {
                StandInFacebook.Person person = StandInFacebook.personForInviteToken(to);
                if (person == null) {
                    person = StandInFacebook.person(to);
                }
                if (person == null || person == StandInFacebook.USER) {
                    unknown = to;
                    break;
                }
                if (!recipients.contains(person.id)) {
                    recipients.add(person.id);
                }
            }
        }
        final String badRecipient = unknown;
        ((CallbackManager.Impl) callbackManager).deliver(new Runnable() {
            @Override
            public void run() {
                if (badRecipient != null) {
                    target.onError(new FacebookException("Invalid recipient: " + badRecipient));
                } else if (recipients.isEmpty()) {
                    // Nobody was picked in the dialog.
                    target.onCancel();
                } else {
                    target.onSuccess(new Result(StandInFacebook.nextObjectId(), recipients));
                }
            }
        });
    }
}
