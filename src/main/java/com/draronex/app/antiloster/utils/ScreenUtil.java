package com.draronex.app.antiloster.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen units and status bar.
 */
public class ScreenUtil {

    /**
     * dp to px with the screen density, rounded, e.g. 48 dp at density 2 gives 96.
     */
    public static int dip2px(float dp) {
        // The system density needs no context; it is the device density, not one an app
        // configuration overrides.
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 rounds positive values to the nearest, e.g. 1 dp at density 2.75 gives 3.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Sets the status bar colour (Android 5.0 and later; older versions keep theirs).
     */
    public static void setStatusBarColor(Activity activity, @ColorRes int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // A translucent status bar would not show the colour, and the colour is drawn only
            // with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, colorId));
        }
    }
}
