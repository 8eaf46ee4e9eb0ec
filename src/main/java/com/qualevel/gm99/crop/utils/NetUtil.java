/*
 * Holds the callback contract that request answers arrive through, and a connectivity check:
 * hasNetwork asks the system connectivity service for the active network and reports whether it is
 * connected.
 */
package com.qualevel.gm99.crop.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

    /** Answer of a request: the parsed reply, or an error text to show. */
    public interface DataCallback<T> {
        void callbackSuccess(T data);

        void callbackError(String message);
    }

    public static boolean hasNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
