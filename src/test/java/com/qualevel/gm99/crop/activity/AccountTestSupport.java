package com.qualevel.gm99.crop.activity;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gm99.jyqz.AppActivity;
import com.qualevel.gm99.crop.data.UserInformation;
import com.qualevel.gm99.crop.utils.CommonUtils;
import com.veltevio.jni.usersystem.UserSystemCallback;
import com.veltevio.jni.usersystem.implement.AtlasSDKHelper;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import console.Host;

/** What the account tests share: a fresh game start, accounts made on the server, the game's login line. */
final class AccountTestSupport {

    private static int names;

    private AccountTestSupport() {
    }

    /** A new start of the game process: the SDK's singletons forgotten, the game's activity launched. */
    static AppActivity startGame() throws Exception {
        // Activities from an earlier start are finished and settled first, so only the new game
        // activity is left on the stack.
        for (android.app.Activity running : Host.get().activities()) {
            running.finish();
        }
        Host.get().settle();
        clear(AtlasSDKHelper.class, "sInstance");
        clear(UserInformation.class, "instance");
        // Recorded calls are cleared so logins() sees only logins from this start.
        UserSystemCallback.getInstance().calls.clear();
        AppActivity game = (AppActivity) Host.get().launch(AppActivity.class, null);
        drain();
        return game;
    }

    /** The game asks for a login: the login screen shows (no saved login to try silently). */
    static SDKLoginActivity openLoginScreen(AppActivity game) {
        drain();
        game.getUserSystem().login();
        Host.get().settle();
        org.junit.Assert.assertTrue(Host.get().top() instanceof SDKLoginActivity);
        return (SDKLoginActivity) Host.get().top();
    }

    /**
     * Waits for the app's serial background queue to empty. Each time the game's activity starts, the
     * SDK queues a 5 s wait there (before the Snowball session), and the SDK's requests queue behind it.
     */
    static void drain() {
        final AtomicBoolean reached = new AtomicBoolean();
        // execute() uses AsyncTask's serial executor, so this task runs only after everything
        // queued before it. reached becomes true once that queue has emptied up to here.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                reached.set(true);
                return null;
            }
        }.execute();
        // settleUntil gives up after 15 s without failing; drain then simply returns.
        settleUntil(new Condition() {
            public boolean met() {
                return reached.get();
            }
        });
        // One more settle delivers results the background work posted back to the main thread.
        Host.get().settle();
    }

    private static void clear(Class<?> cls, String field) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    interface Condition {
        boolean met();
    }

    /** Settles until the condition holds (at most 15 s). */
    static void settleUntil(Condition condition) {
        // Wall-clock deadline. The condition is checked before each settle, and on timeout the
        // method returns quietly, so callers must assert afterwards.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.met() && System.currentTimeMillis() < end) {
            Host.get().settle();
        }
    }

    static String newName() {
        return "player" + (++names) + "x" + (System.nanoTime() % 100000);
    }

    /** Registers an account on the server as the website would; returns its user id. */
    static String registerOnServer(String account, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(
                "https://mabpassportsdk.publisher.example/register").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        // The account is URL-encoded; the password goes as CommonUtils.getMd5EncryptionStr returns
        // it, not as typed.
        out.write(("loginAccount=" + URLEncoder.encode(account, "UTF-8") + "&loginPwd="
                + CommonUtils.getMd5EncryptionStr(password)).getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        // "\\A" makes the whole body one token; an empty body throws NoSuchElementException.
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        // A reply without data.USER_ID throws JSONException and fails the test.
        return new JSONObject(body).getJSONObject("data").getString("USER_ID");
    }

    /** The game's successful login lines, each as {sdk_uid, sdk_sign}, once there are n (at most 15 s). */
    static java.util.List<String[]> logins(final int n) {
        settleUntil(new Condition() {
            public boolean met() {
                // logins() parses the recorded calls again on every check.
                return logins().size() >= n;
            }
        });
        return logins();
    }

    /** The game's successful login lines so far, each as {sdk_uid, sdk_sign}. */
    static java.util.List<String[]> logins() {
        java.util.List<String[]> list = new java.util.ArrayList<String[]>();
        // The fields must be single-quoted and adjacent: a line ending
        // "'sdk_uid':'12','sdk_sign':'ab'" yields {"12", "ab"}.
        Pattern p = Pattern.compile("kActionLogin kStatusSuccess .*'sdk_uid':'([^']*)','sdk_sign':'([^']*)'");
        // The loop runs under the list's own lock, so writers that take the same lock can't change
        // it mid-loop.
        synchronized (UserSystemCallback.getInstance().calls) {
            for (String call : UserSystemCallback.getInstance().calls) {
                Matcher m = p.matcher(call);
                if (m.find()) {
                    list.add(new String[]{m.group(1), m.group(2)});
                }
            }
        }
        return list;
    }

    /** Whether a shown text view in the top activity reads exactly this. */
    static boolean shows(String text) {
        return shows(Host.get().top().getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        // Hidden views never match, and the whole text must be equal, not just contain the text.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
