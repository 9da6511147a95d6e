package cz.syrerio.app.utils;

import android.graphics.Color;

import androidx.annotation.ColorInt;

/**
 * Static class for colour parsing and mixing
 */
public final class ColorUtils {
    /**
     * Used for a null or unparsable colour string.
     */
    @ColorInt
    public static final int FALLBACK_COLOR = Color.GRAY;

    /**
     * Parses "#RRGGBB" or "#AARRGGBB". Null or bad input gives FALLBACK_COLOR.
     */
    @ColorInt
    public static int parseColor(String color) {
        if (color == null) {
            return FALLBACK_COLOR;
        }
        try {
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            return FALLBACK_COLOR;
        }
    }

    /**
     * Replaces the alpha of color with ratio (0 to 1) of full opacity.
     */
    @ColorInt
    public static int getColorWithAlpha(@ColorInt int color, float ratio) {
        int alpha = Math.round(255 * ratio);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Lays overlay over base, weighted by the overlay's alpha; the result is opaque.
     */
    @ColorInt
    public static int mergeColors(@ColorInt int base, @ColorInt int overlay) {
        float a = Color.alpha(overlay) / 255f;
        return Color.rgb(
                Math.round(Color.red(overlay) * a + Color.red(base) * (1 - a)),
                Math.round(Color.green(overlay) * a + Color.green(base) * (1 - a)),
                Math.round(Color.blue(overlay) * a + Color.blue(base) * (1 - a)));
    }

    /**
     * True when the perceived brightness is below half.
     */
    public static boolean isColorDark(@ColorInt int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness >= 0.5;
    }
}
