/*
 * Converts dp to pixels and reports the display size and its height-to-width ratio, all from the
 * resources' DisplayMetrics.
 */
package net.fenrezo.shisheng.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与 dp/px 换算
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel; 3 dp at density
        // 1.5 gives 4.5 + 0.5 → 5.
        return (int) (dpValue * scale + 0.5f);
    }

    // 屏幕宽高（像素）
    public static Point getScreenMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    // 屏幕高宽比
    public static float getScreenRate(Context context) {
        Point p = getScreenMetrics(context);
        return (float) p.y / (float) p.x;
    }
}
