package com.naver.glink.android.sdk.ui.tabs;

import android.app.Activity;
import android.app.FragmentManager;

/**
 * Holds the current tab and the activity that shows the SDK.
 */
public class TabsController {

    private static Activity activity;
    private static Tab currentTab;

    public static void open(Activity activity, Tab.Type type) {
        TabsController.activity = activity;
        currentTab = new Tab(type);
    }

    public static Tab getCurrentTab() {
        return currentTab;
    }

    static Activity getActivity() {
        return activity;
    }

    /**
     * No tab of the manager's screens is current any more.
     */
    public static void release(FragmentManager fragmentManager) {
        currentTab = null;
        Tabs.hideLoading();
    }

    /**
     * A paused fragment no longer shows, and neither does its loading.
     */
    public static void onFragmentPaused() {
        Tabs.hideLoading();
    }
}
