/*
 * Robolectric tests for the queue rules: recorded events wait in the stored event list until a
 * fifth arrives, then move together into one batch in the connection list; a refused batch stays
 * queued until a later timed flush delivers it; and a close event follows the stop of the last
 * started activity. Each test starts from a fresh device through SnowballSDKTest.restartSnowball.
 */
package com.dranomex.android_sdk;

import android.app.Activity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.server.SnowballApi;
import standin.server.StubServer;

import static com.dranomex.android_sdk.SnowballSDKTest.awaitConnections;
import static com.dranomex.android_sdk.SnowballSDKTest.awaitRequest;
import static com.dranomex.android_sdk.SnowballSDKTest.awaitSaved;
import static com.dranomex.android_sdk.SnowballSDKTest.restartSnowball;
import static com.dranomex.android_sdk.SnowballSDKTest.stopSnowball;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules the Snowball jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SnowballRulesTest {

    SnowballSDK sdk;
    SharedPreferencesHelper prefs;

    @Before
    public void setUp() throws Exception {
        // The nanoTime suffix gives each test its own ANDROID_ID, so the server sees a new device.
        sdk = restartSnowball("rules-" + System.nanoTime());
        prefs = SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        // Reset here as well, so a failed assertion cannot leave the store down for later tests.
        SnowballApi.setEventStoreDown(false);
        stopSnowball();
    }

    @Test
    public void fiveEventsFlushAtOnceAsOneBatch() throws Exception {
        int saved = SnowballApi.savedEvents().size();
        // an empty connection list is valid JSON: a send with nothing queued sends nothing
        sdk.sendSession();
        for (int i = 1; i <= 4; i++) {
            sdk.recordEvent("e" + i);
        }
        // Four events stay in the stored list and no batch exists yet.
        assertEquals(4, new JSONArray(prefs.getEventList()).length());
        assertEquals(0, EventsQueue.getInstance(RuntimeEnvironment.getApplication()).getConnectionListSize());

        sdk.recordEvent("e5");
        // The fifth event empties the stored list; all five leave as one batch, the server ends
        // with saved + 5 events, e5 at index saved + 4, and the connection list drains to 0.
        assertEquals(0, new JSONArray(prefs.getEventList()).length());
        awaitSaved(saved + 5);
        assertEquals("e5", SnowballApi.savedEvents().get(saved + 4).getString("event_name"));
        awaitConnections(0);
    }

    @Test
    public void aBatchAnsweredOtherThan200StaysQueuedUntilAccepted() throws Exception {
        SnowballApi.setEventStoreDown(true);
        int saved = SnowballApi.savedEvents().size();
        int before = StubServer.get().requests().size();
        for (int i = 1; i <= 5; i++) {
            sdk.recordEvent("retry" + i);
        }
        // The test first waits for the request to reach the server, then sleeps briefly so the SDK
        // handles the answer; the refused batch is still the single entry.
        awaitRequest(before, "/api/app/event/save -> 200");
        Thread.sleep(200);
        assertEquals(1, EventsQueue.getInstance(RuntimeEnvironment.getApplication()).getConnectionListSize());

        // the 10 s flush sends it again
        SnowballApi.setEventStoreDown(false);
        awaitSaved(saved + 5);
        awaitConnections(0);
        // The retried batch keeps its order: retry1 is saved first.
        assertEquals("retry1", SnowballApi.savedEvents().get(saved).getString("event_name"));
    }

    @Test
    public void closeIsRecordedWhenTheLastVisibleActivityStops() throws Exception {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // Stopping one of two started activities records nothing, so the stored event list is
        // still null.
        first.pause().stop();
        assertNull(prefs.getEventList());

        second.pause().stop();
        second.restart().start().resume();
        JSONArray events = new JSONArray(prefs.getEventList());
        // Exactly one event is stored by then, and it is the close.
        assertEquals(1, events.length());
        assertEquals("close", events.getJSONObject(0).getString("event_name"));
    }
}
