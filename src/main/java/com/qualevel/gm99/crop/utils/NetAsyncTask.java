/*
 * Runs one form POST off the main thread and reports either the parsed JSON object or a localized
 * network-error message to a DataCallback on the main thread. doInBackground sets flag 1 on the
 * UjoyResponse when NetUtil.hasNetwork finds no connection and flag 2 after a request attempt.
 * onPostExecute turns flag 1, or flag 2 with a null body, into callbackError, and a parsed body
 * into callbackSuccess.
 */
package com.qualevel.gm99.crop.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.github.kevinsawicki.http.HttpRequest;
import com.qualevel.gm99.crop.business.UjoyResponse;
import com.qualevel.gm99.crop.data.RequestModel;

import org.json.JSONException;
import org.json.JSONObject;

public class NetAsyncTask extends AsyncTask<RequestModel, Void, UjoyResponse> {
	private Context mContext;
	private NetUtil.DataCallback<JSONObject> mCallback;

	public NetAsyncTask(Context context, NetUtil.DataCallback<JSONObject> callback) {
		this.mContext = context;
		this.mCallback = callback;

	}

	@Override
	protected UjoyResponse doInBackground(RequestModel... params) {
		UjoyResponse response = null;
		if (params.length > 0) {
			response = new UjoyResponse();
			if (NetUtil.hasNetwork(mContext)) {
				response.setFlag(2);
				response.setResponse(doPost(params[0]));
			} else {
				// 网络异常，错误提示
				response.setFlag(1);
				response.setResponse(null);
			}
		}
		return response;
	}

	// 失败，返回null
	private JSONObject doPost(RequestModel rm) {
		// Null params or an empty URL skip the request and yield null. A non-200 status, a
		// transport failure or a body that is not a JSON object also yields null.
		JSONObject object = null;
		try {

			if (rm.getParams() != null
					&& !TextUtils.isEmpty(rm.getRequestUrl())) {

				// The same 15000 ms limit applies to both connecting and reading.
				int timeoutConnection = 15000;
				HttpRequest request = HttpRequest.post(rm.getRequestUrl())
						.readTimeout(timeoutConnection)
						.connectTimeout(timeoutConnection).form(rm.getParams());
				// ok() is true only for status 200.
				if (request.ok()) {
					String result = request.body();
					object = new JSONObject(result);
				} else {

					System.out.println("-------888----------" + request.code());
				}
			}
		} catch (HttpRequest.HttpRequestException e) {
			System.out.println("-------HttpRequestException----------"
					+ e.getMessage());
		} catch (JSONException e) {
			System.out.println("-------JSONException----------" + e.getMessage());
		}
		return object;
	}

	@Override
	protected void onPostExecute(UjoyResponse result) {
		super.onPostExecute(result);
		if (2 == result.getFlag()) {
			if (result.getResponse() == null) {
				if (mCallback != null) {
					mCallback.callbackError(mContext.getString(ResourceMan
							.getStringId(mContext, "network_error_notice")));
				}
			} else {
				if (mCallback != null) {
					mCallback.callbackSuccess(result.getResponse());
				}
			}
		}

		if (1 == result.getFlag() && mCallback != null) {
			mCallback.callbackError(mContext.getString(ResourceMan
					.getStringId(mContext, "network_error_notice")));
		}
	}
}
