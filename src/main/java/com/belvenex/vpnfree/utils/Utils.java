/*
 * Static helpers for density conversion and the package name.
 */
package com.belvenex.vpnfree.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class Utils {

    // ==========================================================================================================
    // Display
    // ==========================================================================================================

    /**
     * Example: 25 dp on an xhdpi screen (320 dpi) gives 50 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        // densityDpi over DENSITY_DEFAULT (160) gives the scale; the float cast keeps fractional
        // scales, so 10 dp on an hdpi screen (240 dpi) gives 15 px rather than 10.
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    // ==========================================================================================================
    // App
    // ==========================================================================================================
    public static String getPackage(Context context) {
        // The package of the app that the given context belongs to.
        return context.getPackageName();
    }
}
