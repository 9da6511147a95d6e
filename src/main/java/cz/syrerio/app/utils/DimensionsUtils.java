package cz.syrerio.app.utils;

import android.content.Context;

/**
 * Static class converting dimensions
 */
public final class DimensionsUtils {
    /**
     * Converts density independent pixels to pixels, rounded to the nearest pixel.
     */
    public static int pxFromDp(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
