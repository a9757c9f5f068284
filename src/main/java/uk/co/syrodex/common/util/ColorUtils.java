package uk.co.syrodex.common.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.ImageView;

/**
 * Class for color utility methods.
 */
public class ColorUtils {

    /**
     * Convert a Hex RGB string to a string in HTML format (e.g #123 or 123 becomes #112233)
     *
     * @param color The Hex color string.
     *
     * @return An HTML color string in the format #RRGGBB or #RRGGBBAA, or the input if it cannot be converted.
     */
    public static final String updateToHtmlColor(@NonNull String color) {
        // "#abc" and "abc" give "#aabbcc", "a1b2c3" gives "#a1b2c3", and "12345" comes back
        // unchanged. Characters are not checked to be hex digits.
        int length = color.length();

        boolean hasLeadSymbol = color.startsWith("#");

        if (hasLeadSymbol && (length == 7 || length == 9)) {
            // It's already in the correct format.
            return color;
        }

        StringBuilder html = new StringBuilder("#");

        // The length is 4 with a '#' and 3 without. The loop skips the '#' so it is not doubled.
        if (length == (hasLeadSymbol ? 4 : 3)) {
            // Double the characters if only a short RGB string (e.g #123).
            for (int i = 0; i < length; ++i) {
                char letter = color.charAt(i);
                if (letter != '#') {
                    html.append(letter);
                    html.append(letter);
                }
            }
        } else if (!hasLeadSymbol && (length == 6 || length == 8)) {
            // The string is in the correct format without the leading '#'
            html.append(color);
        } else {
            return color;
        }

        return html.toString();
    }

    /**
     * Tint the foreground and/or background drawable {@link ImageView}.
     * @param imageView The image view to tint.
     * @param tintForeground True to tint the foreground (drawable).
     * @param colorForeground The color to tint the foreground.
     * @param tintBackground True to tint the background.
     * @param colorBackground The color to tint the background.
     */
    public static void tint(ImageView imageView, boolean tintForeground, @ColorInt int colorForeground,
                            boolean tintBackground, @ColorInt int colorBackground) {
        // From API 21 the platform tint is used. Earlier versions use an SRC_IN colour filter,
        // which replaces the colour but keeps the alpha. mutate() stops the tint reaching other
        // drawables that share the same constant state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (tintForeground) {
                // The view must have a drawable, and a background when tinting it. A null one
                // throws NullPointerException.
                DrawableCompat.setTint(imageView.getDrawable().mutate(), colorForeground);
            }

            if (tintBackground) {
                DrawableCompat.setTint(imageView.getBackground().mutate(), colorBackground);
            }
        } else {
            if (tintForeground) {
                imageView.getDrawable().mutate().setColorFilter(colorForeground, PorterDuff.Mode.SRC_IN);
            }

            if (tintBackground) {
                imageView.getBackground().mutate().setColorFilter(colorBackground, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Tint a {@link Drawable}.
     * @param drawable The drawable to tint.
     * @param color The color to tint the drawable.
     */
    public static void tint(Drawable drawable, @ColorInt int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.setTint(drawable.mutate(), color);
        } else {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

}
