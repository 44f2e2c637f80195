package unnamed;

import android.content.Context;
import android.content.res.TypedArray;

public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * The colour that the context's theme gives the attribute, or 0 when it gives none.
     */
    public static int resolveAttrColor(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        int color = array.getColor(0, 0);
        // Recycle only after reading, because the array is a pooled resource and must not be used
        // afterwards.
        array.recycle();
        return color;
    }
}
