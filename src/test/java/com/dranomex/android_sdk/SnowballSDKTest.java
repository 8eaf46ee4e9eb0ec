/*
 * Robolectric tests of the SDK's public calls against StubServer and the data SnowballApi serves,
 * plus static helpers that SnowballRulesTest imports. setUp calls restartSnowball, which clears
 * the SDK's singletons by reflection, writes a new ANDROID_ID and reruns the manifest
 * Application's onCreate, so every test sees a freshly set-up device. call turns a listener answer
 * into a plain string by blocking on a queue. The polling helpers awaitSaved, awaitConnections and
 * awaitRequest wait for background effects and fail through an assertion once their time runs out.
 * tearDown stops the executors so that no timer from one test sends during the next.
 */
package com.dranomex.android_sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.server.SnowballApi;
import standin.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Snowball for an integrator and its setup at process start. */
@RunWith(RobolectricTestRunner.class)
public class SnowballSDKTest {

    /**
     * Counts setUp calls across the class so device ids stay distinct.
     */
    private static int devices;
    SnowballSDK sdk;
    SharedPreferencesHelper prefs;

    @Before
    public void setUp() throws Exception {
        // The counter is incremented before use, so the first test's device id is device-1-
        // followed by the nanos.
        sdk = restartSnowball("device-" + (++devices) + "-" + System.nanoTime());
        prefs = SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        stopSnowball();
    }

    @Test
    public void processStartSetsSnowballUp() throws Exception {
        // The Application's onCreate stored the OS name and the ANDROID_ID that restartSnowball
        // had just written.
        assertEquals("Android", prefs.getOS());
        assertEquals(Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID), prefs.getAndroidId());
    }

    @Test
    public void sessionIsFirstInstallOnlyOnceThenLoginAndLogout() throws Exception {
        // The first session start on a new device reports is_first_install true; the login that
        // follows reports false and stores the account id in the preferences.
        JSONObject first = new JSONObject(call(new Call() {
            public void run(SnowballSDK.OnServerResponseListener l) { sdk.onStartSession(l); }
        }));
        assertTrue(first.getBoolean("success"));
        assertTrue(first.getBoolean("is_first_install"));
        JSONObject login = new JSONObject(call(new Call() {
            public void run(SnowballSDK.OnServerResponseListener l) { sdk.loginWithAccountId("player-7", l); }
        }));
        assertFalse(login.getBoolean("is_first_install"));
        assertEquals("player-7", prefs.getUserId());

        // The request count taken before the call lets awaitRequest look only at newer log lines;
        // the listener-less onStartSession shows up as start_simple.
        int before = StubServer.get().requests().size();
        sdk.onStartSession();
        awaitRequest(before, "/api/app/session/start_simple -> 200");

        // Logout clears the stored user id, and the queued logout event carries no account_id.
        sdk.handleLogout();
        assertNull(prefs.getUserId());
        JSONObject logout = new JSONArray(prefs.getEventList()).getJSONObject(0);
        assertEquals("logout", logout.getString("event_name"));
        assertFalse(logout.has("account_id"));
    }

    @Test
    public void eventsAndRevenueGoInOneBatchOnTheTimer() throws Exception {
        // Two events are fewer than a batch of five, so nothing is sent at once and the server
        // count is unchanged after half a second.
        int saved = SnowballApi.savedEvents().size();
        sdk.recordEvent("level_up");
        sdk.recordRevenue(1.99f, "USD");
        Thread.sleep(500);
        assertEquals(saved, SnowballApi.savedEvents().size());

        // awaitSaved allows 15 s, past the 10 s timed flush, which sends both events in record
        // order.
        awaitSaved(saved + 2);
        List<JSONObject> events = SnowballApi.savedEvents();
        assertEquals("level_up", events.get(saved).getString("event_name"));
        assertEquals("snowball_revenue", events.get(saved + 1).getString("event_name"));
        // The revenue event is named snowball_revenue and keeps the amount under payload.revenue,
        // keyed by currency; every event carries the stored ANDROID_ID as device_id.
        assertEquals(1.99, events.get(saved + 1).getJSONObject("payload").getJSONObject("revenue").getDouble("USD"), 0);
        assertEquals(prefs.getAndroidId(), events.get(saved).getString("device_id"));
        awaitConnections(0);
    }

    @Test
    public void deepLinkCreatedThenCapturedGivesFirstInstallRewards() throws Exception {
        // defineReward registers a reward key, its type, an item key and a display name on the
        // server, so links and lookups can name it.
        SnowballApi.defineReward("gems100", "welcome", "gem_100", "100 Gems");
        final DeeplinkObject link = new DeeplinkObject();
        link.setTitle("Invite: level=10");
        link.setChannel("facebook");
        link.setCampaign("spring");
        link.setRewards(new JSONArray().put("gems100"));
        // The created link comes back under data with its title, short_url and click_id.
        JSONObject created = new JSONObject(call(new Call() {
            public void run(SnowballSDK.OnServerResponseListener l) { sdk.createDeepLink(link, l); }
        })).getJSONObject("data");
        assertEquals("Invite: level=10", created.getString("title"));
        String shortUrl = created.getString("short_url");
        assertTrue(shortUrl, shortUrl.startsWith("https://go.rewardlinks.example/"));

        // a new device opens the app from the link
        sdk = restartSnowball("clicked-" + System.nanoTime());
        // The click_id travels as a query parameter of the short URL; getDeeplinkData reads it
        // from the activity's launch intent and stores it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shortUrl + "?click_id=" + created.getString("click_id")));
        Activity activity = Robolectric.buildActivity(Activity.class, intent).setup().get();
        sdk.getDeeplinkData(activity);
        assertEquals(created.getString("click_id"), prefs.getClickId());
        // The clicked device's first session returns the link's rewards and uses up the stored
        // click id, which is null afterwards.
        JSONObject session = new JSONObject(call(new Call() {
            public void run(SnowballSDK.OnServerResponseListener l) { sdk.onStartSession(l); }
        }));
        assertTrue(session.getBoolean("is_first_install"));
        assertEquals("gems100", session.getJSONArray("rewards").getString(0));
        assertNull(prefs.getClickId());
    }

    @Test
    public void rewardsByKeysTypeAllAndRequests() throws Exception {
        // Two rewards of different types let the lookups by key, by type and for all be told
        // apart.
        SnowballApi.defineReward("gems100", "welcome", "gem_100", "100 Gems");
        SnowballApi.defineReward("coins5", "daily", "coin_5", "5 Coins");
        JSONObject byKey = new JSONObject(call(new Call() {
            public void run(SnowballSDK.OnServerResponseListener l) {
                sdk.getRewardWithRewardKeys(new ArrayList<String>(Arrays.asList("coins5")), l);
            }
        }));
        // A reward holds its key and acting_items, each of which wraps a virtual_item with its own
        // key and display_name.
        JSONObject reward = byKey.getJSONArray("data").getJSONObject(0);
        assertEquals("coins5", reward.getString("key"));
        JSONObject item = reward.getJSONArray("acting_items").getJSONObject(0).getJSONObject("virtual_item");
        assertEquals("coin_5", item.getString("key"));
        assertEquals("5 Coins", item.getString("display_name"));

        JSONArray daily = new JSONObject(call(new Call() {
            public void run(SnowballSDK.OnServerResponseListener l) { sdk.getRewardsWithType("daily", l); }
        })).getJSONArray("data");
        for (int i = 0; i < daily.length(); i++) {
            assertEquals("daily", daily.getJSONObject(i).getString("type"));
        }
        String all = call(new Call() {
            public void run(SnowballSDK.OnServerResponseListener l) { sdk.getAllRewards(l); }
        });
        // The full list is checked as raw text for both quoted keys.
        assertTrue(all.contains("\"gems100\"") && all.contains("\"coins5\""));

        JSONObject requested = new JSONObject(call(new Call() {
            public void run(SnowballSDK.OnServerResponseListener l) { sdk.requestRewardWithRewardKey("gems100", l); }
        })).getJSONObject("data");
        // Requesting leaves a reward unclaimed, while requesting and claiming in one call marks it
        // claimed; an unknown key comes back as a result with success false and a message naming
        // the key, not as an error.
        assertEquals("unclaimed", requested.getString("status"));
        JSONObject claimed = new JSONObject(call(new Call() {
            public void run(SnowballSDK.OnServerResponseListener l) { sdk.requestAndClaimRewardRewardKey("gems100", l); }
        })).getJSONObject("data");
        assertEquals("claimed", claimed.getString("status"));
        JSONObject unknown = new JSONObject(call(new Call() {
            public void run(SnowballSDK.OnServerResponseListener l) { sdk.requestRewardWithRewardKey("nosuchkey", l); }
        }));
        assertFalse(unknown.getBoolean("success"));
        assertEquals("unknown reward key: nosuchkey", unknown.getString("message"));
    }

    @Test
    public void lockedRewardsListAndClaimEachOnce() throws Exception {
        SnowballApi.defineReward("gems100", "welcome", "gem_100", "100 Gems");
        // A fresh account id per run keeps earlier locked rewards out of the counts; the null
        // listener means the login answer is not waited for.
        sdk.loginWithAccountId("locked-" + System.nanoTime(), null);
        final int[] ids = new int[3];
        // Three requests for the same key create three locked rewards, each with its own id.
        for (int i = 0; i < 3; i++) {
            ids[i] = new JSONObject(call(new Call() {
                public void run(SnowballSDK.OnServerResponseListener l) { sdk.requestRewardWithRewardKey("gems100", l); }
            })).getJSONObject("data").getInt("id");
        }
        assertEquals(3, lockedCount(false));

        assertTrue(new JSONObject(call(new Call() {
            public void run(SnowballSDK.OnServerResponseListener l) { sdk.claimLockedRewardWithId(ids[0], l); }
        })).getBoolean("success"));
        // Claiming the same id again fails, which leaves two of three unclaimed.
        JSONObject again = new JSONObject(call(new Call() {
            public void run(SnowballSDK.OnServerResponseListener l) { sdk.claimLockedRewardWithId(ids[0], l); }
        }));
        assertFalse(again.getBoolean("success"));
        assertEquals(2, lockedCount(true));

        // A batch claim of one id returns one entry and claim-all takes the last one, so none
        // stays unclaimed while all three still show under the key.
        assertEquals(1, new JSONObject(call(new Call() {
            public void run(SnowballSDK.OnServerResponseListener l) {
                sdk.claimLockedRewardBatchWithIds(new ArrayList<Integer>(Arrays.asList(ids[1])), l);
            }
        })).getJSONArray("data").length());
        assertEquals(1, new JSONObject(call(new Call() {
            public void run(SnowballSDK.OnServerResponseListener l) { sdk.claimAllLockedReward(l); }
        })).getJSONArray("data").length());
        assertEquals(0, lockedCount(true));
        assertEquals(3, new JSONObject(call(new Call() {
            public void run(SnowballSDK.OnServerResponseListener l) { sdk.getLockedRewardWithRewardKey("gems100", l); }
        })).getJSONArray("data").length());
    }

    @Test
    public void customShareHandsTheNewShortLinkToTheChooser() throws Exception {
        // Idling the main looper after doCustomShare lets the share dialog show before
        // ShadowDialog is asked for it.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DeeplinkObject link = new DeeplinkObject();
        link.setTitle("Come and play");
        sdk.doCustomShare(activity, "Come and play", link);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Views are looked up by resource name through id, since their ids belong to the app
        // package.
        TextView text = (TextView) dialog.findViewById(id("snowball_share_text"));
        assertEquals("Come and play", text.getText().toString());

        // The click creates the short link over the network, so the loop keeps idling the main
        // looper every 20 ms, for up to 10 s, until an activity start appears.
        dialog.findViewById(id("snowball_share_button")).performClick();
        Intent chooser = null;
        for (long end = System.currentTimeMillis() + 10000; chooser == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(chooser);
        // The chooser wraps an ACTION_SEND intent whose text is the share text, a space and the
        // new short link; the dialog is already dismissed by then.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches("Come and play https://go\\.rewardlinks\\.example/\\S+"));
        assertFalse(dialog.isShowing());
    }

    /**
     * Counts the data entries of either all locked rewards or only the unclaimed ones.
     */
    private int lockedCount(boolean unclaimedOnly) throws Exception {
        Call call = unclaimedOnly ? new Call() {
            public void run(SnowballSDK.OnServerResponseListener l) { sdk.getUnclaimedLockedRewards(l); }
        } : new Call() {
            public void run(SnowballSDK.OnServerResponseListener l) { sdk.getAllLockedRewards(l); }
        };
        return new JSONObject(call(call)).getJSONArray("data").length();
    }

    /**
     * Resolves a view id by name in the test application's package; getIdentifier gives 0 when
     * there is no such id.
     */
    private static int id(String name) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    // ---- shared with SnowballRulesTest ----

    interface Call {
        /**
         * Wraps one SDK call so that call can hand it the listener.
         */
        void run(SnowballSDK.OnServerResponseListener listener);
    }

    /** Makes the call and returns the server's answer as the listener receives it. */
    static String call(Call call) throws Exception {
        // The blocking queue lets the test thread wait for an answer the listener may deliver on
        // another thread.
        final LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<String>();
        call.run(new SnowballSDK.OnServerResponseListener() {
            @Override
            public void onServerResponse(String error, String result) {
                // Errors and results share one string: an error gets the prefix "error ", which
                // makes a later JSONObject parse of it throw.
                answers.add(error != null ? "error " + error : result);
            }
        });
        // Waits at most 20 s, and no answer fails with "no answer"; any later answers stay in the
        // discarded queue.
        String answer = answers.poll(20, TimeUnit.SECONDS);
        assertNotNull("no answer", answer);
        return answer;
    }

    /**
     * A new process start for Snowball on the given device: the singletons a previous test left are stopped, then
     * the manifest's Application starts again, which sets Snowball up.
     */
    static SnowballSDK restartSnowball(String deviceId) throws Exception {
        StubServer.start();
        // Clearing the previous SDK first makes getInstance after onCreate return the newly set-up
        // instance rather than the old singleton.
        stopSnowball();
        Application app = RuntimeEnvironment.getApplication();
        // The ANDROID_ID must be written before onCreate, which reads and stores it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        app.onCreate();
        return SnowballSDK.getInstance(app);
    }

    static void stopSnowball() throws Exception {
        // dranomexMain holds the static SDK instance; it is null when none was set up or it has
        // already been stopped.
        Object sdk = field(SnowballSDK.class, "dranomexMain").get(null);
        if (sdk != null) {
            ((ExecutorService) field(SnowballSDK.class, "executorService").get(sdk)).shutdownNow();
            ExecutorService timer = (ExecutorService) field(SnowballSDK.class, "scheduledExecutorService").get(sdk);
            if (timer != null) {
                timer.shutdownNow();
            }
        }
        // The SDK, preferences helper, both queues and the foreground state manager are reset to
        // null, so the next start builds them anew.
        field(SnowballSDK.class, "dranomexMain").set(null, null);
        field(SharedPreferencesHelper.class, "sharedPreferencesHelper").set(null, null);
        field(EventQueue.class, "eventQueue").set(null, null);
        field(EventsQueue.class, "eventsQueue").set(null, null);
        field(AppForegroundStateManager.class, "instance").set(null, null);
    }

    /** Waits (past the first 10 s flush after the process start) until the server has saved that many events. */
    static void awaitSaved(int count) throws Exception {
        // Polls every 20 ms for up to 15 s; a count above the target also ends the loop, and the
        // assertEquals that follows then fails on it.
        for (long end = System.currentTimeMillis() + 15000; SnowballApi.savedEvents().size() < count
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals(count, SnowballApi.savedEvents().size());
    }

    /** Waits until the connection list holds that many batches (the send's answer has been handled). */
    static void awaitConnections(int count) throws Exception {
        // Unlike awaitSaved, this waits for an exact size, so it serves both "batch still queued"
        // (1) and "all sent" (0).
        EventsQueue queue = EventsQueue.getInstance(RuntimeEnvironment.getApplication());
        for (long end = System.currentTimeMillis() + 10000; queue.getConnectionListSize() != count
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals(count, queue.getConnectionListSize());
    }

    /** Waits until a request logged after the first `from` ends with the given text. */
    static void awaitRequest(int from, String ending) throws Exception {
        // The sleep sits in the loop's update step, so the log is checked first and then every 20
        // ms for up to 10 s; only lines after index from are searched, so an older match cannot
        // end the wait.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            List<String> log = StubServer.get().requests();
            for (String line : log.subList(from, log.size())) {
                if (line.endsWith(ending)) {
                    return;
                }
            }
        }
        // Reached only when the time runs out without a match.
        throw new AssertionError("no request ending " + ending);
    }

    /**
     * Finds a declared, possibly private field and makes it accessible; callers pass null as the
     * target to use it as a static field.
     */
    static Field field(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
