package com.qualevel.gamesdk.crop.facebook;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.gm99.jyqz.AppActivity;
import com.qualevel.gamesdk.AtlasGameSDKApi;
import com.qualevel.gamesdk.crop.facebook.view.FacebookSocialActivity;
import com.qualevel.gm99.crop.data.UserInformation;
import com.veltevio.jni.usersystem.implement.AtlasSDKHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import console.Host;

import static org.junit.Assert.assertTrue;

/** What the social center tests share: a started game, the social center opened for a new role. */
final class SocialTestSupport {

    private static int roles;

    private SocialTestSupport() {
    }

    /** A new start of the game process with the game's activity on top. */
    static AppActivity startGame() throws Exception {
        // Clearing both singletons before the launch makes the game build them anew, as a new
        // process would.
        clear(AtlasSDKHelper.class, "sInstance");
        clear(UserInformation.class, "instance");
        return (AppActivity) Host.get().launch(AppActivity.class, null);
    }

    private static void clear(Class<?> cls, String field) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    static AtlasGameSDKApi sdk() {
        return AtlasSDKHelper.getInstance().getAtlasSDK();
    }

    /** A role no earlier test used (the server stand-in keeps its state for the whole run). */
    static String newRole() {
        // The counter grows through the whole run and the nanoTime suffix differs between runs.
        // The third call gives "role3x" followed by up to five digits.
        return "role" + (++roles) + "x" + (System.nanoTime() % 100000);
    }

    /** The game asks for the social center of the role (extraAPI 200005); it opens signed in. */
    static FacebookSocialActivity openSocialCenter(AppActivity game, String roleId) {
        // The JSON is built by concatenation, so roleId must not hold a quote or a backslash.
        game.getUserSystem().extraAPI(200005,
                "{\"serverid\":\"3\",\"roleid\":\"" + roleId + "\",\"rolename\":\"Hero\"}");
        Host.get().settle();
        assertTrue(Host.get().top() instanceof FacebookSocialActivity);
        return (FacebookSocialActivity) Host.get().top();
    }

    static String text(String idName) {
        return ((TextView) Host.get().find(idName)).getText().toString();
    }

    static int visibility(String idName) {
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        // Looks only in the top activity; an id that isn't there gives a null view and a
        // NullPointerException.
        return Host.get().top().findViewById(id).getVisibility();
    }

    /** Ticks the invite check box of a friend in the invite grid, as the user does. */
    static void tickFriend(int position) {
        GridView grid = (GridView) Host.get().find("gridview_invitable_firends");
        // getChildAt counts only shown cells, so the first visible position is subtracted. A
        // friend scrolled out of view gives null and the click throws.
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier("btn_friends_selector", "id", RuntimeEnvironment.getApplication().getPackageName());
        cell.findViewById(id).performClick();
        Host.get().settle();
    }

    static String string(String name) {
        return RuntimeEnvironment.getApplication().getString(RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "string", RuntimeEnvironment.getApplication().getPackageName()));
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
