package com.ixlerel.dev397790.app740100;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

/**
 * Theme attribute lookups shared by the screens.
 */
public class ThemeUtils {

    /** Colour of a theme attribute. */
    public static int resolveColor(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, Color.BLACK);
        } finally {
            a.recycle();
        }
    }

    /** Resource id a theme attribute points to, 0 when it is unset. */
    public static int resolveResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, false)
                && value.type == TypedValue.TYPE_REFERENCE) {
            return value.data;
        }
        return 0;
    }

    public static Context getThemedContext(Context context, int style) {
        return new ContextThemeWrapper(context, style);
    }

    /** Default primary text colour of a (themed) context. */
    public static int getPrimaryTextColor(Context themed) {
        TypedArray a = themed.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        try {
            return a.getColor(0, Color.BLACK);
        } finally {
            a.recycle();
        }
    }

    /** The active colour at half its alpha. */
    public static int getInactiveColor(Context themed, int active) {
        return ColorUtils.setAlphaComponent(active, Color.alpha(active) / 2);
    }

    public static boolean useFlexibleColumns(Context context) {
        return true;
    }

    /** Width in pixels that the given span count of columns should fill. */
    public static int getBaseGridWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.base_grid_width);
    }
}
