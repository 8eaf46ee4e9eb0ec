package com.qualevel.gm99.crop.googleplayV3;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.gm99.jyqz.AppActivity;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.qualevel.gamesdk.AtlasGameSDKApi;
import com.qualevel.gamesdk.billing.libs.IabHelper;
import com.qualevel.gamesdk.billing.libs.IabResult;
import com.qualevel.gamesdk.billing.libs.Purchase;
import com.qualevel.gamesdk.callback.LoginCallback;
import com.qualevel.gamesdk.callback.PurchaseCallback;
import com.qualevel.gamesdk.crop.config.SDKConfig;
import com.qualevel.gm99.crop.activity.WebViewActivity;
import com.qualevel.gm99.crop.data.UserInformation;
import com.qualevel.gm99.crop.framework.AtlasGameSDK;
import com.veltevio.jni.usersystem.implement.AtlasSDKHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import console.Host;
import standin.server.AccountApi;
import standin.server.Request;
import standin.server.Response;
import standin.server.ShopApi;
import standin.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The purchase from the game, through the facade, the Google Play screen and the shop. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /** The retry button of the failed delivery dialog. */
    private static final String RETRY = "請求傳送";

    private Host host;
    private AppActivity game;
    private AtlasGameSDKApi sdk;
    /** What the purchase callback got: "1 productId" or "0 msg". */
    private final List<String> results = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        // Nulls the static instance fields so no helper or user state from an earlier test stays
        // in them.
        clear(AtlasSDKHelper.class, "sInstance");
        clear(UserInformation.class, "instance");
        host = Host.get();
        game = (AppActivity) host.launch(AppActivity.class, null);
        sdk = AtlasSDKHelper.getInstance().getAtlasSDK();
    }

    @After
    public void tearDown() {
        // Undoes shared static changes: a paid mark that was set but never used, the webpay
        // setting, and the callback route that failedDeliveryOffersRetryThatDelivers replaces.
        IabHelper.clearPurchasePaidMark();
        StubServer.get().applySetting("webpay", new String[]{"off"});
        ShopApi.register(StubServer.get());
    }

    /**
     * Resolves a string resource by name at run time, e.g. "toast_login_info", so asserts compare
     * with the text the app itself shows.
     */
    private String string(String name) {
        return game.getString(game.getResources().getIdentifier(name, "string", game.getPackageName()));
    }

    /**
     * Field.set with a null target works only on static fields; on an instance field it throws
     * NullPointerException.
     */
    private static void clear(Class<?> cls, String field) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Logs in as guest or through Facebook, then waits until the user information reports logged
     * in; the callback fails the test on any state other than 1.
     */
    private void login(boolean guest) {
        LoginCallback callback = new LoginCallback() {
            @Override
            public void onResult(int stateCode, Map<String, String> params) {
                assertEquals(1, stateCode);
            }
        };
        if (guest) {
            sdk.sqSDKGuestLogin(game, callback);
        } else {
            sdk.sqSDKFacebookLogin(game, callback);
        }
        await(() -> UserInformation.getInstance().getLoginStatus());
    }

    /** A purchase from the game; returns once the callback got its answer. */
    private void purchase(String productId, String cpOrderId) {
        // Counting from the current size lets one test make several purchases: with one result
        // already recorded, the wait ends when the second arrives.
        final int before = results.size();
        purchaseUntil(productId, cpOrderId, () -> results.size() > before);
    }

    private void purchaseUntil(String productId, String cpOrderId, Callable<Boolean> condition) {
        // Role id "r1" and the other fixed values go into every purchase;
        // openWebPaymentOffersTheChooser looks for roleId=r1 in the loaded page address.
        sdk.sqSDKInAppPurchase(game, "r1", "Hero", "10", "3", productId, cpOrderId, "",
                new PurchaseCallback() {
                    @Override
                    public void onResult(int stateCode, Map<String, String> params) {
                        // Success records "1 " plus the product id; any other code is followed by
                        // the msg parameter, e.g. "0 [10000]User Canceled" for an unpaid purchase.
                        results.add(stateCode + " " + (stateCode == 1 ? params.get("productId") : params.get("msg")));
                    }
                });
        await(condition);
    }

    /**
     * host.find reports a missing view with IllegalArgumentException; turning that into false lets
     * this serve as an await condition.
     */
    private boolean shown(String idName) {
        try {
            host.find(idName);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Lets the program run until the condition holds (the server calls go through AsyncTasks). */
    private void await(Callable<Boolean> condition) {
        try {
            host.settle();
            // Checks the condition before each wait, at most 50 times 0.2 s apart (about ten
            // seconds). A condition already true ends after the single settle, and one never true
            // just returns, leaving the following asserts to fail. Any exception becomes an
            // AssertionError.
            for (int i = 0; i < 50 && !condition.call(); i++) {
                host.waitSeconds(0.2);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A copy of the shop's order ids in its key order; lastOrder treats the final key as the
     * newest order and throws IndexOutOfBoundsException when there are none.
     */
    private static List<String> orderIds() {
        return new ArrayList<String>(ShopApi.orders().keySet());
    }

    private static String lastOrder() {
        List<String> ids = orderIds();
        return ids.get(ids.size() - 1);
    }

    private static int purchaseConversions() {
        int n = 0;
        // Iterates while holding the list's monitor, and checks each purchase-label entry for the
        // configured app id, value 1.00 and repeatable true.
        synchronized (AdWordsConversionReporter.conversions) {
            for (AdWordsConversionReporter.Conversion c : AdWordsConversionReporter.conversions) {
                if (SDKConfig.ADWORDS_PURCHASE_LABEL.equals(c.label)) {
                    assertEquals(SDKConfig.ADWORDS_APP_ID + " 1.00 true", c.conversionId + " " + c.value + " " + c.repeatable);
                    n++;
                }
            }
        }
        return n;
    }

    /** Taps the shown view with this text (views made in code, without an id). */
    private void tapText(String text) {
        // Searches each window's view tree in the host's order and clicks the first match, then
        // settles so the click's work has run before returning.
        for (View root : host.windows()) {
            View view = withText(root, text);
            if (view != null) {
                view.performClick();
                host.settle();
                return;
            }
        }
        throw new AssertionError("no view reads " + text);
    }

    private static View withText(View view, String text) {
        // Depth first: a visible TextView (a Button is one too) whose text equals exactly the
        // given text matches, and its children are never searched since it is not a ViewGroup.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The address the web page screen loaded, decoded (the page goes through the session redirect). */
    private String loadedPage() throws Exception {
        assertTrue(String.valueOf(host.top()), host.top() instanceof WebViewActivity);
        // The WebView's last loaded URL is decoded so that the target address carried inside the
        // session redirect can be found with contains.
        return URLDecoder.decode(shadowOf((WebView) host.find("webview_content")).getLastLoadedUrl(), "UTF-8");
    }

    @Test
    public void paidPurchaseIsOrderedConsumedDeliveredAndReported() {
        // markNextPurchasePaid makes the Google Play step succeed, so exactly one new order
        // appears and the shop's flag for it is true.
        login(false);
        int orders = orderIds().size();
        IabHelper.markNextPurchasePaid();
        purchase("gem_60", "cp-1");
        assertEquals(Collections.singletonList("1 gem_60"), results);
        assertEquals(orders + 1, orderIds().size());
        assertTrue(ShopApi.orders().get(lastOrder()));
        assertTrue(host.top() instanceof AppActivity);
    }

    @Test
    public void unpaidPurchaseIsCancelledAndNothingDelivered() {
        login(false);
        // Without the paid mark the answer is code 0 with User Canceled; the order was still
        // created but its flag stays false.
        purchase("gem_300", "cp-3");
        assertEquals(Collections.singletonList("0 [10000]User Canceled"), results);
        assertFalse(ShopApi.orders().get(lastOrder()));
        assertTrue(host.top() instanceof AppActivity);
    }

    @Test
    public void unknownProductAndLoggedOutUserGetTheirErrors() {
        login(false);
        int orders = orderIds().size();
        // An unknown product is refused before any order is made, so the count stays the same.
        purchase("gem_none", "cp-4");
        assertEquals(Collections.singletonList("0 unknown product: gem_none"), results);
        assertEquals(orders, orderIds().size());

        UserInformation.getInstance().initUserInformation();
        // With the user information reset, the purchase gets no callback answer, only the login
        // toast; the always-true condition makes this wait a single settle.
        purchaseUntil("gem_60", "cp-5", () -> true);
        assertEquals(1, results.size());
        assertEquals(string("toast_login_info"), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pendingPurchaseIsConsumedAndDeliveredFirst() throws Exception {
        login(false);
        // This unpaid purchase leaves an undelivered order whose id becomes the developer payload
        // of the paid purchase below.
        purchase("gem_300", "cp-6");
        final String order = lastOrder();
        // an earlier run paid for that order and ended before consuming it
        IabHelper earlier = new IabHelper(game, SDKConfig.GOOGLE_API_KEY);
        IabHelper.markNextPurchasePaid();
        // 188 is the request code; the listener checks that the order id comes back unchanged as
        // the payload.
        earlier.launchPurchaseFlow(game, "gem_300", 188, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                assertEquals(order, info.getDeveloperPayload());
            }
        }, order);
        host.settle();

        int orders = orderIds().size();
        // The wait ends at the first new answer, which is the pending gem_300 being delivered for
        // the earlier order, and no new order id appears.
        purchase("gem_60", "cp-7");
        assertEquals(Arrays.asList("0 [10000]User Canceled", "1 gem_300"), results);
        assertTrue(ShopApi.orders().get(order));
        assertEquals(orders, orderIds().size());
        // delivered once: the next purchase has nothing pending
        purchase("gem_60", "cp-8");
        assertEquals("0 [10000]User Canceled", results.get(2));
    }

    @Test
    public void failedDeliveryOffersRetryThatDelivers() {
        login(false);
        // A 503 on the delivery callback route makes delivery fail, so this wait targets the retry
        // dialog in the first window, and no callback answer or true flag exists yet.
        StubServer.get().route("shop.example", "/google_play/callback", new StubServer.Handler() {
            @Override
            public Response handle(Request request) {
                return Response.status(503, "shop down");
            }
        });
        IabHelper.markNextPurchasePaid();
        purchaseUntil("gem_60", "cp-9", () -> withText(host.windows().get(0), RETRY) != null);
        assertTrue(results.isEmpty());
        assertFalse(ShopApi.orders().get(lastOrder()));

        // Restoring the shop's routes before tapping retry lets the second delivery attempt
        // succeed.
        ShopApi.register(StubServer.get());
        tapText(RETRY);
        await(() -> !results.isEmpty());
        assertEquals(Collections.singletonList("1 gem_60"), results);
        assertTrue(ShopApi.orders().get(lastOrder()));
        assertTrue(host.top() instanceof AppActivity);
    }

    @Test
    public void onlyTheFirstPurchaseReportsTheAdWordsConversion() {
        login(false);
        // The count is taken first because the static conversion list may already hold entries;
        // two paid purchases must add only one.
        int before = purchaseConversions();
        IabHelper.markNextPurchasePaid();
        purchase("gem_60", "cp-10");
        IabHelper.markNextPurchasePaid();
        purchase("gem_300", "cp-11");
        assertEquals(Arrays.asList("1 gem_60", "1 gem_300"), results);
        assertEquals(before + 1, purchaseConversions());
    }

    @Test
    public void unboundGuestIsOfferedTheUpgradeUntilBound() throws Exception {
        login(true);
        int orders = orderIds().size();
        // An unbound guest gets the upgrade dialog instead of Google Play. Declining returns to
        // the game, and accepting opens the bind page. Neither choice makes an order or a callback
        // answer.
        purchaseUntil("gem_60", "cp-12", () -> shown("negativeButton"));
        assertEquals(string("dialog_upgrade_account"), ((TextView) host.find("title")).getText().toString());
        host.tap("negativeButton");
        assertTrue(host.top() instanceof AppActivity);

        purchaseUntil("gem_60", "cp-13", () -> shown("positiveButton"));
        host.tap("positiveButton");
        String page = loadedPage();
        assertTrue(page, page.contains("https://passport.gamesdk.example/bind/view"));
        host.back();
        assertTrue(results.isEmpty());
        assertEquals(orders, orderIds().size());

        // bound on the upgrade page: the purchase goes to Google Play
        assertTrue(AccountApi.bind(UserInformation.getInstance().getLOGIN_ACCOUNT(), "player-bound"));
        // Once the account is bound, the purchase reaches Google Play: an order is made and, being
        // unpaid, it is cancelled.
        purchase("gem_60", "cp-14");
        assertEquals(Collections.singletonList("0 [10000]User Canceled"), results);
        assertEquals(orders + 1, orderIds().size());
    }

    @Test
    public void openWebPaymentOffersTheChooser() throws Exception {
        login(false);
        // With webpay on, the chooser appears in GooglePlayV3Activity. The third-party option
        // loads the store page carrying the role id, and picking Google Play on a second purchase
        // ends as an unpaid cancel.
        StubServer.get().applySetting("webpay", new String[]{"on"});
        purchaseUntil("gem_60", "cp-15", () -> shown("layout_third_payment"));
        assertTrue(host.top() instanceof GooglePlayV3Activity);
        host.tap("layout_third_payment");
        String page = loadedPage();
        assertTrue(page, page.contains("https://mstore.gamesdk.example/mobile/?"));
        assertTrue(page, page.contains("roleId=r1"));
        host.back();

        purchaseUntil("gem_60", "cp-16", () -> shown("layout_google_play"));
        host.tap("layout_google_play");
        await(() -> !results.isEmpty());
        assertEquals(Collections.singletonList("0 [10000]User Canceled"), results);
    }

    @Test
    public void anotherStoreOffersTheChooser() {
        // With another publish platform, set before the phone info is read again, the chooser
        // shows over the game itself; closing it with ivClose leaves the game on top.
        AtlasGameSDK.PUBLISHPLATFORM = "anotherStore";
        UserInformation.getInstance().initCellPhoneInfo(game);
        login(false);
        purchaseUntil("gem_60", "cp-17", () -> shown("layout_third_payment"));
        assertTrue(host.top() instanceof AppActivity);
        host.tap("ivClose");
        assertTrue(host.top() instanceof AppActivity);

        purchaseUntil("gem_60", "cp-18", () -> shown("layout_google_play"));
        host.tap("layout_google_play");
        await(() -> !results.isEmpty());
        assertEquals(Collections.singletonList("0 [10000]User Canceled"), results);
    }
}
