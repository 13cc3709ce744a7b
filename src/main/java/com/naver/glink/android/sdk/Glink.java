package com.naver.glink.android.sdk;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.naver.glink.android.sdk.ui.RootFragment;
import com.naver.glink.android.sdk.ui.fragment.FragmentStackHelper;
import com.naver.glink.android.sdk.ui.profile.ProfileArticlesFragment;
import com.naver.glink.android.sdk.ui.tabs.Tab;
import com.naver.glink.android.sdk.ui.tabs.TabsController;

/**
 * Entry point of the SDK.
 */
public class Glink {

    public interface OnLoggedInListener {
        void onLoggedIn(boolean loggedIn);
    }

    /**
     * Shows the SDK's root in the activity (the root dialog, or in view mode the root layout over
     * the activity's content) and opens the profile tab of the signed-in member.
     */
    public static void start(Activity activity) {
        if (SdkConfig.isViewMode()) {
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            ViewGroup root = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.glink_root, content, false);
            RootFragment.setUpRoot(activity, root);
            content.addView(root);
            root.requestFocus();
        } else {
            new RootFragment().show(activity.getFragmentManager(), FragmentStackHelper.ROOT_FRAGMENT_TAG);
            activity.getFragmentManager().executePendingTransactions();
        }
        TabsController.open(activity, Tab.Type.PROFILE);
        FragmentStackHelper.addFragment(activity,
                ProfileArticlesFragment.newInstance(0, 0, 0, true, ProfileArticlesFragment.TYPE_WRITE),
                SdkConfig.getFragmentManager(activity));
    }
}
