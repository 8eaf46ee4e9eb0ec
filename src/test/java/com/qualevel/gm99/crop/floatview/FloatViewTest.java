/*
 * Checks the float button's lifecycle on a launched game activity through the SDK facade. It is
 * absent before login and shown once a guest login reports state 1. It is gone while paused and
 * visible again on resume. Logout takes it out of the window manager, and a later resume does not
 * bring it back. FloatViewRulesTest supplies the lookups of the button and of the window list.
 */
package com.qualevel.gm99.crop.floatview;

import android.app.Activity;
import android.view.View;

import com.gm99.jyqz.AppActivity;
import com.qualevel.gamesdk.AtlasGameSDKApi;
import com.qualevel.gamesdk.callback.LoginCallback;
import com.qualevel.gamesdk.callback.LogoutCallback;
import com.qualevel.gm99.crop.floatview.view.FloatView;
import com.veltevio.jni.usersystem.implement.AtlasSDKHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import console.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The float button is shown after login, hidden on pause, removed on logout. */
@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {

    @Test
    public void shownAfterLoginHiddenOnPauseRemovedOnLogout() {
        Host host = Host.get();
        Activity game = host.launch(AppActivity.class, null);
        AtlasGameSDKApi sdk = AtlasSDKHelper.getInstance().getAtlasSDK();
        assertNull("no button before login", FloatViewRulesTest.button());

        // A one-element array lets the anonymous callback write the state code; -1 means no answer
        // has arrived yet.
        final int[] login = {-1};
        sdk.sqSDKGuestLogin(game, new LoginCallback() {
            @Override
            public void onResult(int stateCode, Map<String, String> params) {
                login[0] = stateCode;
            }
        });
        // Polls at most 20 times, half a second apart, so about ten seconds, and stops as soon as
        // the callback has set a code.
        for (int i = 0; i < 20 && login[0] == -1; i++) {
            host.waitSeconds(0.5);
        }
        assertEquals(1, login[0]);
        FloatView button = FloatViewRulesTest.button();
        assertNotNull(button);
        assertTrue(button.isShown());

        sdk.onPause(game);
        assertEquals(View.GONE, button.getVisibility());
        sdk.onResume(game);
        assertTrue(button.isShown());

        final boolean[] loggedOut = {false};
        sdk.sqSDKLogout(game, new LogoutCallback() {
            @Override
            public void onFinished() {
                loggedOut[0] = true;
            }
        });
        // host.settle runs before the flag is read, so the logout callback must have fired by then
        // for the assert to pass.
        host.settle();
        assertTrue(loggedOut[0]);
        assertFalse("removed from the window manager", FloatViewRulesTest.windows().contains(button));
        sdk.onResume(game);
        assertNull("not shown again once logged out", FloatViewRulesTest.button());
    }
}
