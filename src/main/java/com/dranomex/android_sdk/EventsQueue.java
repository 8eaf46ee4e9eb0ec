package com.dranomex.android_sdk;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The batches waiting for the server, oldest first, kept in the preferences
 * (connection_list_key) as JSON array text. Each element is one batch's text, which is the body
 * SnowballSDK posts. The stored text is always a valid array, empty when nothing waits.
 */
public class EventsQueue {
    private static EventsQueue eventsQueue;
    private SharedPreferencesHelper sharedPreferencesHelper;

    private EventsQueue(Context context) {
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(context);
        // Seeds "[]" so later reads find an array instead of null.
        if (sharedPreferencesHelper.getConnectionList() == null) {
            sharedPreferencesHelper.setConnectionList(new JSONArray().toString());
        }
    }

    public static synchronized EventsQueue getInstance(Context context) {
        if (eventsQueue == null) {
            eventsQueue = new EventsQueue(context);
        }
        return eventsQueue;
    }

    public synchronized void addConnection(String batch) {
        JSONArray connections = readConnectionList();
        // Each batch is stored as a string element, not a nested array, so its text comes back
        // exactly as posted.
        connections.put(batch);
        sharedPreferencesHelper.setConnectionList(connections.toString());
    }

    /**
     * Drops the oldest batch, the one SnowballSDK has just had accepted.
     */
    public synchronized void removeConnection() {
        JSONArray connections = readConnectionList();
        // An empty queue is left as is, though the list is still rewritten.
        if (connections.length() > 0) {
            connections.remove(0);
        }
        sharedPreferencesHelper.setConnectionList(connections.toString());
    }

    public synchronized int getConnectionListSize() {
        return readConnectionList().length();
    }

    private JSONArray readConnectionList() {
        try {
            // Unparsable stored text reads as empty, so the next write replaces it and the batches
            // it held are gone.
            return new JSONArray(sharedPreferencesHelper.getConnectionList());
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }
}
