package com.naver.glink.android.sdk.util;

import android.content.res.Resources;

import com.naver.glink.android.sdk.SdkConfig;

public class DisplayUtils {

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Picks the normal or the compact layout's size, see SdkConfig.isCompactLayout.
     */
    public static int layoutDpToPx(float normalDp, float compactDp) {
        return dpToPx(SdkConfig.isCompactLayout() ? compactDp : normalDp);
    }
}
