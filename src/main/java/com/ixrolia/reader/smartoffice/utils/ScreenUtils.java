package com.ixrolia.reader.smartoffice.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ScreenUtils {
    /**
     * Convert Dp to Pixel
     * Dp 값을 픽셀 값으로 변환
     */
    public static float dpToPx(Context context, float dp) {
        if (context == null) {
            return -1;
        }
        return dp * context.getResources().getDisplayMetrics().density;
    }


    /**
     * Convert Pixel to Dp
     * 픽셀 값을 Dp 값으로 변환
     */
    public static float pxToDp(Context context, float px) {
        if (context == null) {
            return -1;
        }
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Screen Width (px)
     * 스크린 너비 픽셀 구하기
     *
     * @return screen width
     */

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Screen Height (px)
     * 스크린 높이 픽셀 구하기
     *
     * @return screen height
     */

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Screen diagonal
     * 스크린 inch 구하기
     *
     * @return screen inch
     */

    public static double getInch(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        double x = dm.widthPixels / dm.xdpi;
        double y = dm.heightPixels / dm.ydpi;

        return Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
    }
}
