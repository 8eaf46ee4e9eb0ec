/*
 * Keeps one count of visible activities in a singleton and notifies listeners only on its edges:
 * IN_FOREGROUND when the count goes from zero to one, NOT_IN_FOREGROUND when it falls back to
 * zero. Each visible report needs a matching not-visible report, since the count is the only state
 * kept.
 */
package com.dranomex.android_sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the app's visible activities and tells its listeners when the app comes to the
 * foreground (the first one becomes visible) and when it leaves it (the last one stops).
 */
public class AppForegroundStateManager {
    private static AppForegroundStateManager instance;

    private final List<OnAppForegroundStateChangeListener> listeners = new ArrayList<OnAppForegroundStateChangeListener>();
    private int visibleActivities;

    private AppForegroundStateManager() {
    }

    public static synchronized AppForegroundStateManager getInstance() {
        if (instance == null) {
            instance = new AppForegroundStateManager();
        }
        return instance;
    }

    public void addListener(OnAppForegroundStateChangeListener listener) {
        listeners.add(listener);
    }

    public void onActivityVisible(Activity activity) {
        visibleActivities++;
        // Only the zero-to-one step notifies; a second visible activity changes nothing but the
        // count.
        if (visibleActivities == 1) {
            notifyListeners(AppForegroundState.IN_FOREGROUND);
        }
    }

    public void onActivityNotVisible(Activity activity) {
        visibleActivities--;
        if (visibleActivities == 0) {
            notifyListeners(AppForegroundState.NOT_IN_FOREGROUND);
        }
    }

    private void notifyListeners(AppForegroundState newState) {
        // Iterates a copy so a listener can add listeners while being notified without a
        // ConcurrentModificationException.
        for (OnAppForegroundStateChangeListener listener : new ArrayList<OnAppForegroundStateChangeListener>(listeners)) {
            listener.onAppForegroundStateChange(newState);
        }
    }

    public enum AppForegroundState {
        IN_FOREGROUND,
        NOT_IN_FOREGROUND
    }

    public interface OnAppForegroundStateChangeListener {
        void onAppForegroundStateChange(AppForegroundState newState);
    }
}
