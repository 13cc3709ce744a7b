/*
 * Walks through a host app's start in one Robolectric run, printing rather than asserting. The
 * local CommunityServer starts and SdkConfig points at it, user1 signs in through LoginHelper,
 * Glink.start opens the profile, and each visible text of the profile view is printed on its own
 * line. The class does not extend TestSupport, so it builds its own activity and stops the server
 * itself.
 */
package com.naver.glink.android.sdk;

import android.app.Activity;

import com.naver.glink.android.sdk.login.LoginHelper;
import com.naver.glink.android.sdk.ui.profile.ProfileArticlesFragment;
import com.nhn.android.naverlogin.OAuthLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import community.CommunityServer;

/**
 * The SDK's start as a host app does it: the server replacement, SdkConfig pointed at it, the
 * member signing in, Glink.start, and what the profile screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void start() throws Exception {
        CommunityServer server = TestSupport.startServer();
        System.out.println("community server replacement at " + SdkConfig.getServerUrl());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // loginAccount picks the account OAuthLogin reports, so it is set before LoginHelper
        // starts.
        OAuthLogin.loginAccount = "user1";
        LoginHelper.getInstance().builder(activity, new Glink.OnLoggedInListener() {
            @Override
            public void onLoggedIn(boolean loggedIn) {
                System.out.println("signed in: " + loggedIn);
            }
        }).start();

        ProfileArticlesFragment profile = TestSupport.startProfile(activity);
        System.out.println("profile screen shows:");
        for (String text : TestSupport.texts(profile.getView())) {
            System.out.println("  " + text);
        }
        server.stop();
    }
}
