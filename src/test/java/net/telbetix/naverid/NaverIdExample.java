/*
 * Plays the plug-in as a Unity game drives it. It sets UnityPlayer.currentActivity and the account
 * to sign in, then initializes the adapter with a listener that prints and records each callback.
 * From there it logs in, refreshes the token, and requests article 1 from the local community
 * server. It then deletes the tokens twice and finally logs in with no account. Each wait is keyed
 * to a changed token or to the count of recorded callbacks, so the calls must keep this order.
 */
package net.telbetix.naverid;

import android.app.Activity;

import com.naver.glink.android.sdk.TestSupport;
import com.nhn.android.naverlogin.OAuthLogin;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import community.CommunityServer;

/**
 * The plug-in as a Unity game drives it: the player's activity, then each adapter call, printing
 * the listener callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class NaverIdExample {

    @Test
    public void run() throws Exception {
        CommunityServer server = TestSupport.startServer();
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        OAuthLogin.loginAccount = "user1";
        final List<String> results = new ArrayList<String>();
        NaverOAuthListener listener = new NaverOAuthListener() {
            public void onLoginSuccess(String accessToken, String refreshToken, long expiresAt, String tokenType) {
                print("onLoginSuccess " + accessToken + " " + refreshToken + " " + expiresAt + " " + tokenType);
            }

            public void onLoginFailed(String errorMsg) {
                print("onLoginFailed " + errorMsg);
            }

            public void onDeleteTokenResult(boolean isSuccess) {
                print("onDeleteTokenResult " + isSuccess);
            }

            public void onRequestApiResult(String result) {
                print("onRequestApiResult " + result);
            }

            private void print(String line) {
                System.out.println(line);
                results.add(line);
            }
        };

        NaverOAuthAdapter adapter = new NaverOAuthAdapter();
        adapter.Initialize("unity-client", "unity-secret", "Unity game", listener);
        System.out.println("IsInitialize " + adapter.IsInitialize());
        adapter.Login();
        // Kept so the wait below can tell when RefreshToken has replaced the token in the
        // background.
        String loginToken = OAuthLogin.getInstance().getAccessToken(null);
        adapter.RefreshToken();
        TestSupport.waitFor(() -> !loginToken.equals(OAuthLogin.getInstance().getAccessToken(null)));
        System.out.println("refreshed access token " + OAuthLogin.getInstance().getAccessToken(null));
        adapter.RequestAPI(server.getUrl() + "/api/articles/1");
        // Two results: the login success and the API body.
        TestSupport.waitFor(() -> results.size() == 2);
        adapter.LogoutAndDeleteToken();
        // The second delete finds no token and reports false, which brings the count to four.
        adapter.LogoutAndDeleteToken();
        TestSupport.waitFor(() -> results.size() == 4);
        OAuthLogin.loginAccount = null;
        // With no account entered, this login reports onLoginFailed.
        adapter.Login();
        server.stop();
    }
}
