/*
 * Drives the social center screen under Robolectric and checks what the user would see: toasts,
 * view visibility and the requests the StubServer recorded. setUp starts the game afresh, and each
 * test opens the social center for a role through SocialTestSupport, then taps views by their id
 * names through Host. The StubServer keeps its state for the whole run, so tests that need a clean
 * history use a role from newRole. A path rerouted with answer holds only for taps made after it.
 * The After method calls SocialCenterApi.register on the StubServer so that later tests meet its
 * normal routes.
 */
package com.qualevel.gamesdk.crop.facebook;

import android.view.View;
import android.widget.GridView;

import com.facebook.StandInFacebook;
import com.gm99.jyqz.AppActivity;
import com.qualevel.gamesdk.crop.facebook.adapter.FriendsListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import console.Host;
import standin.server.Response;
import standin.server.SocialCenterApi;
import standin.server.StubServer;

import static com.qualevel.gamesdk.crop.facebook.SocialTestSupport.lastToast;
import static com.qualevel.gamesdk.crop.facebook.SocialTestSupport.newRole;
import static com.qualevel.gamesdk.crop.facebook.SocialTestSupport.openSocialCenter;
import static com.qualevel.gamesdk.crop.facebook.SocialTestSupport.string;
import static com.qualevel.gamesdk.crop.facebook.SocialTestSupport.text;
import static com.qualevel.gamesdk.crop.facebook.SocialTestSupport.tickFriend;
import static com.qualevel.gamesdk.crop.facebook.SocialTestSupport.visibility;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The social center's rules: gift limits per day, awards taken once, select all, red point. */
@RunWith(RobolectricTestRunner.class)
public class SocialRulesTest {

    private Host host;
    private AppActivity game;

    @Before
    public void setUp() throws Exception {
        // startGame nulls the SDK helper and user singletons before launching, so no login or role
        // carries over from an earlier test.
        game = SocialTestSupport.startGame();
        host = Host.get();
    }

    @After
    public void serverAnswersAgain() {
        // Runs even when a test fails, so routes that answer replaced are registered again before
        // the next test.
        SocialCenterApi.register(StubServer.get());
    }

    /** From now on the social server answers this path with the given reply. */
    private static void answer(String path, final Response reply) {
        // The handler ignores the request and returns the same reply for every call on the path,
        // until the API is registered again.
        StubServer.get().route(SocialCenterApi.HOST, path, new StubServer.Handler() {
            @Override
            public Response handle(standin.server.Request request) {
                return reply;
            }
        });
    }

    @Test
    public void failedAnswersLeaveTheScreenAsItWas() {
        // A 500 on sharing must show only the network error toast.
        answer("/social/share_content", Response.status(500, "down"));
        openSocialCenter(game, newRole());
        host.tap("btn_facebook_share");
        assertEquals(string("network_error_notice"), lastToast());

        // The gift screen opens before getfriendlist is rerouted, so only the later tap on the
        // send tab meets the envelope with code 0 and "Busy", and the sendable grid must still be
        // visible after it.
        host.tap("btn_present_gift");
        answer("/social/getfriendlist", Response.envelope(0, "Busy", null));
        host.tap("btn_social_present_gift");
        assertEquals(View.VISIBLE, visibility("gridview_sendable_firends"));

        answer("/social/reward_record", Response.status(500, "down"));
        host.tap("btn_awards_myself");
        // The reward record fails, so the awards dialog must not be left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void giftsGoOncePerFriendPerDay() {
        // The role is kept so the same player can come back after the day changes.
        String role = newRole();
        openSocialCenter(game, role);
        host.tap("btn_present_gift");
        host.tap("btn_social_present_gift");
        // The second send on the same day must be refused with a toast, and the same holds for
        // receiving below.
        host.tap("btn_social_present_gift");
        assertEquals(string("toast_no_send_gift"), lastToast());
        host.tap("btn_social_receive_gift");
        host.tap("btn_social_receive_gift");
        assertEquals(string("toast_no_receive_gift"), lastToast());

        // The server's socialday setting is changed, and the screen is closed and reopened so it
        // asks the server again.
        StubServer.get().applySetting("socialday", new String[]{"1"});
        host.tap("btn_facebook_social_close");
        openSocialCenter(game, role);
        host.tap("btn_present_gift");
        // The request count taken before the tap makes get(sent) the first request that this tap
        // recorded; the match relies on the log's "path -> status" form.
        int sent = StubServer.get().requests().size();
        host.tap("btn_social_present_gift");
        assertTrue(StubServer.get().requests().get(sent).contains("social/sendgift -> 200"));
    }

    @Test
    public void theRedPointShowsWhileGiftsWait() {
        String role = newRole();
        openSocialCenter(game, role);
        // A new role has gifts waiting, so the red point shows at once. After receiving them it
        // must stay hidden, even when the screen is reopened, because the server remembers the
        // receipt.
        assertEquals(View.VISIBLE, visibility("iv_present_red_point"));
        host.tap("btn_present_gift");
        host.tap("btn_social_receive_gift");
        assertEquals(View.GONE, visibility("iv_present_red_point"));
        host.tap("btn_facebook_social_close");
        openSocialCenter(game, role);
        assertEquals(View.GONE, visibility("iv_present_red_point"));
    }

    @Test
    public void anAwardIsTakenOnce() {
        openSocialCenter(game, newRole());
        // Ticking position 0 and inviting gives this role exactly one invite.
        tickFriend(0);
        host.tap("btn_social_invite");
        host.tap("btn_awards_center");
        host.item("gridview_awards_center", 0);
        assertTrue(lastToast().startsWith("Award taken"));
        // A second tap on the same award row must be refused.
        host.item("gridview_awards_center", 0);
        assertEquals("This award was already taken", lastToast());
        host.item("gridview_awards_center", 1);
        // With one invite, row 1 asks for 2 more invites.
        assertTrue(lastToast().startsWith("Invite 2 more"));
    }

    @Test
    public void selectAllTakesAtMost50Friends() {
        // Adds 55 friends with ids 200010 to 200064 (for example, i = 0 gives "2000" + 10). Ids
        // that already exist are skipped, because StandInFacebook keeps its friends across tests.
        for (int i = 0; i < 55; i++) {
            if (StandInFacebook.person("2000" + (10 + i)) == null) {
                StandInFacebook.addFriend("2000" + (10 + i), "Friend " + i, false);
            }
        }
        String role = newRole();
        openSocialCenter(game, role);
        host.tap("checkbox_select_all");
        FriendsListAdapter adapter =
                (FriendsListAdapter) ((GridView) host.find("gridview_invitable_firends")).getAdapter();
        // Select all ticks positions 0 to 49 only, so the 51st friend (position 50) stays
        // unticked.
        assertTrue(adapter.getIsSelected(49));
        assertFalse(adapter.getIsSelected(50));
        host.tap("btn_social_invite");
        host.tap("btn_facebook_social_close");
        openSocialCenter(game, role);
        // After reopening, the invited count read back from the server must be exactly 50.
        assertEquals(String.format(string("invited_string"), 50), text("text_invited_info"));
    }
}
