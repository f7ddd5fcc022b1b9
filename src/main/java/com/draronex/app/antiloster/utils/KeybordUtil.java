package com.draronex.app.antiloster.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Soft keyboard state.
 */
public class KeybordUtil {

    /**
     * Whether the soft keyboard shows: true when the visible part of the window ends more than a
     * quarter of the window's height above its bottom (the keyboard covers it).
     */
    public static boolean isSoftShowing(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        int height = decorView.getHeight();
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        // E.g. a 2000 px window whose visible frame ends at 1200 gives 800 > 500: showing.
        return height - rect.bottom > height / 4;
    }
}
