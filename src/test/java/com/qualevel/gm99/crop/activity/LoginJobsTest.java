/*
 * Checks each way the game can log in through the SDK, and what the game receives.
 * AccountTestSupport.startGame acts as a fresh process start. It finishes running activities,
 * nulls the two SDK singletons and clears the recorded callback lines, then drains the background
 * queue. logins() parses those lines into {sdk_uid, sdk_sign} pairs, and loggedInUser checks each
 * pair against AccountApi. Accounts live on the server for the whole run, so names come from
 * newName. The auto-login and logout tests call startGame again mid-test, which leaves saved
 * preferences in place.
 */
package com.qualevel.gm99.crop.activity;

import android.view.View;

import com.gm99.jyqz.AppActivity;
import com.veltevio.jni.usersystem.implement.AtlasSDKHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import console.Host;
import standin.server.AccountApi;

import static com.qualevel.gm99.crop.activity.AccountTestSupport.logins;
import static com.qualevel.gm99.crop.activity.AccountTestSupport.openLoginScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The game's login through the login screen, each way, auto-login and logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private Host host;
    private AppActivity game;

    @Before
    public void setUp() throws Exception {
        // Starting the game fresh here also empties the recorded calls, so each test counts only
        // its own logins.
        game = AccountTestSupport.startGame();
        host = Host.get();
    }

    /** The game got exactly one login, for a user the server holds this sign for; the screen closed. */
    private String loggedInUser() {
        // logins(1) waits up to 15 s for a first success line. The size check then fails if the
        // game was told twice.
        List<String[]> logins = logins(1);
        assertEquals(1, logins.size());
        // The sign must be a token the server maps back to the same user id.
        assertEquals(logins.get(0)[0], AccountApi.userIdForToken(logins.get(0)[1]));
        assertTrue(host.top() instanceof AppActivity);
        return logins.get(0)[0];
    }

    @Test
    public void passwordLogin() throws Exception {
        String name = AccountTestSupport.newName();
        // The account is made outside the app, so the password login must return the USER_ID the
        // server gave at registration.
        String userId = AccountTestSupport.registerOnServer(name, "secret1");
        openLoginScreen(game);
        host.type("etAccount", name);
        host.type("etPassword", "secret1");
        host.tap("btnLogin");
        assertEquals(userId, loggedInUser());
    }

    @Test
    public void registerLogsTheNewAccountIn() {
        String name = AccountTestSupport.newName();
        openLoginScreen(game);
        host.tap("btnOpenRegister");
        host.type("etRegisterAccount", name);
        host.type("etRegisterPassword", "pw7777");
        host.type("etConfirmPassword", "pw7777");
        host.tap("btnRegister");
        String userId = loggedInUser();
        // Registering must both log the game in and leave the server holding a session for that
        // user and name.
        assertTrue(AccountApi.isLoggedIn(userId, name));
    }

    @Test
    public void guestLoginIsOneAccountPerDevice() {
        openLoginScreen(game);
        // loggedInUser asserts exactly one login, so the second guest login is read with logins(2)
        // instead, where index 1 is the later success line.
        host.tap("ivDirect");
        String first = loggedInUser();
        openLoginScreen(game);
        host.tap("ivDirect");
        // A second guest login on the same device must give the same user id.
        assertEquals(first, logins(2).get(1)[0]);
    }

    @Test
    public void facebookLogin() {
        openLoginScreen(game);
        host.tap("ivFB");
        loggedInUser();
    }

    @Test
    public void googleLogin() {
        openLoginScreen(game);
        host.tap("ivGoogle");
        loggedInUser();
    }

    @Test
    public void closeButtonShowsAndClosesTheScreenWithoutALogin() {
        openLoginScreen(game);
        // The close button must be visible before it is tapped.
        assertEquals(View.VISIBLE, host.find("ivClose").getVisibility());
        host.tap("ivClose");
        assertTrue(host.top() instanceof AppActivity);
        // Closing the screen must not send the game any login line.
        assertTrue(logins().isEmpty());
    }

    @Test
    public void guestAndFacebookLoginWithoutTheScreen() {
        // the facade's own calls, which the bridge doesn't make
        final List<String> results = new java.util.ArrayList<String>();
        com.qualevel.gamesdk.callback.LoginCallback callback = new com.qualevel.gamesdk.callback.LoginCallback() {
            @Override
            public void onResult(int stateCode, java.util.Map<String, String> params) {
                results.add(stateCode + " " + params.get("userType") + " " + params.get("userId"));
            }
        };
        // drain after each call waits for the SDK's queued background work, so the callback has
        // run before the next call and before the counts are checked.
        AtlasSDKHelper.getInstance().getAtlasSDK().sqSDKGuestLogin(game, callback);
        AccountTestSupport.drain();
        AtlasSDKHelper.getInstance().getAtlasSDK().sqSDKFacebookLogin(game, callback);
        AccountTestSupport.drain();
        assertEquals(2, results.size());
        // The assert message is the whole result line. startsWith needs state code 1, the user
        // type, and a user id beginning with 1.
        assertTrue(results.get(0), results.get(0).startsWith("1 ANYNOMOUS_TYPE 1"));
        assertTrue(results.get(1), results.get(1).startsWith("1 FACEBOOK_TYPE 1"));
        assertTrue(host.top() instanceof AppActivity);
    }

    @Test
    public void nextStartLogsInSilentlyWithTheLastLogin() throws Exception {
        openLoginScreen(game);
        host.tap("ivDirect");
        String userId = loggedInUser();

        // Restarting keeps the saved last login but clears the recorded lines, so loggedInUser
        // below sees only the silent login.
        game = AccountTestSupport.startGame();
        game.getUserSystem().login();
        AccountTestSupport.drain();
        // No login screen may appear for the silent login.
        assertTrue(host.top() instanceof AppActivity);
        assertEquals(userId, loggedInUser());
    }

    @Test
    public void logoutEndsTheSessionAndTheNextStartShowsTheScreen() throws Exception {
        openLoginScreen(game);
        host.tap("ivDirect");
        loggedInUser();

        game.getUserSystem().logout();
        AccountTestSupport.drain();
        // After logout the SDK must report no login before the restart.
        assertFalse(AtlasSDKHelper.getInstance().getAtlasSDK().sqSDKhasLogin());

        game = AccountTestSupport.startGame();
        openLoginScreen(game);
        // openLoginScreen asserts that the screen is on top, which proves the restart did not log
        // in silently.
        assertTrue(logins().isEmpty());
    }
}
