/*
 * Checks the login screen's refusals and what it stores: refused logins and registrations, the
 * remember-me pair and the saved account list. login always opens the screen first, so calling it
 * again after a success starts a new login from the game. Server answers arrive in the background
 * and show in a SnackBar only for a while, so showsSoon keeps settling the app until the text is
 * shown or 15 s pass. Stored values are read back through ApplicationPrefUtils or straight from
 * the SETTINGS_FILE preferences, so both the SDK's view and the raw storage are checked.
 */
package com.qualevel.gm99.crop.activity;

import android.content.SharedPreferences;
import android.widget.EditText;

import com.gm99.jyqz.AppActivity;
import com.qualevel.gm99.crop.utils.ApplicationPrefUtils;
import com.qualevel.gm99.crop.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import console.Host;
import standin.server.StubServer;

import static com.qualevel.gm99.crop.activity.AccountTestSupport.logins;
import static com.qualevel.gm99.crop.activity.AccountTestSupport.openLoginScreen;
import static com.qualevel.gm99.crop.activity.AccountTestSupport.registerOnServer;
import static com.qualevel.gm99.crop.activity.AccountTestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The login screen's rules: refused logins and registrations, remember-me and the saved accounts. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    private Host host;
    private AppActivity game;

    @Before
    public void setUp() throws Exception {
        game = AccountTestSupport.startGame();
        host = Host.get();
    }

    /**
     * Each call opens the login screen through the game, so two calls in one test give two
     * separate logins.
     */
    private void login(String account, String password) {
        openLoginScreen(game);
        host.type("etAccount", account);
        host.type("etPassword", password);
        host.tap("btnLogin");
    }

    /** Whether the text shows once the server has answered (a SnackBar shows for a few seconds). */
    private boolean showsSoon(final String text) {
        // settleUntil returns quietly on timeout, so the shows call after it gives the verdict.
        AccountTestSupport.settleUntil(new AccountTestSupport.Condition() {
            public boolean met() {
                return shows(text);
            }
        });
        return shows(text);
    }

    private String field(String id) {
        // Reads the current text of a field on the screen on top.
        return ((EditText) host.find(id)).getText().toString();
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        String name = AccountTestSupport.newName();
        registerOnServer(name, "right1");
        login(name, "wrong1");
        // The text must be the server's own message, and the screen must stay with no login sent
        // to the game.
        assertTrue(showsSoon("wrong password"));
        assertTrue(host.top() instanceof SDKLoginActivity);
        assertTrue(logins().isEmpty());
    }

    @Test
    public void takenAccountNameIsRefused() throws Exception {
        String name = AccountTestSupport.newName();
        registerOnServer(name, "first1");
        openLoginScreen(game);
        host.tap("btnOpenRegister");
        host.type("etRegisterAccount", name);
        host.type("etRegisterPassword", "other2");
        host.type("etConfirmPassword", "other2");
        host.tap("btnRegister");
        // The server's refusal names the taken account.
        assertTrue(showsSoon("the account " + name + " is already taken"));
        assertTrue(logins().isEmpty());
    }

    @Test
    public void registerNeedsTheSamePasswordTwice() {
        SDKLoginActivity screen = openLoginScreen(game);
        // The request count is taken before registering. An unchanged count afterwards proves that
        // the password mismatch was caught on the device.
        int requests = StubServer.get().requests().size();
        host.tap("btnOpenRegister");
        host.type("etRegisterAccount", AccountTestSupport.newName());
        host.type("etRegisterPassword", "pw1111");
        host.type("etConfirmPassword", "pw2222");
        host.tap("btnRegister");
        // The toast must be the screen's own sdk_error_cpasswd string.
        assertEquals(screen.getString(com.qualevel.gm99.crop.utils.ResourceMan.getStringId(screen, "sdk_error_cpasswd")),
                ShadowToast.getTextOfLatestToast());
        assertEquals(requests, StubServer.get().requests().size());
        host.find("etRegisterAccount"); // the register dialog stays open
    }

    @Test
    public void rememberMeKeepsThePairAndTurningItOffClearsIt() throws Exception {
        String name = AccountTestSupport.newName();
        registerOnServer(name, "keep11");
        // A successful login with remember-me on must fill both fields the next time the screen
        // opens.
        login(name, "keep11");
        openLoginScreen(game);
        assertEquals(name, field("etAccount"));
        assertEquals("keep11", field("etPassword"));

        // Turning remember-me off must clear the saved pair at once, before any login.
        host.tap("ivRecord");
        assertEquals("", ApplicationPrefUtils.getRememberUserData(game, null));
        assertEquals("", ApplicationPrefUtils.getRememberPwdData(game, null));
        host.tap("btnLogin");
        // logged in, but with remember-me off neither the pair nor the silent login is kept
        assertEquals(2, logins(2).size());
        assertEquals("", ApplicationPrefUtils.getRememberUserData(game, null));
        assertFalse(ApplicationPrefUtils.getAutoLoginFlag(game, null));
    }

    @Test
    public void savedAccountsCanBePickedAndCleared() throws Exception {
        String older = AccountTestSupport.newName();
        String newer = AccountTestSupport.newName();
        // The comma in "old,11" checks that a password containing the old plain list's separator
        // still comes back whole.
        registerOnServer(older, "old,11");
        registerOnServer(newer, "new222");
        login(older, "old,11");
        login(newer, "new222");
        // The whole settings file, as text, must contain neither the newer password nor the older
        // name, so the account list is not kept there in plain form.
        String kept = game.getSharedPreferences(Constant.SETTINGS_FILE, 0).getAll().toString();
        assertFalse(kept, kept.contains("new222") || kept.contains(older));

        openLoginScreen(game);
        host.tap("ivAccountList");
        // The newest account is row 0, so row 1 is the older one.
        host.item("lvAccountList", 1);
        assertEquals(older, field("etAccount"));
        assertEquals("old,11", field("etPassword"));

        host.tap("ivAccountList"); // picking a row closed the list: one tap opens it again
        // Clearing a row that is not in the fields still empties both fields.
        host.tap("btnAccountClear"); // the first row: the newer account
        assertEquals("", field("etAccount"));
        assertEquals("", field("etPassword"));
        // getAccountInfo gives a flat name, password array, and only the older account is left.
        assertEquals(Arrays.asList(older, "old,11"), Arrays.asList(ApplicationPrefUtils.getAccountInfo(game)));
    }

    @Test
    public void accountsSavedInTheOldPlainListStayAndLeaveIt() {
        SharedPreferences settings = game.getSharedPreferences(Constant.SETTINGS_FILE, 0);
        // This writes the old plain comma-separated list straight into the settings file.
        settings.edit().putString("accounts", "saved1,pw1111,").commit();
        assertEquals(Arrays.asList("saved1", "pw1111"), Arrays.asList(ApplicationPrefUtils.getAccountInfo(game)));
        // Reading the list must move it into the current storage and remove the old key. The
        // trailing comma adds no empty entry.
        assertFalse(settings.contains("accounts"));
    }
}
