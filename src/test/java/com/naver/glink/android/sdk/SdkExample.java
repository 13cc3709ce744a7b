package com.naver.glink.android.sdk;

import android.app.Activity;
import android.widget.ListView;

import com.naver.glink.android.sdk.ui.fragment.FragmentStackHelper;
import com.naver.glink.android.sdk.ui.profile.ProfileArticlesFragment;
import com.nhn.android.naverlogin.OAuthLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import community.CommunityServer;

/**
 * The SDK's start as a host app does it: the server replacement, SdkConfig pointed at it, a
 * signed-in member, Glink.start, and what the profile screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void start() throws Exception {
        CommunityServer server = TestSupport.startServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OAuthLogin.loginAccount = "user1";
        com.naver.glink.android.sdk.login.LoginHelper.getInstance().builder(activity, new Glink.OnLoggedInListener() {
            @Override
            public void onLoggedIn(boolean loggedIn) {
                System.out.println("signed in: " + loggedIn);
            }
        }).start();

        Glink.start(activity);
        TestSupport.waitFor(() -> {
            ProfileArticlesFragment f = (ProfileArticlesFragment) SdkConfig.getFragmentManager(activity)
                    .findFragmentByTag(ProfileArticlesFragment.class.getName());
            return f != null && f.getView() != null && f.getListAdapter() != null && f.getListAdapter().getCount() > 1;
        });
        ProfileArticlesFragment fragment = (ProfileArticlesFragment) SdkConfig.getFragmentManager(activity)
                .findFragmentByTag(ProfileArticlesFragment.class.getName());
        ListView list = fragment.getListView();
        System.out.println("rows: " + list.getAdapter().getCount() + ", shown: " + list.getChildCount());
        System.out.println("profile shows: " + TestSupport.texts(fragment.getView()));
        server.stop();
    }
}
