// Stand-in for Google Play In-app Billing v3's Inventory: what an inventory query found, the asked
// products' details and the purchases the user owns (bought, not yet consumed).
package com.qualevel.gamesdk.billing.libs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new LinkedHashMap<String, SkuDetails>();
    private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

    Inventory() {
    }

    /** The product's details, or null when the query did not find it. */
    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchaseMap.values());
    }

    void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        // Keyed by purchase token here; the sample keys purchases by SKU.
        mPurchaseMap.put(purchase.getToken(), purchase);
    }
}
