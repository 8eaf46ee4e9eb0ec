/*
 * Told when the presented user center view is shown and dismissed.
 */
package com.qualevel.gamesdk.callback;

public interface UserCenterCallback {
    void onViewShow();

    void onViewDismiss();
}
