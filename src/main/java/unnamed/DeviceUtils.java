package unnamed;

import android.content.Context;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * A tablet is a screen whose smallest width is 600 dp or more.
     */
    public static boolean isTablet(Context context) {
        // Smallest width ignores orientation, so rotating never changes the answer.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
