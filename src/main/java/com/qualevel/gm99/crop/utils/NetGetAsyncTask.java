/*
 * Runs one GET off the main thread. The RequestModel's map becomes a query string, the response
 * body is parsed as a JSON object, and the outcome goes to a DataCallback on the main thread.
 * Unlike NetAsyncTask there is no connectivity check, so doInBackground always sets flag 2 and
 * every failure arrives as a null response.
 */
package com.qualevel.gm99.crop.utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.github.kevinsawicki.http.HttpRequest;
import com.qualevel.gm99.crop.business.UjoyResponse;
import com.qualevel.gm99.crop.data.RequestModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class NetGetAsyncTask extends AsyncTask<RequestModel, Void, UjoyResponse> {
    private Context mContext;
    private NetUtil.DataCallback<JSONObject> mCallback;

    /**
     * With this constructor, context and callback stay null, so onPostExecute returns without
     * reporting anything.
     */
    public NetGetAsyncTask() {

    }

    public NetGetAsyncTask(Context context,
                           NetUtil.DataCallback<JSONObject> callback) {
        this.mContext = context;
        this.mCallback = callback;

    }

    @Override
    protected UjoyResponse doInBackground(RequestModel... params) {
        UjoyResponse response = null;
        if (params.length > 0) {
            response = new UjoyResponse();
            response.setFlag(2);
            response.setResponse(doGet(params[0]));
        }
        return response;
    }

    // 失败，返回null
    private JSONObject doGet(RequestModel rm) {
        // A non-200 status, an HttpRequestException or a non-JSON body leaves this null, and
        // onPostExecute reports that as a network error.
        JSONObject object = null;
        try {
            String url = parseMap2URLParams(rm.getRequestUrl(), rm.getParams());

            // 10000 ms, shorter than the 15000 ms used by the POST task.
            int timeoutConnection = 10000;
            HttpRequest request = HttpRequest.get(url)
                    .readTimeout(timeoutConnection)
                    .connectTimeout(timeoutConnection);
            request.connectTimeout(timeoutConnection);
            if (request.ok()) {
                String result = request.body();
                System.out.println("-------888----------" + result);
                try {
                    object = new JSONObject(result);
                } catch (Exception e) {
                    // 非JSON响应，按失败处理
                }

            } else {

                System.out.println("-------888----------" + request.code());
            }
        } catch (HttpRequest.HttpRequestException e) {
            System.out.println("-------HttpRequestException----------"
                    + e.getMessage());
            object = null;
        }
        return object;
    }

    @Override
    protected void onPostExecute(UjoyResponse result) {
        super.onPostExecute(result);
        if (mContext == null || mCallback == null) {
            return;
        }
        // result is null only when execute was given no RequestModel; that case is reported as an
        // error rather than dereferenced.
        if (result == null || 1 == result.getFlag()) {
            mCallback.callbackError(mContext.getString(ResourceMan
                    .getStringId(mContext, "network_error_notice")));
            return;
        }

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
    }

    private String parseMap2URLParams(String baseURL, HashMap<String, Object> params) {
        if (StringVerifyUtil.isEmpty(baseURL)) {
            return "";
        } else if (params == null) {
            return baseURL;
        } else {
            Set<String> keySet = params.keySet();
            Iterator<String> it = keySet.iterator();
            // The "?" is added even for an empty map. The final substring then removes it,
            // returning the base as it was; otherwise the substring removes the last "&".
            baseURL = baseURL + "?";

            String key = "";
            String value = "";

            while (it.hasNext()) {
                key = it.next();
                value = params.get(key) == null ? "" : params.get(key).toString();
                baseURL = baseURL + Uri.encode(key) + "="
                        + Uri.encode(value) + "&";
            }
            // 去掉末尾多余的 "?" 或 "&"
            baseURL = baseURL.substring(0, baseURL.length() - 1);
            return baseURL;

        }
    }
}
