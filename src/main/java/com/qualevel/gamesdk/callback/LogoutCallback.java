/*
 * Called with no data once an SDK logout has finished.
 */
package com.qualevel.gamesdk.callback;

public interface LogoutCallback {
    void onFinished();
}
