/*
 * Robolectric tests for the rules the game's jobs depend on, reusing the static helpers of
 * GameJobsTest. Every test launches through start, so the SDK singletons are new on each launch
 * while preferences, the cache directory and the server settings remain. The tests cover login
 * being tried automatically once per process, login without a network, the update dialog's version
 * check driven by the StubServer version setting, and the two conditions the reward dialog needs.
 */
package com.gm99.jyqz;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.qualevel.gm99.crop.activity.SDKLoginActivity;
import com.qualevel.gm99.crop.utils.ApplicationPrefUtils;
import com.veltevio.jni.usersystem.UserSystemCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import console.Host;
import standin.server.GameApi;
import standin.server.StubServer;

import static com.gm99.jyqz.GameJobsTest.cacheRewardImage;
import static com.gm99.jyqz.GameJobsTest.guestLogin;
import static com.gm99.jyqz.GameJobsTest.nextIntent;
import static com.gm99.jyqz.GameJobsTest.shown;
import static com.gm99.jyqz.GameJobsTest.start;
import static com.gm99.jyqz.GameJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the game's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    /**
     * The role report sent with code 100002: zone 3, role r1.
     */
    private static final String REPORT = "{\"zoneid\":3,\"roleid\":\"r1\",\"rolename\":\"Hero\"}";

    @Test
    public void autoLoginIsTriedOnlyOncePerProcess() throws Exception {
        // A guest login during the first start leaves the state that lets the first login() after
        // the second start succeed without a screen, with the game still on top.
        guestLogin(start(null));
        AppActivity game = start(null);
        game.getUserSystem().login();
        until(() -> !UserSystemCallback.getInstance().calls.isEmpty());
        assertEquals(game, Host.get().top());

        // A second login() in the same process shows the login screen instead.
        game.getUserSystem().login();
        Host.get().settle();
        assertTrue(Host.get().top() instanceof SDKLoginActivity);
    }

    @Test
    public void loginWithoutNetworkSaysSo() throws Exception {
        AppActivity game = start(null);
        // With the active network info set to null, login shows the toast right away, so no settle
        // is needed before the assertion.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        game.getUserSystem().login();
        assertEquals("網絡未連接，請檢查網絡後重試", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theUpdateDialogShowsOnlyForANewerVersion() throws Exception {
        String update = "發現新版本,請點擊更新!";
        try {
            // With the version setting at 1 no update dialog appears, and at 2 it does; the
            // finally block sets the setting back to 0 even if an assertion fails.
            StubServer.get().applySetting("version", new String[]{"1"});
            start(null);
            assertNull(shown(update));

            StubServer.get().applySetting("version", new String[]{"2"});
            start(null);
            assertNotNull(shown(update));
            Host.get().settle();
            // The update button is found by its text, and performClick then starts a browser
            // intent carrying the download address itself.
            shown("更新版本").performClick();
            Intent intent = nextIntent();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(GameApi.DOWNLOAD_URL, intent.getDataString());
        } finally {
            StubServer.get().applySetting("version", new String[]{"0"});
        }
    }

    @Test
    public void theRewardDialogNeedsBothTheFlagAndTheCachedImage() throws Exception {
        AppActivity game = start(null);
        // The flag is set but no image is cached, so no reward image is shown.
        ApplicationPrefUtils.setRewardStatus(game, true);
        game.getUserSystem().extraAPI(100002, REPORT);
        Host.get().settle();
        assertNull(shown("sdk_reward_image"));

        // The image is cached but the flag is false, which still shows no reward image.
        ApplicationPrefUtils.setRewardStatus(game, false);
        cacheRewardImage(game);
        game.getUserSystem().extraAPI(100002, REPORT);
        Host.get().settle();
        assertNull(shown("sdk_reward_image"));

        // Only with both the flag and the cached image does the report show the reward image.
        ApplicationPrefUtils.setRewardStatus(game, true);
        game.getUserSystem().extraAPI(100002, REPORT);
        Host.get().settle();
        assertNotNull(shown("sdk_reward_image"));
    }
}
