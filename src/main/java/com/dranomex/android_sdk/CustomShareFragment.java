/*
 * Shows a share dialog whose text and deep link travel in the fragment arguments, the link in its
 * string form. Tapping the button asks SnowballSDK to create the deep link, and shortUrl pulls the
 * short link out of the server's JSON. The outcome is posted to the main thread, which either
 * toasts a failure or dismisses the dialog and opens the share chooser. Views and strings are
 * looked up by name at run time through resourceId, so the host app's resources must define them.
 */
package com.dranomex.android_sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dialog with the text to share and a share button. The button has Snowball create a deep link
 * for the DeeplinkObject and hands the text with that link to the system's share chooser.
 */
public class CustomShareFragment extends DialogFragment {
    private static final String ARG_TEXT = "text";
    private static final String ARG_DEEPLINK = "deeplink";

    public static CustomShareFragment newInstance(String text, DeeplinkObject deeplinkObj) {
        CustomShareFragment fragment = new CustomShareFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        // The link is kept as text because the arguments Bundle holds it as a string; share
        // rebuilds it with DeeplinkObject.getFromString. A null deeplinkObj fails here.
        args.putString(ARG_DEEPLINK, deeplinkObj.getStringValue());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        View view = inflater.inflate(resourceId(context, "layout", "snowball_share_dialog"), container, false);
        TextView textView = (TextView) view.findViewById(resourceId(context, "id", "snowball_share_text"));
        textView.setText(getArguments().getString(ARG_TEXT));
        view.findViewById(resourceId(context, "id", "snowball_share_button")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        return view;
    }

    private void share() {
        final Activity activity = getActivity();
        final String text = getArguments().getString(ARG_TEXT);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        DeeplinkObject deeplinkObj = DeeplinkObject.getFromString(getArguments().getString(ARG_DEEPLINK));

        SnowballSDK.getInstance(activity).createDeepLink(deeplinkObj, new SnowballSDK.OnServerResponseListener() {
            @Override
            public void onServerResponse(String error, String result) {
                // Null stands for every failure: a listener error, an answer without success, or
                // JSON lacking data.short_url.
                final String link = error == null ? shortUrl(result) : null;
                if (error != null) {
                    Log.e(SnowballSDK.BI_TAG, error);
                }
                // Posted to the main looper so the toast, dismiss and chooser run on the UI thread
                // whichever thread calls the listener.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the dialog stays open, so the button can be tapped again.
                        if (link == null) {
                            Toast.makeText(activity, resourceId(activity, "string", "snowball_share_failed"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        dismiss();
                        Intent send = new Intent(Intent.ACTION_SEND);
                        send.setType("text/plain");
                        // Text and link are joined by one space: `Try this` and `s/1` give `Try
                        // this s/1`.
                        send.putExtra(Intent.EXTRA_TEXT, text + " " + link);
                        activity.startActivity(Intent.createChooser(send,
                                activity.getString(resourceId(activity, "string", "snowball_share_chooser"))));
                    }
                });
            }
        });
    }

    /**
     * The short link from the deep link server's answer, or null when it made none.
     */
    private static String shortUrl(String result) {
        try {
            JSONObject answer = new JSONObject(result);
            // optBoolean gives false when success is missing, so such an answer counts as a
            // failure.
            if (!answer.optBoolean("success")) {
                Log.e(SnowballSDK.BI_TAG, answer.optString("message"));
                return null;
            }
            return answer.getJSONObject("data").getString("short_url");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * getIdentifier returns 0 when the app's package has no resource of that name and type.
     */
    private static int resourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
