package com.qualevel.gm99.crop.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.qualevel.gm99.crop.data.UserInformation;

/**
 * Reads the deep link the app was opened with, so the requests that follow carry it.
 */
public class IntentRequest {

	public IntentRequest(Activity activity) {
	}

	/**
	 * An intent without data leaves any deep link stored earlier in place.
	 */
	public void handleInboundIntent(Intent intent) {
		Uri data = intent.getData();
		if (data != null) {
			UserInformation.getInstance().setDeepLinkURL(data.toString());
		}
	}
}
