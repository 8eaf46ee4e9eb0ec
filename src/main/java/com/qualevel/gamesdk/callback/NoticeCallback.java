/*
 * Told when a presented notice view is shown and dismissed.
 */
package com.qualevel.gamesdk.callback;

public interface NoticeCallback {
    void onViewShow();

    void onViewDismiss();
}
