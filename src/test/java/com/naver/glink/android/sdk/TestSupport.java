package com.naver.glink.android.sdk;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.naver.glink.android.sdk.login.LoginHelper;
import com.naver.glink.android.sdk.ui.fragment.ProgressDialogHelper;
import com.naver.glink.android.sdk.ui.profile.ProfileArticlesFragment;
import com.nhn.android.naverlogin.OAuthLogin;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import community.CommunityServer;

/**
 * Shared by the tests and examples: the server replacement, sign-in and waiting on the main looper.
 * A test that extends it gets a started server, user1 signed in and a host activity.
 */
public class TestSupport {

    protected CommunityServer server;
    protected Activity activity;

    @Before
    public void startServerAndActivity() throws Exception {
        server = startServer();
        signIn("user1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Starts the server replacement and points SdkConfig at it, with the default settings.
     */
    public static CommunityServer startServer() throws Exception {
        CommunityServer server = CommunityServer.start();
        SdkConfig.setServerUrl(server.getUrl());
        SdkConfig.setViewMode(false);
        SdkConfig.setKoreaMode(true);
        SdkConfig.setRightThumbnailLayout(false);
        SdkConfig.setCompactLayout(false);
        SdkConfig.setLoginClient("glink-client", "glink-secret", "Glink");
        ProgressDialogHelper.dismissAll();
        signIn(null);
        return server;
    }

    /**
     * Signs the account in through LoginHelper and the sign-in stand-in; null signs out.
     */
    public static void signIn(String account) {
        LoginHelper.getInstance().logout(null);
        OAuthLogin.loginAccount = account;
        if (account != null) {
            LoginHelper.getInstance().builder(null, loggedIn -> { }).start();
        }
    }

    /**
     * Runs the main looper until the condition holds, ten seconds at most.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * The profile fragment that Glink.start opened, or null.
     */
    public static ProfileArticlesFragment profile(Activity activity) {
        FragmentManager manager = SdkConfig.getFragmentManager(activity);
        return manager == null ? null
                : (ProfileArticlesFragment) manager.findFragmentByTag(ProfileArticlesFragment.class.getName());
    }

    /**
     * Starts the SDK and waits until the profile shows more rows than its header, or its error view.
     */
    public static ProfileArticlesFragment startProfile(final Activity activity) {
        Glink.start(activity);
        waitFor(() -> profile(activity).getListAdapter() != null && (profile(activity).getListAdapter().getCount() > 1
                || profile(activity).getView().findViewById(R.id.fragment_error_view).isShown()));
        return profile(activity);
    }

    /**
     * The texts of the visible views under the view, in order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
