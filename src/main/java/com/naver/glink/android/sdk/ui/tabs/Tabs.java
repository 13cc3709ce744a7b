package com.naver.glink.android.sdk.ui.tabs;

import android.app.Activity;

import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.ui.article.ArticleActivity;
import com.naver.glink.android.sdk.ui.fragment.FragmentStackHelper;
import com.naver.glink.android.sdk.ui.fragment.ProgressDialogHelper;

/**
 * What the tab screens ask of the SDK's window.
 */
public class Tabs {

    private static final String LOADING_KEY = "glink.tabs.loading";

    public static Tab.Type getCurrentTabType() {
        Tab tab = TabsController.getCurrentTab();
        return tab == null ? null : tab.type;
    }

    public static void showLoading() {
        ProgressDialogHelper.showKeyedDialog(TabsController.getActivity(), LOADING_KEY);
    }

    public static void hideLoading() {
        ProgressDialogHelper.dismissKeyedDialog(LOADING_KEY);
    }

    public static void showArticle(int articleId) {
        ArticleActivity.start(TabsController.getActivity(), articleId);
    }

    /**
     * Pops the top entry: from a tab's screen this closes the SDK, from a pushed write screen it
     * removes just that.
     */
    public static void goBack() {
        Activity activity = TabsController.getActivity();
        FragmentStackHelper.popTopFragment(activity, SdkConfig.getFragmentManager(activity));
    }
}
