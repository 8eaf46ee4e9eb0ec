/*
 * Robolectric tests that launch the game's AppActivity through the console Host driver and check
 * that each job, started by the game's launch or by its user-system calls, reaches the SDK and the
 * StubServer. Each test begins with start, which finishes the running activities, clears two SDK
 * singletons by reflection and records how long the server's request log is, so that requested
 * only sees traffic from the newest launch. Preferences, the AppsFlyerLib call list and the server
 * log are not reset, so they carry over between starts. drain, until and nextIntent wait for
 * background and main-thread work by polling with Host.settle or the main looper. The static
 * helpers are also used by GameRulesTest.
 */
package com.gm99.jyqz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ad.sdk.util.DeviceUUIDFactory;
import com.appsflyer.AppsFlyerLib;
import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.qualevel.gamesdk.callback.LoginCallback;
import com.qualevel.gamesdk.callback.NoticeCallback;
import com.qualevel.gm99.crop.activity.SDKLoginActivity;
import com.qualevel.gm99.crop.activity.WebViewActivity;
import com.qualevel.gm99.crop.data.UserInformation;
import com.qualevel.gm99.crop.framework.AtlasGameSDK;
import com.qualevel.gm99.crop.utils.ApplicationPrefUtils;
import com.qualevel.gm99.crop.utils.WebViewUtils;
import com.veltevio.jni.usersystem.UserSystemCallback;
import com.veltevio.jni.usersystem.implement.AtlasSDKHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import console.Host;
import standin.server.GameApi;
import standin.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game's jobs, each from the game's start or its user system, through the SDK to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

    @Test
    public void gameStartInitialisesTheSdkAndHandsItTheLifecycle() throws Exception {
        // The privacy setting is switched on for this test only, and the finally block sets it
        // back to off whether or not the assertions pass.
        StubServer.get().applySetting("privacy", new String[]{"on"});
        try {
            AppActivity game = start(null);
            // The message is matched as a substring of any log line under that tag, so its exact
            // spacing must match what the app logs.
            assertTrue(logged("usersystem initAtlasSDK", "com.gm99.jyqz  :23  :101 :gm99 :android"));
            // requested searches only the requests logged since start recorded requestsBefore, so
            // these two calls come from this launch.
            assertTrue(requested("/game_version") && requested("/sdk_config"));
            assertTrue(ApplicationPrefUtils.getZAStatus(game));
            assertEquals("googlePlay", AtlasGameSDK.PUBLISHPLATFORM);
            // After launch the game activity is the Cocos2dx context and the application's
            // mActivity, and sharedApplication returns the same application object.
            assertEquals(game, Cocos2dxActivity.getContext());
            assertEquals(game, ((GameApplication) game.getApplication()).mActivity);
            assertEquals(game.getApplication(), GameApplication.sharedApplication());
            // onStart reached the SDK: the Snowball session 5 s later
            assertTrue(requested("api.rewardlinks.example/api/app/session/start"));
            // start does not reset preferences, so the first-start flag set by the first launch is
            // already cleared when the second start(null) reads it.
            assertTrue(ApplicationPrefUtils.getFirstStartFlag(game));
            start(null);
            assertFalse(ApplicationPrefUtils.getFirstStartFlag(game));
        } finally {
            StubServer.get().applySetting("privacy", new String[]{"off"});
        }
    }

    @Test
    public void loginFromTheGameShowsTheScreenAndTellsTheGame() throws Exception {
        AppActivity game = start(null);
        // The user system's login runs on the main looper, and settle lets the login activity come
        // to the top.
        game.getUserSystem().login();
        Host.get().settle();
        assertTrue(Host.get().top() instanceof SDKLoginActivity);
        Host.get().tap("ivDirect");
        // start cleared the callback's calls, so the first entry is this login's result; until
        // polls because that result arrives asynchronously.
        until(() -> !UserSystemCallback.getInstance().calls.isEmpty());
        assertTrue(UserSystemCallback.getInstance().calls.get(0).startsWith(
                "kActionLogin kStatusSuccess {'sdk_uid':'" + UserInformation.getInstance().getUserId() + "'"));
        // After a successful login the login screen closes and the game returns to the top.
        until(() -> Host.get().top() == game);
    }

    @Test
    public void reportServerShowsTheWaitingRewardAndATapClaimsIt() throws Exception {
        AppActivity game = start(null);
        guestLogin(game);
        // The nanoTime suffix makes the reward key different on every run.
        String item = "gem_" + System.nanoTime();
        // The reward preferences and the cached image are both staged before the role report,
        // because GameRulesTest shows that the dialog needs both the status flag and the image.
        ApplicationPrefUtils.setItemKey(game, "welcome100");
        ApplicationPrefUtils.setRewardKey(game, item);
        ApplicationPrefUtils.setRewardName(game, "100 Gems");
        cacheRewardImage(game);
        ApplicationPrefUtils.setRewardStatus(game, true);

        // Code 100002 reports the role, and the zoneid 3 in this JSON is the server the stub
        // should record as selected for this user.
        game.getUserSystem().extraAPI(100002, "{\"zoneid\":3,\"roleid\":\"r1\",\"rolename\":\"Hero\"}");
        // drain lets the report's queued background requests finish before the server stub is
        // polled.
        drain();
        until(() -> "3".equals(GameApi.selectedServer(UserInformation.getInstance().getUserId())));
        ImageView reward = (ImageView) Host.get().find("sdk_reward_image");
        assertTrue(reward.getDrawable() instanceof BitmapDrawable);
        // Tapping the reward image clears the status flag and sends the claim request, both
        // checked by polling.
        Host.get().tap("sdk_reward_image");
        until(() -> !ApplicationPrefUtils.getRewardStatus(game));
        until(() -> requested("/reward/request_and_claim"));
        assertTrue(requested("mabpassportsdk.publisher.example/snowball_reward"));
        // The toast combines the reward name with the role id and zone id from the report.
        assertEquals("100 Gems sent to role r1 on server 3", ShadowToast.getTextOfLatestToast());

        // A second report after the claim finds the status flag false, so no reward image is
        // shown.
        game.getUserSystem().extraAPI(100002, "{\"zoneid\":3,\"roleid\":\"r1\",\"rolename\":\"Hero\"}");
        Host.get().settle();
        assertNull(shown("sdk_reward_image"));
    }

    @Test
    public void roleLevelGoesToAppsFlyerOnlyWhenNumeric() throws Exception {
        AppActivity game = start(null);
        // The AppsFlyerLib used here records each call as a string in calls, which is read by its
        // last index.
        List<String> calls = AppsFlyerLib.getInstance().calls;
        game.getUserSystem().extraAPI(100003, "{\"rolelevel\":12}");
        assertEquals("trackEvent af_level_achieved {af_level=12}", calls.get(calls.size() - 1));
        int before = calls.size();
        // A non-numeric rolelevel adds no call, so the list size stays what it was before.
        game.getUserSystem().extraAPI(100003, "{\"rolelevel\":\"twelve\"}");
        assertEquals(before, calls.size());
    }

    @Test
    public void chatOpensTheSignedChatAddressInTheBrowser() throws Exception {
        AppActivity game = start(null);
        guestLogin(game);
        // Code 200003 opens chat; nextIntent catches the browser intent before the Host driver
        // handles it.
        game.getUserSystem().extraAPI(200003, "{}");
        Intent intent = nextIntent();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The address carries the logged-in user's login account and a token.
        assertTrue(intent.getDataString().contains("loginName=" + UserInformation.getInstance().getLOGIN_ACCOUNT()));
        assertTrue(intent.getDataString().contains("token="));
    }

    @Test
    public void userCenterShowsOnlyWhenLoggedInWithShowAndDismiss() throws Exception {
        AppActivity game = start(null);
        // Code 200004 before any login only shows a toast, and the game stays on top.
        game.getUserSystem().extraAPI(200004, "{}");
        Host.get().settle();
        assertEquals("請先登錄", ShadowToast.getTextOfLatestToast());
        assertEquals(game, Host.get().top());

        guestLogin(game);
        game.getUserSystem().extraAPI(200004, "{}");
        Host.get().settle();
        assertTrue(Host.get().top() instanceof WebViewActivity);
        // The user center's show and dismiss events are checked through log lines under this tag;
        // dismiss is logged only after back closes the web view.
        assertTrue(logged("Flamingo US Error", "userCenter: onViewShow"));
        assertFalse(logged("Flamingo US Error", "userCenter: onViewDismiss"));
        Host.get().back();
        assertTrue(logged("Flamingo US Error", "userCenter: onViewDismiss"));
    }

    @Test
    public void helpPagesOpenTheTypeAskedFor() throws Exception {
        AppActivity game = start(null);
        guestLogin(game);
        game.getUserSystem().extraAPI(200004, "{}");
        Host.get().settle();
        // Robolectric's WebView shadow returns the object registered under sdkCtrl, and its method
        // is then called by reflection, as page script would call it.
        Object bridge = shadowOf((WebView) Host.get().find("webview_content")).getJavascriptInterface("sdkCtrl");
        Method faq = bridge.getClass().getMethod("openFaqInBrowser");
        // setAccessible lets reflection call the method even when the bridge's class is not
        // public.
        faq.setAccessible(true);
        faq.invoke(bridge);
        // The address is decoded so that the query parts can be compared as plain text.
        String page = Uri.decode(nextIntent().getDataString());
        assertTrue(page, page.contains("/toService.do?") && page.contains("includeName=FAQ"));
        // The CHATVIP address is built directly, with an empty parameter map.
        String vipChat = Uri.decode(WebViewUtils.URLWrapperUtils(game, WebViewUtils.WebType.CHATVIP, new HashMap<String, String>()));
        assertTrue(vipChat, vipChat.contains("domain=4"));
    }

    @Test
    public void noticeViewTellsShowAndDismiss() throws Exception {
        AppActivity game = start(null);
        final List<String> events = new ArrayList<String>();
        AtlasSDKHelper.getInstance().getAtlasSDK().sqSDKPresentNoticeView(game, new NoticeCallback() {
            public void onViewShow() {
                events.add("show");
            }

            public void onViewDismiss() {
                events.add("dismiss");
            }
        });
        // Settling lets the notice view appear, which fires onViewShow once; tapping btnCancel
        // then adds the dismiss event.
        Host.get().settle();
        assertEquals("[show]", events.toString());
        Host.get().tap("btnCancel");
        assertEquals("[show, dismiss]", events.toString());
    }

    @Test
    public void updateDownloadsThePackageAndHandsItToTheInstaller() throws Exception {
        AppActivity game = start(null);
        // update downloads the package and starts the installer intent, whose data points at the
        // saved file.
        game.getUserSystem().update(GameApi.DOWNLOAD_URL);
        Intent intent = nextIntent();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        File apk = new File(intent.getData().getPath());
        // The package is saved as jyqz.apk in the app's files directory and must not be empty.
        assertEquals(new File(game.getFilesDir(), "jyqz.apk"), apk);
        assertTrue(apk.length() > 0);

        // The server stub does not serve this address, so the download fails with a toast and no
        // activity is started.
        game.getUserSystem().update("https://download.publisher.example/none.apk");
        until(() -> "更新包下載失敗".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void adTrackingStartsWithTheDeviceIdAndTheLaunchLink() throws Exception {
        // The link is placed in the launch intent's data, as it would be when a link opens the
        // app.
        Uri link = Uri.parse("https://go.rewardlinks.example/abc123");
        AppActivity game = start(new Intent(Intent.ACTION_VIEW, link));
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        assertTrue(appsFlyer.calls.contains("startTracking YOUR_APPSFLYER_DEV_KEY"));
        // AppsFlyer's customer user id must equal the UUID that a new DeviceUUIDFactory computes
        // for the same context.
        assertEquals(new DeviceUUIDFactory(game).getDeviceUUID().toString(), appsFlyer.customerUserId);
        assertTrue(AdWordsAutomatedUsageReporter.enabledAppIds.contains("YOUR_ADWORDS_APP_ID"));
        // The same launch link goes to the AdWords conversion reporter as a referrer and to
        // UserInformation as the deep-link address.
        assertTrue(AdWordsConversionReporter.referrers.contains(link));
        assertEquals(link.toString(), UserInformation.getInstance().getDeepLinkURL());
    }

    // ---- shared with GameRulesTest ----

    /** How many requests the server stand-in had logged when the game last started. */
    private static int requestsBefore;

    /** A new start of the game's process: the SDK's singletons forgotten, the game's activity launched. */
    static AppActivity start(Intent intent) throws Exception {
        // Finishing every activity and settling comes first, so the next launch begins with no
        // activity left over.
        for (Activity running : Host.get().activities()) {
            running.finish();
        }
        Host.get().settle();
        // Setting the two static singleton fields to null makes the next getInstance build new
        // objects; f.set(null, null) passes null as the receiver because the fields are static.
        for (String[] field : new String[][]{{"com.veltevio.jni.usersystem.implement.AtlasSDKHelper", "sInstance"},
                {"com.qualevel.gm99.crop.data.UserInformation", "instance"}}) {
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // The callback list is cleared so that tests can read index 0 as the first callback after
        // this start.
        UserSystemCallback.getInstance().calls.clear();
        // Recording the size now lets requested skip every request logged before this launch.
        requestsBefore = StubServer.get().requests().size();
        // The intent may be null; adTrackingStartsWithTheDeviceIdAndTheLaunchLink passes one
        // carrying a link.
        AppActivity game = (AppActivity) Host.get().launch(AppActivity.class, intent);
        // drain waits for the SDK's start-up background work, including its 5 s wait, before the
        // test continues.
        drain();
        return game;
    }

    /** Waits until the app's serial background queue (the SDK's 5 s wait at each start, then its requests) is empty. */
    static void drain() throws Exception {
        // An AtomicBoolean is used because the background thread writes the flag and the test
        // thread reads it.
        final AtomicBoolean reached = new AtomicBoolean();
        // AsyncTask.execute uses the serial executor, which runs tasks one at a time in order, so
        // this task runs only after every task queued before it has finished.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                reached.set(true);
                return null;
            }
        }.execute();
        until(reached::get);
        // The final settle runs the main-thread work posted by the finished background tasks.
        Host.get().settle();
    }

    static void until(Callable<Boolean> condition) throws Exception {
        // The deadline is 15000 ms from the call; each false result settles Host once more and
        // checks the time again.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            // The condition is checked before any settle, so a condition that is already true
            // returns at once; one still false after 15 s fails the test with "waited 15 s".
            assertTrue("waited 15 s", System.currentTimeMillis() < end);
            Host.get().settle();
        }
    }

    static void guestLogin(AppActivity game) throws Exception {
        // The callback is left empty, and completion is detected by polling sqSDKhasLogin instead.
        AtlasSDKHelper.getInstance().getAtlasSDK().sqSDKGuestLogin(game, new LoginCallback() {
            public void onResult(int stateCode, Map<String, String> params) {
            }
        });
        until(() -> AtlasSDKHelper.getInstance().getAtlasSDK().sqSDKhasLogin());
    }

    /** The next activity the app starts, caught before the host driver takes it (at most 10 s). */
    static Intent nextIntent() throws Exception {
        // There are 200 rounds with a 50 ms sleep each, about 10 s in all, plus the idle time.
        for (int i = 0; i < 200; i++) {
            // The main looper is idled first so that startActivity calls posted to it run before
            // the check.
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity takes the intent out of the shadow's queue, so each started
            // activity is returned only once.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no activity started");
    }

    /** Whether the app has requested this since the game last started. */
    static boolean requested(String hostAndPath) {
        List<String> requests = StubServer.get().requests();
        // Only log entries from index requestsBefore on are searched, by substring, so a host
        // alone or a path alone also matches.
        for (String line : requests.subList(requestsBefore, requests.size())) {
            if (line.contains(hostAndPath)) {
                return true;
            }
        }
        return false;
    }

    static boolean logged(String tag, String text) {
        // The tag must match exactly, and the text only as a substring of the message; a tag with
        // no log lines gives false.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    static void cacheRewardImage(Activity activity) throws Exception {
        // The image is saved as rewards.png in the cache directory, the file that the reward
        // dialog needs in GameRulesTest.
        FileOutputStream out = new FileOutputStream(new File(activity.getCacheDir(), "rewards.png"));
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** A shown view with this id name, or the shown text view with this text; null when none. */
    static View shown(String idOrText) {
        // Window roots are searched in the order Host returns them, and the first match wins.
        for (View root : Host.get().windows()) {
            View found = shown(root, idOrText);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View shown(View view, String idOrText) {
        // A view matches when it is shown and is either a TextView whose text equals the argument
        // exactly or a view with a positive id whose resource entry name equals it; for example,
        // sdk_reward_image matches the ImageView with that id.
        if (view.isShown() && ((view instanceof TextView && idOrText.equals(((TextView) view).getText().toString()))
                || (view.getId() > 0 && idOrText.equals(name(view))))) {
            return view;
        }
        // The search is depth-first: a parent is tested before its children, and children are
        // tested in index order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), idOrText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String name(View view) {
        try {
            // An id with no resource entry makes getResourceEntryName throw a RuntimeException;
            // null is returned then, and equals(null) never matches.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
