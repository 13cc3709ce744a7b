/*
 * Two pieces of state drive dispatch: the interceptable flag, set from outside, and the list of
 * touch targets, which only grows. dispatchTouchEvent consults both through isOnTouchTarget.
 * dispatchKeyEvent swallows both halves of a back press and acts once, on release.
 */
package com.naver.glink.android.sdk.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.naver.glink.android.sdk.ui.fragment.FragmentStackHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Root layout of the SDK. While interceptable it takes every touch; otherwise touches pass through
 * to the activity below, except those on its touch targets. The back key reaches
 * FragmentStackHelper.handleBack.
 */
public class TouchInterceptLayout extends FrameLayout {

    private final List<View> touchTargets = new ArrayList<View>();
    private boolean interceptable = true;

    public TouchInterceptLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterceptable(boolean interceptable) {
        this.interceptable = interceptable;
    }

    public void addTouchTarget(View target) {
        touchTargets.add(target);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false tells the parent the event went unhandled, so it reaches whatever lies
        // below.
        if (!interceptable && !isOnTouchTarget(event)) {
            return false;
        }
        // Once let in, the event counts as consumed even if no child handled it.
        super.dispatchTouchEvent(event);
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        }
        // The down half is consumed too but ignored, so one press calls handleBack once.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            FragmentStackHelper.handleBack((Activity) getContext());
        }
        return true;
    }

    private boolean isOnTouchTarget(MotionEvent event) {
        Rect rect = new Rect();
        for (View target : touchTargets) {
            target.getDrawingRect(rect);
            // getDrawingRect is in the target's own coordinates; this shifts it into the layout's,
            // the frame the event's x and y use.
            offsetDescendantRectToMyCoords(target, rect);
            if (target.isShown() && rect.contains((int) event.getX(), (int) event.getY())) {
                return true;
            }
        }
        return false;
    }
}
