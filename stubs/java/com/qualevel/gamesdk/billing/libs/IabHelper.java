// Stand-in for Google Play In-app Billing v3's IabHelper (the helper class apps copy in beside their
// own code), with just the members GooglePlayV3Activity uses. A plain billing service kept in memory:
// setup succeeds; an inventory query lists the asked products found in the store's catalogue (the
// shop's product list, standin.server.ShopApi, in US dollars) and the purchases owned and not yet
// consumed; the purchase flow answers unpaid (user cancelled) unless a test has called
// markNextPurchasePaid(); a paid purchase carries the caller's extraData as its developer payload,
// its JSON and a signature, and stays owned until consumed. Results arrive on the main looper.
package com.qualevel.gamesdk.billing.libs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import standin.server.ShopApi;

public class IabHelper {
    private static final String TAG = "IabHelper";

    static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    /** The store's side: purchases paid and not yet consumed, kept for every app in this process. */
    private static final List<Purchase> sOwned = new ArrayList<Purchase>();
    private static boolean sNextPurchasePaid;
    private static int sOrderCount;

    public boolean mDisposed = false;

    private final Context mContext;
    private final String mSignatureBase64;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    private boolean mAsyncInProgress;
    private String mAsyncOperation = "";
    private boolean mDisposeAfterAsync;
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * For tests only: the next purchase flow is paid instead of cancelled. Nothing in the program
     * calls this.
     */
    public static synchronized void markNextPurchasePaid() {
        sNextPurchasePaid = true;
    }

    /** For tests only: takes back a mark that no purchase flow has used. */
    public static synchronized void clearPurchasePaidMark() {
        sNextPurchasePaid = false;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Unlike IabHelper, no service is bound and nothing checks for an earlier setup or a disposal.
     * A listener always gets success on the main looper, so billing is never reported unsupported.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Billing service connected (stand-in).");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDisposed && listener != null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                }
            }
        });
    }

    /**
     * Unlike IabHelper, this runs on the main looper rather than a background thread and always
     * reports success. Subscription skus are ignored, and details are looked up only for
     * moreItemSkus, not also for owned products.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("refresh inventory");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Inventory inv = new Inventory();
                synchronized (IabHelper.class) {
                    for (Purchase p : sOwned) {
                        inv.addPurchase(p);
                    }
                }
                if (querySkuDetails && moreItemSkus != null) {
                    for (String sku : moreItemSkus) {
                        String price = ShopApi.productPrice(sku);
                        if (price != null) {
                            // Prices come from the shop list: for example "4.99" moves six places
                            // to 4990000 micros, and a sku with no price gets no details.
                            String micros = new BigDecimal(price).movePointRight(6).toBigInteger().toString();
                            inv.addSkuDetails(new SkuDetails(sku, micros, ShopApi.CURRENCY));
                        }
                    }
                }
                logDebug("Inventory: " + inv.getAllPurchases().size() + " owned purchase(s).");
                flagEndAsync();
                if (!mDisposed && listener != null) {
                    listener.onQueryInventoryFinished(
                            new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
                }
            }
        });
    }

    public void launchPurchaseFlow(Activity act, final String sku, final int requestCode,
                                   OnIabPurchaseFinishedListener listener, final String extraData)
            throws IabAsyncInProgressException {
        // Unlike IabHelper, which throws IllegalStateException when not set up or disposed, this
        // checks neither and starts no store activity.
        flagStartAsync("launchPurchaseFlow");
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        final boolean paid;
        synchronized (IabHelper.class) {
            paid = sNextPurchasePaid;
            sNextPurchasePaid = false;
        }
        // The store's purchase screen answers as an activity result would.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                int resultCode = Activity.RESULT_CANCELED;
                if (paid) {
                    String json = purchaseJson(sku, extraData);
                    String signature = sign(json);
                    try {
                        Purchase purchase = new Purchase(json, signature);
                        synchronized (IabHelper.class) {
                            sOwned.add(purchase);
                        }
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
                    data.putExtra(RESPONSE_INAPP_PURCHASE_DATA, json);
                    data.putExtra(RESPONSE_INAPP_SIGNATURE, signature);
                    resultCode = Activity.RESULT_OK;
                    logDebug("Purchase of " + sku + " paid, payload " + extraData);
                } else {
                    logDebug("Purchase of " + sku + " not paid: user cancelled.");
                }
                handleActivityResult(requestCode, resultCode, data);
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Unlike IabHelper, the signature is never verified there, which fails with -1003. Null
        // data counts as a cancel rather than a bad response, and every other non-OK outcome is
        // also reported as user cancelled.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();
        if (resultCode == Activity.RESULT_OK && data != null
                && data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK) == BILLING_RESPONSE_RESULT_OK) {
            try {
                Purchase purchase = new Purchase(data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA),
                        data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(-1002, "Failed to parse purchase data."), null);
            }
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("consume");
        // Consumption runs on the main looper, not on a background thread as in IabHelper.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                IabResult result = consume(purchase);
                flagEndAsync();
                if (!mDisposed && listener != null) {
                    listener.onConsumeFinished(purchase, result);
                }
            }
        });
    }

    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("consume");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<IabResult> results = new ArrayList<IabResult>();
                for (Purchase purchase : purchases) {
                    results.add(consume(purchase));
                }
                flagEndAsync();
                if (!mDisposed && listener != null) {
                    listener.onConsumeMultiFinished(purchases, results);
                }
            }
        });
    }

    public void disposeWhenFinished() {
        if (mAsyncInProgress) {
            mDisposeAfterAsync = true;
        } else {
            dispose();
        }
    }

    /**
     * Disposal only marks the helper and drops the purchase listener, since there is no service to
     * unbind.
     */
    private void dispose() {
        mDisposed = true;
        mPurchaseListener = null;
    }

    private IabResult consume(Purchase purchase) {
        synchronized (IabHelper.class) {
            for (int i = 0; i < sOwned.size(); i++) {
                if (sOwned.get(i).getToken().equals(purchase.getToken())) {
                    sOwned.remove(i);
                    logDebug("Consumed " + purchase.getSku());
                    return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
                }
            }
        }
        return new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
    }

    private String purchaseJson(String sku, String payload) {
        JSONObject o = new JSONObject();
        try {
            int n;
            synchronized (IabHelper.class) {
                n = ++sOrderCount;
            }
            o.put("orderId", String.format("GPA.0000-0000-0000-%05d", n));
            o.put("packageName", mContext.getPackageName());
            o.put("productId", sku);
            o.put("purchaseTime", System.currentTimeMillis());
            o.put("purchaseState", 0);
            o.put("developerPayload", payload);
            o.put("purchaseToken", UUID.randomUUID().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o.toString();
    }

    /** The store signs the purchase JSON for this app (here: HMAC-SHA256 keyed with the app's key). */
    private String sign(String json) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(String.valueOf(mSignatureBase64).getBytes("UTF-8"), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(json.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        // Unlike IabHelper, which throws IllegalStateException for a disposed helper, only an
        // operation already running blocks a new one here.
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
    }

    private void flagEndAsync() {
        mAsyncOperation = "";
        mAsyncInProgress = false;
        if (mDisposeAfterAsync) {
            dispose();
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }
}
