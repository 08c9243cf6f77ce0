/* Stand-in for SuperToasts 2's PaletteUtils, which no registry serves: only the member the app calls. */
package com.github.johnpersano.supertoasts.library.utils;

import android.graphics.Color;

public class PaletteUtils {
    /** An opaque colour from its hex digits, e.g. "F44336". */
    public static int getSolidColor(String color) {
        return Color.parseColor("#" + color);
    }
}
