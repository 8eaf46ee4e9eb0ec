package com.qualevel.gm99.crop.utils;

import android.content.Context;

import com.qualevel.gm99.crop.data.RequestModel;

import org.json.JSONObject;

public class DoRequestUtils {

    /** Posts the request's parameters to its address; the answer reaches the callback on the UI thread. */
    public static void doRequest(Context context, NetUtil.DataCallback<JSONObject> callback,
                                 RequestModel requestModel) {
        // Each call makes a new task, since an AsyncTask can be executed only once.
        new NetAsyncTask(context, callback).execute(requestModel);
    }
}
