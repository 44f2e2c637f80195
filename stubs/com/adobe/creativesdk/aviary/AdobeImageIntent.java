/*
 * Stand-in for the host's intent constants, which are not to be had.
 */
package com.adobe.creativesdk.aviary;

import android.content.ComponentName;
import android.content.Context;

public final class AdobeImageIntent {

    private AdobeImageIntent() {
    }

    /**
     * The host's service that collects logs for a bug report.
     */
    public static ComponentName getLogsCollectorComponent(Context context) {
        return new ComponentName(context, AdobeImageIntent.class.getPackage().getName() + ".LogsCollectorService");
    }
}
