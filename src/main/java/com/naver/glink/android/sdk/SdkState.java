package com.naver.glink.android.sdk;

import android.graphics.Point;

/**
 * Runtime state of the SDK shared by its helpers.
 */
public class SdkState {

    /**
     * Offset added to injected touch events, see WindowTouchHelper.injectTouch. Null means none.
     */
    public static Point touchOffset;
}
