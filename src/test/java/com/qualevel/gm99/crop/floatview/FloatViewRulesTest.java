/*
 * Tests the float button's rules on a plain Robolectric activity. setUp marks the user as logged
 * in, shows the button, and finds the FloatView among the window manager's views. It keeps that
 * view's live LayoutParams, so the tests read x and y straight after synthetic touches. Main
 * looper time moves only through idle, so the 5 s tuck and the 10 s menu close happen exactly when
 * a test advances the clock. touch, drag and tap build MotionEvents in window coordinates.
 * FloatViewManager and UserInformation are singletons, so tearDown destroys the button and resets
 * the login status before the next test.
 */
package com.qualevel.gm99.crop.floatview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;

import com.qualevel.gamesdk.crop.facebook.view.FacebookSocialActivity;
import com.qualevel.gm99.crop.activity.ChatActivity;
import com.qualevel.gm99.crop.activity.WebViewActivity;
import com.qualevel.gm99.crop.data.SerializableMap;
import com.qualevel.gm99.crop.data.UserInformation;
import com.qualevel.gm99.crop.floatview.model.RoleData;
import com.qualevel.gm99.crop.floatview.view.FloatView;
import com.qualevel.gm99.crop.floatview.view.MenuView;
import com.qualevel.gm99.crop.utils.Constant;
import com.qualevel.gm99.crop.utils.ResourceMan;
import com.qualevel.gm99.crop.utils.ScreenUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import console.Host;
import standin.server.EventsApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The float button's rules: edges, tucking, the menu, the red point and each item's target. */
@RunWith(RobolectricTestRunner.class)
public class FloatViewRulesTest {

    private Activity activity;
    private FloatView button;
    private WindowManager.LayoutParams params;
    /**
     * width and height are the content view's size, and size is the button's 50 dp in pixels; the
     * expected positions are worked out from these.
     */
    private int width;
    private int height;
    private int size;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs the tasks already posted, so the activity is laid out before the button is shown.
        idle(0);
        UserInformation.getInstance().setLoginStatus(true);
        // The login status is set first; showFloatView runs after it.
        FloatViewManager.getInstance(activity).showFloatView();
        idle(0);
        button = button();
        // The live params object, so later asserts see each move the button makes.
        params = (WindowManager.LayoutParams) button.getLayoutParams();
        width = activity.findViewById(android.R.id.content).getWidth();
        height = activity.findViewById(android.R.id.content).getHeight();
        size = ScreenUtils.dpToPx(activity, 50);
    }

    @After
    public void tearDown() {
        FloatViewManager.getInstance(activity).destroyFloatView();
        UserInformation.getInstance().setLoginStatus(false);
    }

    @Test
    public void snapsToTheNearerEdge() {
        // Dropping the centre 40 px left of the middle snaps the button to x = 0. Its top is the
        // drop point less half the button, so a 50 px button dropped at y 200 sits at y 175.
        drag(width / 2 - 40, 200);
        assertEquals(0, params.x);
        assertEquals(200 - size / 2, params.y);
        drag(width / 2 + 40, 200);
        assertEquals(width - size, params.x);
    }

    @Test
    public void staysOnScreenWhenDraggedPastIt() {
        // Past the bottom-right corner the button is held at width - size and height - size. Past
        // the top-left it is held at 0, 0.
        drag(width + 300, height + 300);
        assertEquals(width - size, params.x);
        assertEquals(height - size, params.y);
        drag(-300, -300);
        assertEquals(0, params.x);
        assertEquals(0, params.y);
    }

    @Test
    public void keepsToTheRightEdgeWhenTurnedToLandscape() {
        // After rotating, the button's right side must lie on the new screen width, not the old
        // one.
        drag(width - 10, 100);
        RuntimeEnvironment.setQualifiers("+land");
        button.dispatchConfigurationChanged(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertEquals(ScreenUtils.getScreenSize(activity.getWindowManager())[0], params.x + button.getWidth());
    }

    @Test
    public void tucksHalfAwayAfterFiveSeconds() {
        // At 4.9 s the logo is still whole; by 5.1 s it is tucked toward the left, where setUp
        // leaves it.
        idle(4900);
        assertEquals("a1_sdk_floatview_logo", logo());
        idle(200);
        assertEquals("a1_sdk_floatview_logo_hide_left", logo());
        // A drag shows the whole logo again and restarts the count, and the button then tucks
        // toward the right edge.
        drag(width - 10, 100);
        assertEquals("a1_sdk_floatview_logo", logo());
        idle(5100);
        assertEquals("a1_sdk_floatview_logo_hide_right", logo());
    }

    @Test
    public void menuOpensAtTheButtonAndIsReversedOnTheRightEdge() {
        // menuParams is read before the tap, but it is the menu's live params, so it reflects
        // where the menu opens.
        MenuView menu = FloatViewManagerImpl.getInstance(activity).getMenuView();
        WindowManager.LayoutParams menuParams = (WindowManager.LayoutParams) menu.getLayoutParams();
        tap();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.GONE, button.getVisibility());
        assertEquals("[logo, user, ac, fb, service, setting]", tags(menu));
        // On the left edge the menu opens at x 0, level with the button, with the logo first.
        assertEquals(0, menuParams.x);
        assertEquals(params.y, menuParams.y);

        menu.getSuspendMenuLayout().findViewWithTag("logo").performClick();
        // Tapping the logo closes the menu; 400 ms lets it finish before the button is checked.
        idle(400);
        assertEquals(View.GONE, menu.getVisibility());
        assertTrue(button.isShown());

        drag(width - 10, 300);
        tap();
        assertEquals("[user, ac, fb, service, setting, logo]", tags(menu));
        // On the right edge the order is reversed, with the logo last, and the menu's right side
        // meets the window width.
        assertEquals(width, menuParams.x + menu.getWidth());
        idle(10100);
        assertEquals("closed after 10 s", View.GONE, menu.getVisibility());
        assertTrue(button.isShown());
    }

    @Test
    public void redPointFollowsTheEventsServer() {
        // redPointAfterInit rebuilds the button so the events request runs again with the new
        // states.
        EventsApi.setStates(0, 1);
        redPointAfterInit();
        assertEquals(View.VISIBLE, redPoint().getVisibility());
        EventsApi.setStates(0, 0);
        redPointAfterInit();
        assertEquals(View.GONE, redPoint().getVisibility());
    }

    @Test
    public void eachMenuItemOpensItsTarget() {
        // The role is set first, so the social and chat items carry server 3 and role r7.
        FloatViewManager.getInstance(activity).setRoleData(new RoleData("3", "r7", "Hero"));
        tap();
        ViewGroup items = FloatViewManagerImpl.getInstance(activity).getMenuView().getSuspendMenuLayout();

        items.findViewWithTag("user").performClick();
        Intent user = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), user.getComponent().getClassName());
        Map<String, String> center = ((SerializableMap) user.getSerializableExtra("requestData")).getMap();
        assertEquals("https://passport.gamesdk.example/center/mobile", center.get("url"));
        // The center's params must begin with the login account followed by "*".
        assertTrue(center.get("params").startsWith(UserInformation.getInstance().getLOGIN_ACCOUNT() + "*"));

        items.findViewWithTag("ac").performClick();
        Intent ac = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), ac.getComponent().getClassName());
        assertEquals(Constant.AC_URL, ac.getStringExtra("url"));

        items.findViewWithTag("fb").performClick();
        Intent fb = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookSocialActivity.class.getName(), fb.getComponent().getClassName());
        assertEquals("3 r7 Hero", fb.getStringExtra("serverId") + " " + fb.getStringExtra("roleId")
                + " " + fb.getStringExtra("roleName"));

        items.findViewWithTag("service").performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        Map<String, String> chatParams = ((SerializableMap) chat.getSerializableExtra("requestData")).getMap();
        assertEquals("https://chat.gamesdk.example/v2/", chatParams.get("url"));
        // The chat's domain is the role's server id.
        assertEquals("3", chatParams.get("domain"));

        items.findViewWithTag("setting").performClick();
        idle(0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Clicking the view with this id in the confirm dialog must hide both the button and the
        // menu.
        confirm.findViewById(ResourceMan.getResourceId(activity, "googleplay_recharge")).performClick();
        idle(0);
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(View.GONE, FloatViewManagerImpl.getInstance(activity).getMenuView().getVisibility());
    }

    @Test
    public void backInTheChatAsksBeforeClosing() {
        tap();
        FloatViewManagerImpl.getInstance(activity).getMenuView().getSuspendMenuLayout().findViewWithTag("service").performClick();
        Activity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Back in the chat must ask first: a dialog shows and the activity is not finishing.
        chat.onBackPressed();
        idle(0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(chat.isFinishing());
    }

    private void redPointAfterInit() {
        Host host = Host.get();
        // Destroying and calling init again makes a fresh events request. settle lets its answer
        // arrive before the button is shown.
        FloatViewManager.getInstance(activity).destroyFloatView();
        FloatViewManager.getInstance(activity).init();
        host.settle();
        FloatViewManager.getInstance(activity).showFloatView();
        // showFloatView adds a new window, so the button field is looked up again.
        button = button();
    }

    /** All windows of the window manager, shown or not. */
    static List<View> windows() {
        // A copy, so the list stays the same if windows are added or removed while it is read.
        return new ArrayList<View>(WindowManagerGlobal.getInstance().getWindowViews());
    }

    static FloatView button() {
        // Returns the first FloatView window, or null if none is shown.
        for (View window : windows()) {
            if (window instanceof FloatView) {
                return (FloatView) window;
            }
        }
        return null;
    }

    private static void idle(long millis) {
        // Advances the paused main looper clock, running each task due within the time given.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    private ImageView part(int index) {
        // The logo and the red point are children of a layout two levels into the button; index 0
        // is the logo and index 1 is the red point.
        ViewGroup root = (ViewGroup) ((ViewGroup) button.getChildAt(0)).getChildAt(0);
        return (ImageView) root.getChildAt(index);
    }

    private String logo() {
        // Names the logo by the resource its drawable was created from, so the tucked and whole
        // images can be told apart.
        return activity.getResources().getResourceEntryName(shadowOf(part(0).getDrawable()).getCreatedFromResId());
    }

    private ImageView redPoint() {
        return part(1);
    }

    private static String tags(MenuView menu) {
        List<Object> tags = new ArrayList<Object>();
        for (int i = 0; i < menu.getSuspendMenuLayout().getChildCount(); i++) {
            tags.add(menu.getSuspendMenuLayout().getChildAt(i).getTag());
        }
        return tags.toString();
    }

    private void tap() {
        // Taps at the button's centre, with down and up at the same point; 400 ms lets the menu
        // open.
        float x = size / 2f;
        touch(MotionEvent.ACTION_DOWN, params.x + x, params.y + x);
        touch(MotionEvent.ACTION_UP, params.x + x, params.y + x);
        idle(400);
    }

    /** Drags the button's centre to x, y (window coordinates) and lets go. */
    private void drag(int x, int y) {
        // Moves in four equal quarters from the centre. For example, a centre at x 25 dragged to
        // 425 moves through 125, 225, 325 and 425.
        float fromX = params.x + size / 2f;
        float fromY = params.y + size / 2f;
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        for (int i = 1; i <= 4; i++) {
            touch(MotionEvent.ACTION_MOVE, fromX + (x - fromX) * i / 4, fromY + (y - fromY) * i / 4);
        }
        touch(MotionEvent.ACTION_UP, x, y);
        // Runs the tasks the release posts, such as the snap to an edge.
        idle(0);
    }

    /** A touch at a point in window coordinates; the raw point lies below the status bar. */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Raw y is shifted down by the status bar height, so window coordinates map to screen
        // coordinates.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y + ScreenUtils.getStatusHeight(activity), 0);
        // The local point is made relative to the button's top-left corner, as dispatchTouchEvent
        // expects.
        event.setLocation(x - params.x, y - params.y);
        button.dispatchTouchEvent(event);
        // The event is handed back to MotionEvent's pool once it has been dispatched.
        event.recycle();
    }
}
