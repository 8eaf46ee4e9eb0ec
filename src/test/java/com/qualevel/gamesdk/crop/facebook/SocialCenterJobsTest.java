/*
 * Robolectric tests for the SDK's Facebook social center, for its share calls and for the Facebook
 * and network helpers under it. Before each test, setUp launches the game through
 * SocialTestSupport; its helpers open the center for a new role, read views by id name, tick
 * friends and read the latest toast, while Host taps views by id name and settles. Share results
 * and the callbacks of the helper tests are collected in instance lists, which start empty because
 * JUnit builds a new instance for each test. Friend counts are compared with the friend lists
 * StandInFacebook reports, so the tests depend on that object and on the StubServer agreeing.
 */
package com.qualevel.gamesdk.crop.facebook;

import android.graphics.Bitmap;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.StandInFacebook;
import com.facebook.login.LoginManager;
import com.gm99.jyqz.AppActivity;
import com.qualevel.gamesdk.callback.ShareCallback;
import com.qualevel.gamesdk.crop.facebook.adapter.FriendsListAdapter;
import com.qualevel.gamesdk.crop.facebook.bean.AwardRecordItem;
import com.qualevel.gamesdk.crop.facebook.bean.GiftItem;
import com.qualevel.gamesdk.crop.facebook.view.SocialDialog;
import com.qualevel.gamesdk.net.NetworkCallback;
import com.qualevel.gamesdk.net.NetworkUtils;
import com.qualevel.gm99.crop.activity.WebViewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import console.Host;
import standin.server.Request;
import standin.server.Response;
import standin.server.StubServer;

import static com.qualevel.gamesdk.crop.facebook.SocialTestSupport.lastToast;
import static com.qualevel.gamesdk.crop.facebook.SocialTestSupport.newRole;
import static com.qualevel.gamesdk.crop.facebook.SocialTestSupport.openSocialCenter;
import static com.qualevel.gamesdk.crop.facebook.SocialTestSupport.sdk;
import static com.qualevel.gamesdk.crop.facebook.SocialTestSupport.string;
import static com.qualevel.gamesdk.crop.facebook.SocialTestSupport.text;
import static com.qualevel.gamesdk.crop.facebook.SocialTestSupport.tickFriend;
import static com.qualevel.gamesdk.crop.facebook.SocialTestSupport.visibility;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Facebook social center (extraAPI 200005), sharing with an image and a link. */
@RunWith(RobolectricTestRunner.class)
public class SocialCenterJobsTest {

    private Host host;
    private AppActivity game;

    @Before
    public void setUp() throws Exception {
        // Each test begins with a new game start, and the Host singleton is kept in a field for
        // taps and lookups.
        game = SocialTestSupport.startGame();
        host = Host.get();
    }

    private static int gridCount(String idName) {
        // The count is the number of items in the adapter of the GridView found by its id name.
        return ((GridView) Host.get().find(idName)).getAdapter().getCount();
    }

    @Test
    public void socialCenterOpensSignedInAndLoads() {
        // With a new role the invited count is 0, and the invitable grid holds every friend in
        // friends(false).
        openSocialCenter(game, newRole());
        assertEquals(StandInFacebook.USER.name, text("text_username"));
        // The expected label is the invited_string resource formatted with the count.
        assertEquals(String.format(string("invited_string"), 0), text("text_invited_info"));
        assertEquals(StandInFacebook.friends(false).size(), gridCount("gridview_invitable_firends"));
        assertEquals(View.VISIBLE, visibility("social_handle_area"));
        assertEquals(View.VISIBLE, visibility("fl_present_gift"));
    }

    @Test
    public void inviteGoesOutAndTheServerCountsIt() {
        String role = newRole();
        openSocialCenter(game, role);
        int before = gridCount("gridview_invitable_firends");
        tickFriend(0);
        tickFriend(1);
        host.tap("btn_social_invite");
        // Each invited friend leaves the invitable grid, so two ticks make it two smaller.
        assertEquals(before - 2, gridCount("gridview_invitable_firends"));

        host.tap("btn_facebook_social_close");
        assertTrue(host.top() instanceof AppActivity);
        // Closing and reopening the center for the same role reloads the count, which now shows
        // the two invites.
        openSocialCenter(game, role);
        assertEquals(String.format(string("invited_string"), 2), text("text_invited_info"));
        Spanned shown = (Spanned) ((TextView) host.find("text_invited_info")).getText();
        // The count inside the label is colored by a ForegroundColorSpan, and the first such span
        // must cover exactly "2".
        ForegroundColorSpan red = shown.getSpans(0, shown.length(), ForegroundColorSpan.class)[0];
        assertEquals("2", shown.subSequence(shown.getSpanStart(red), shown.getSpanEnd(red)).toString());
    }

    @Test
    public void giftsAreSentToAndReceivedFromFriendsInTheGame() {
        openSocialCenter(game, newRole());
        host.tap("btn_present_gift");
        // The gift grid holds one item for each friend in friends(true).
        assertEquals(StandInFacebook.friends(true).size(), gridCount("gridview_sendable_firends"));
        // The first friend's state goes from 2 to 1 after the gift is presented and to 0 after a
        // gift is received.
        assertEquals(2, friendState(0));
        host.tap("btn_social_present_gift");
        assertEquals(1, friendState(0));
        host.tap("btn_social_receive_gift");
        assertEquals(0, friendState(0));
    }

    private int friendState(int position) {
        // The state is read from the FriendsListAdapter item at the given position in the gift
        // grid.
        GridView grid = (GridView) host.find("gridview_sendable_firends");
        return ((FriendsListAdapter) grid.getAdapter()).getItem(position).getState();
    }

    @Test
    public void awardReachedIsTakenAndListedInMyAwards() {
        openSocialCenter(game, newRole());
        // Inviting one friend makes the first award's reward state 1 while the second stays at 0.
        tickFriend(0);
        host.tap("btn_social_invite");
        host.tap("btn_awards_center");
        GridView awards = (GridView) host.find("gridview_awards_center");
        GiftItem first = (GiftItem) awards.getAdapter().getItem(0);
        assertEquals(1, first.getRewardState());
        assertEquals(0, ((GiftItem) awards.getAdapter().getItem(1)).getRewardState());
        // Clicking grid item 0 takes the award, and the toast then begins with "Award taken".
        host.item("gridview_awards_center", 0);
        assertTrue(lastToast().startsWith("Award taken"));

        host.tap("btn_awards_myself");
        ListView mine = (ListView) host.find("listview_award_myself");
        // The "my awards" list then holds one record, whose name begins with the taken award's
        // name.
        assertEquals(1, mine.getAdapter().getCount());
        assertTrue(((AwardRecordItem) mine.getAdapter().getItem(0)).getName().startsWith(first.getName()));
    }

    @Test
    public void shareThenClaimLikeAndHelp() {
        openSocialCenter(game, newRole());
        // The share button is tapped twice before the reward toast appears; after that the button
        // is no longer clickable.
        host.tap("btn_facebook_share");
        host.tap("btn_facebook_share");
        assertTrue(lastToast().startsWith("Reward taken"));
        assertFalse(host.find("btn_facebook_share").isClickable());

        host.tap("btn_facebook_social_question");
        // The question button shows a SocialDialog, and back closes it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SocialDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        host.back();

        host.tap("btn_facebook_like");
        // The like button opens WebViewActivity with the page address in its url extra.
        assertTrue(host.top() instanceof WebViewActivity);
        assertEquals("https://www.facebook.com/game23", host.top().getIntent().getStringExtra("url"));
    }

    /** Every share result the caller got: {code, postId}. */
    private final List<String[]> shares = new ArrayList<String[]>();

    private ShareCallback shareCallback() {
        return new ShareCallback() {
            @Override
            public void onResult(int stateCode, Map<String, String> params) {
                // The state code is stored as a string, and the post id is stored as null when the
                // callback gets null params.
                shares.add(new String[]{String.valueOf(stateCode), params == null ? null : params.get("postId")});
            }
        };
    }

    @Test
    public void shareWithImageAnswersAPostIdOrZeroWithoutTheFile() throws Exception {
        // A 16 by 16 PNG is written to the cache directory so that the first share has a real
        // file.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "achievement.png");
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        sdk().sqSDKFacebookShare(game, "a1", "3", "r1", "Hero", image.getPath(), shareCallback());
        host.settle();
        // The second share points at a path with ".gone" appended, which does not exist.
        sdk().sqSDKFacebookShare(game, "a1", "3", "r1", "Hero", image.getPath() + ".gone", shareCallback());
        host.settle();
        assertEquals(2, shares.size());
        assertEquals("1", shares.get(0)[0]);
        // A successful share answers code 1 with a post id that begins with the user id and an
        // underscore; the missing file answers code 0 and no post id.
        assertTrue(shares.get(0)[1].startsWith(StandInFacebook.USER.id + "_"));
        assertEquals("0", shares.get(1)[0]);
        assertNull(shares.get(1)[1]);
    }

    @Test
    public void shareLinkAnswersAPostId() {
        // The link share takes a title, a description, an image address and a link, and answers
        // like the image share.
        sdk().sqSDKReportfacebookShareCodeWithTitle(game, "T", "D", "http://img", "http://link", shareCallback());
        host.settle();
        assertEquals(1, shares.size());
        assertEquals("1", shares.get(0)[0]);
        assertTrue(shares.get(0)[1].startsWith(StandInFacebook.USER.id + "_"));
    }

    /** What the callbacks below were told, each with whether it ran on the main thread. */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    private void hear(String what) {
        // A callback that runs off the main thread gets " off main" appended, so expected strings
        // without that suffix also check that the callback ran on the main thread.
        heard.add(what + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main"));
    }

    private void awaitHeard(int count) {
        // It waits up to 100 times 0.1 s, about 10 s, and returns early once enough entries exist;
        // it never fails by itself, so the assertEquals that follows reports a shortfall.
        for (int i = 0; i < 100 && heard.size() < count; i++) {
            host.waitSeconds(0.1);
        }
    }

    @Test
    public void facebookFailuresReachTheCaller() {
        FacebookWrapper.getInstance().facebookAuthInfo(game, new FacebookWrapper.AuthCallback() {
            public void onAuthSuccess(Map<String, String> params) { hear("auth ok"); }
            public void onAuthCancel(Map<String, String> params) { hear("auth cancel"); }
            public void onAuthError(String error) { hear("auth error"); }
        });
        // Logging out before settling makes the pending auth report an error, and a friends load
        // without a login reports failure.
        LoginManager.getInstance().logOut();
        host.settle();
        FacebookWrapper.getInstance().loadFriendsFromFacebook(new FacebookWrapper.FriendsLoadedCallback() {
            public void onLoadedSucess(JSONObject friends) { hear("friends " + friends); }
            public void onLoadedFailed(String msg) { hear("friends failed"); }
        });
        host.settle();
        assertEquals("[auth error, friends failed]", heard.toString());
    }

    @Test
    public void networkUtilsSendsHeadersAndDownloadsOnlyWhatTheServerHasGiven() {
        // The echo route answers with the value of the request's X-Game header as JSON, so the get
        // callback hears qyj.
        StubServer.get().route("echo.example", "/header", new StubServer.Handler() {
            public Response handle(Request request) {
                return Response.json(request.header("X-Game"));
            }
        });
        // The reward setting names the key gems, so of the two downloads below only key=gems
        // should return a file.
        StubServer.get().applySetting("reward", new String[]{"gems", "gift", "g1", "Gems"});
        NetworkCallback callback = new NetworkCallback() {
            // For a download the result is a path and "file" is heard if it exists; for a get the
            // result is the body itself.
            public void onSuccess(String result) { hear(new File(result).exists() ? "file" : result); }
            public void onFailure() { hear("failed"); }
        };
        NetworkUtils.getInstance().get(StubServer.get().localUrl("echo.example/header"),
                Collections.singletonMap("X-Game", "qyj"), null, callback);
        awaitHeard(1);
        // The download directory is created before it is handed to downloadFile.
        File dir = new File(game.getCacheDir(), "download");
        dir.mkdirs();
        NetworkUtils.getInstance().downloadFile(StubServer.get().localUrl("api.rewardlinks.example/images/reward.png?key=none"),
                dir.getPath(), callback);
        awaitHeard(2);
        NetworkUtils.getInstance().downloadFile(StubServer.get().localUrl("api.rewardlinks.example/images/reward.png?key=gems"),
                dir.getPath(), callback);
        awaitHeard(3);
        assertEquals("[qyj, failed, file]", heard.toString());
    }
}
