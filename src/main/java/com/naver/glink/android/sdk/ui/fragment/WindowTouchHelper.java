/*
 * Controls how touches reach the activity behind the SDK window and whether that window catches
 * them. In view mode the SDK sits inside a TouchInterceptLayout with id glink_root in the
 * activity's content view, and interception is toggled on that layout. Otherwise the given window
 * view or the root dialog fragment is changed instead. Touches are handed to the activity either
 * by direct dispatch or, from KitKat on, by injecting a copy into the activity window, shifted by
 * SdkState.touchOffset.
 */
package com.naver.glink.android.sdk.ui.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.SdkState;
import com.naver.glink.android.sdk.ui.RootFragment;
import com.naver.glink.android.sdk.ui.widget.TouchInterceptLayout;
import com.naver.glink.android.sdk.util.ViewUtils;

/**
 * Glink 화면의 터치 전달, 인터셉트 여부, 배경 dimmed 처리를 위한 헬퍼.
 */
public class WindowTouchHelper {
    
    public static void dispatchTouch(Activity activity, MotionEvent event) {
        // The activity is told it has focus before the event is dispatched.
        activity.onWindowFocusChanged(true);
        activity.dispatchTouchEvent(event);
    }

    /**
     * 루트 레이아웃의 터치 인터셉트 여부를 설정한다.
     * 루트 레이아웃을 사용하지 않는 경우 glinkWindow 의 enabled, clickable 상태를 변경한다.
     */
    public static void setRootInterceptable(final Activity activity, View glinkWindow, boolean touchable) {
        if (SdkConfig.isViewMode()) {
            ViewGroup contentView = (ViewGroup)activity.getWindow().getDecorView().findViewById(android.R.id.content);
            if (contentView != null) {
                View rootGlink = contentView.findViewById(R.id.glink_root); // 인터셉트 레이아웃.
                // Only a TouchInterceptLayout is changed; any other view with that id is left
                // alone.
                if (rootGlink instanceof TouchInterceptLayout) {
                    ((TouchInterceptLayout)rootGlink).setInterceptable(touchable);
                }
            }
        } else {
            // Outside view mode, the window view's enabled and clickable flags both follow
            // touchable.
            glinkWindow.setEnabled(touchable);
            glinkWindow.setClickable(touchable);
        }
    }

    /**
     * 루트 레이아웃의 배경을 투명 또는 반투명 검정으로 설정한다.
     * 루트 레이아웃을 사용하지 않는 경우 {@link RootFragment} 에 처리를 넘긴다.
     */
    public static void setDimmed(final Activity activity, boolean dimmed) {
        if (SdkConfig.isViewMode()) {
            ViewGroup contentView = (ViewGroup)activity.getWindow().getDecorView().findViewById(android.R.id.content);
            if (contentView != null) {
                View rootGlink = contentView.findViewById(R.id.glink_root); // 인터셉트 레이아웃.
                if (dimmed) {
                    rootGlink.setBackgroundResource(android.R.color.transparent);
                } else {
                    ViewUtils.setBackground(rootGlink, new ColorDrawable(0x99000000));
                }
            }
        } else {
            // The cast expects the fragment under ROOT_FRAGMENT_TAG to be a RootFragment; a
            // missing fragment is skipped.
            RootFragment rootFragment = (RootFragment) activity.getFragmentManager().findFragmentByTag(FragmentStackHelper.ROOT_FRAGMENT_TAG);
            if (rootFragment != null) {
                rootFragment.setDimBackground(!dimmed);
            }
        }
    }

    /**
     * 두 레이아웃을 비활성화한다.
     */
    public static void disableViews(ViewGroup root, ViewGroup layout) {
        // Turns off enabled, click and long-click on root, but only enabled on layout.
        root.setEnabled(false);
        root.setClickable(false);
        root.setLongClickable(false);
        layout.setEnabled(false);
    }

    public static void injectTouch(Activity activity, MotionEvent event) {
        activity.onWindowFocusChanged(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // A copy is injected, so the caller's event is not moved by the offset.
            MotionEvent injectEvent = MotionEvent.obtain(event);
            // The offset applies only when x is positive, and then y is applied too. For example,
            // an offset of (30, 12) moves a touch at (100, 200) to (130, 212).
            if (SdkState.touchOffset != null && SdkState.touchOffset.x > 0) {
                // 오프셋이 지정되어 있으면 그만큼 이벤트 좌표를 이동한다.
                injectEvent.offsetLocation(SdkState.touchOffset.x, SdkState.touchOffset.y);
            }
            activity.getWindow().injectInputEvent(injectEvent);
        } else {
            // Before KitKat, touches are not forwarded in view mode.
            if (!SdkConfig.isViewMode()) {
                activity.dispatchTouchEvent(event);
            }
        }
    }

    public static void registerInterceptViews(ViewGroup child, ViewGroup parent) {
        // The seek bar, close and collapse views are looked up in parent, not in child.
        View transparentSeekBar = parent.findViewById(R.id.transparent_seekbar);
        View close = parent.findViewById(R.id.close);
        View collapse = parent.findViewById(R.id.collapse);

        // Nothing is registered unless child is a TouchInterceptLayout.
        if (child instanceof TouchInterceptLayout) {
            ((TouchInterceptLayout)child).addTouchTarget(transparentSeekBar);
            ((TouchInterceptLayout)child).addTouchTarget(close);
            ((TouchInterceptLayout)child).addTouchTarget(collapse);
        }
    }
}
