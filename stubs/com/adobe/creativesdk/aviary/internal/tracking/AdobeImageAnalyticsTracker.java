/*
 * Stand-in for the host's analytics tracker, which is not to be had: it logs each event with its
 * attributes under the tag "Analytics".
 */
package com.adobe.creativesdk.aviary.internal.tracking;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public final class AdobeImageAnalyticsTracker {

    private static final AdobeImageAnalyticsTracker INSTANCE = new AdobeImageAnalyticsTracker();

    private AdobeImageAnalyticsTracker() {
    }

    public static AdobeImageAnalyticsTracker a(Context context) {
        return INSTANCE;
    }

    /**
     * Logs the event; the attributes are name and value pairs.
     */
    public void a(String event, String... attributes) {
        Log.i("Analytics", attributes.length == 0 ? event : event + " " + Arrays.toString(attributes));
    }
}
