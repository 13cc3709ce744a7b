package com.naver.glink.android.sdk;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.naver.glink.android.sdk.ui.fragment.FragmentStackHelper;
import com.naver.glink.android.sdk.util.ViewUtils;

/**
 * The SDK's settings, set by the host before {@link Glink#start(Activity)}, and the calls that
 * depend on them.
 */
public class SdkConfig {

    private static boolean viewMode;
    private static boolean koreaMode = true;
    private static boolean rightThumbnailLayout;
    private static boolean compactLayout;
    private static String serverUrl;
    private static String loginClientId;
    private static String loginClientSecret;
    private static String loginClientName;
    private static final Theme theme = new Theme();
    private static final Display display = new Display();

    /**
     * View mode adds the SDK's root layout to the activity's content; otherwise the root is a
     * {@link com.naver.glink.android.sdk.ui.RootFragment} dialog.
     */
    public static void setViewMode(boolean enable) {
        viewMode = enable;
    }

    public static boolean isViewMode() {
        return viewMode;
    }

    /**
     * Korea (local) mode talks to the Korea endpoints ({@code Requests}), global mode to the global
     * ones ({@code GRequests}).
     */
    public static void setKoreaMode(boolean enable) {
        koreaMode = enable;
    }

    public static boolean isKoreaMode() {
        return koreaMode;
    }

    public static boolean isLocal() {
        return koreaMode;
    }

    public static boolean isGlobal() {
        return !koreaMode;
    }

    public static void setRightThumbnailLayout(boolean enable) {
        rightThumbnailLayout = enable;
    }

    public static boolean isRightThumbnailLayout() {
        return rightThumbnailLayout;
    }

    public static void setCompactLayout(boolean enable) {
        compactLayout = enable;
    }

    public static boolean isCompactLayout() {
        return compactLayout;
    }

    /**
     * Address of the community API server, such as {@code http://host:port}.
     */
    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    /**
     * The Naver ID login client that {@link com.naver.glink.android.sdk.login.LoginHelper} signs in
     * with.
     */
    public static void setLoginClient(String clientId, String clientSecret, String clientName) {
        loginClientId = clientId;
        loginClientSecret = clientSecret;
        loginClientName = clientName;
    }

    public static String getLoginClientId() {
        return loginClientId;
    }

    public static String getLoginClientSecret() {
        return loginClientSecret;
    }

    public static String getLoginClientName() {
        return loginClientName;
    }

    public static Theme getTheme() {
        return theme;
    }

    public static Display getDisplay() {
        return display;
    }

    /**
     * Outside view mode the SDK's fragments live in the root dialog's child fragment manager, which
     * is null while no root is shown.
     */
    public static FragmentManager getFragmentManager(Activity activity) {
        if (isViewMode()) {
            return activity.getFragmentManager();
        }
        Fragment root = activity.getFragmentManager().findFragmentByTag(FragmentStackHelper.ROOT_FRAGMENT_TAG);
        return root == null ? null : root.getChildFragmentManager();
    }

    /**
     * Releases the tabs, pops the root back stack entry and removes the root. The back stack
     * listener of FragmentStackHelper.addFragment calls this again while the entry is popped.
     */
    public static void close(Activity activity) {
        FragmentStackHelper.popRootFragment(getFragmentManager(activity));
        if (isViewMode()) {
            View root = activity.findViewById(R.id.glink_root);
            if (root != null) {
                ((ViewGroup) root.getParent()).removeView(root);
            }
        } else {
            DialogFragment root = (DialogFragment) activity.getFragmentManager()
                    .findFragmentByTag(FragmentStackHelper.ROOT_FRAGMENT_TAG);
            if (root != null) {
                root.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * The write screen was closed: write mode ends.
     */
    public static void onWriteClosed(Activity activity) {
        FragmentStackHelper.setWriteMode(false);
    }

    public static class Theme {
        public int primaryColor = 0xFF03A94E;

        /**
         * Gives the view the primary colour when selected and a light tint of it otherwise.
         */
        public void applyTheme(View view) {
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(primaryColor));
            background.addState(new int[]{}, new ColorDrawable((primaryColor & 0x00FFFFFF) | 0x33000000));
            ViewUtils.setBackground(view, background);
        }
    }

    public static class Display {
        public float scale = 1.0F;
        public int width = Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
