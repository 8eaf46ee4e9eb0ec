// Stand-in for the Google AdWords conversion tracking SDK's AdWordsConversionReporter: records each
// referrer and conversion it is told of (static lists a test can read) and prints each as an
// ADWORDS line.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdWordsConversionReporter {

    /** One reported conversion. */
    public static final class Conversion {
        public final String conversionId;
        public final String label;
        public final String value;
        public final boolean repeatable;

        Conversion(String conversionId, String label, String value, boolean repeatable) {
            this.conversionId = conversionId;
            this.label = label;
            this.value = value;
            this.repeatable = repeatable;
        }

        @Override
        public String toString() {
            return conversionId + " " + label + " " + value + (repeatable ? " repeatable" : " once");
        }
    }

    /** Every conversion reported, oldest first. */
    public static final List<Conversion> conversions = Collections.synchronizedList(new ArrayList<Conversion>());
    /** Every referrer registered, oldest first (null when the intent had no data). */
    public static final List<Uri> referrers = Collections.synchronizedList(new ArrayList<Uri>());

    public static void registerReferrer(Context context, Uri referrer) {
        referrers.add(referrer);
        System.out.println("ADWORDS registerReferrer " + referrer);
    }

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
                                              boolean repeatable) {
        Conversion conversion = new Conversion(conversionId, label, value, repeatable);
        conversions.add(conversion);
        System.out.println("ADWORDS conversion " + conversion);
    }
}
