/*
 * Told once the FAQ view presented by the SDK is dismissed.
 */
package com.qualevel.gamesdk.callback;

public interface FAQCallback {
    void onViewDismiss();
}
