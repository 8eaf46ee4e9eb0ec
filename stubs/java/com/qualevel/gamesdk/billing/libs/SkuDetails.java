// Stand-in for Google Play In-app Billing v3's SkuDetails: one product's store listing. This app's
// variant hands out the price in micros as a String.
package com.qualevel.gamesdk.billing.libs;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String mSku;
    private final String mPriceMicros;
    private final String mCurrencyCode;

    SkuDetails(String sku, String priceMicros, String currencyCode) {
        mSku = sku;
        mPriceMicros = priceMicros;
        mCurrencyCode = currencyCode;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public String getPriceMicros() {
        return mPriceMicros;
    }

    String getSku() {
        return mSku;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("productId", mSku);
            // The type is fixed to inapp here; the sample prints the listing's own JSON.
            json.put("type", "inapp");
            json.put("price_amount_micros", mPriceMicros);
            json.put("price_currency_code", mCurrencyCode);
        } catch (JSONException e) {
            // only string values: cannot happen
        }
        return "SkuDetails:" + json;
    }
}
