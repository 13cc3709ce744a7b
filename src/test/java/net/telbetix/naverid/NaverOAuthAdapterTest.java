/*
 * Tests the adapter through a listener that appends one string per callback to results, in the
 * order the callbacks arrive. setUp signs out the OAuthLogin singleton, sets the account that
 * sign-in uses, and gives UnityPlayer a new activity, because the singleton and both statics
 * outlive a single test. The tests cover calls made before Initialize, login success and its
 * failure text, token refresh and deletion, and the thread the API body arrives on.
 */
package net.telbetix.naverid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.naver.glink.android.sdk.TestSupport;
import com.nhn.android.naverlogin.OAuthLogin;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import community.CommunityServer;

@RunWith(RobolectricTestRunner.class)
public class NaverOAuthAdapterTest {

    private final List<String> results = new ArrayList<String>();
    private final NaverOAuthAdapter adapter = new NaverOAuthAdapter();
    private final OAuthLogin login = OAuthLogin.getInstance();
    private final NaverOAuthListener listener = new NaverOAuthListener() {
        public void onLoginSuccess(String accessToken, String refreshToken, long expiresAt, String tokenType) {
            results.add(accessToken + " " + refreshToken + " " + expiresAt + " " + tokenType);
        }

        public void onLoginFailed(String errorMsg) {
            results.add("failed " + errorMsg);
        }

        public void onDeleteTokenResult(boolean isSuccess) {
            results.add("deleted " + isSuccess);
        }

        public void onRequestApiResult(String result) {
            // Prefixes whether the callback ran on the main thread, which the API test requires to
            // be true.
            results.add((Looper.myLooper() == Looper.getMainLooper()) + " " + result);
        }
    };

    @Before
    public void setUp() {
        // OAuthLogin is process-wide, so tokens left by an earlier test are cleared first.
        login.logout(null);
        OAuthLogin.loginAccount = "user1";
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void callsBeforeInitializeDoNothing() {
        assertFalse(adapter.IsInitialize());
        adapter.Login();
        adapter.LogoutAndDeleteToken();
        adapter.RequestAPI("http://127.0.0.1:1/");
        TestSupport.waitFor(() -> true);
        // Before Initialize, none of these calls, not even a request to an unreachable port,
        // reaches the listener.
        assertTrue(results.isEmpty());
        adapter.Initialize("id", "secret", "name", listener);
        assertTrue(adapter.IsInitialize());
    }

    @Test
    public void loginReportsTokensOrTheErrorText() {
        adapter.Initialize("id", "secret", "name", listener);
        adapter.Login();
        // Login reports at once: the first result joins the two tokens, the expiry in epoch
        // seconds, and the type bearer.
        assertEquals(login.getAccessToken(null) + " " + login.getRefreshToken(null) + " "
                + login.getExpiresAt(null) + " bearer", results.get(0));

        OAuthLogin.loginAccount = null;
        adapter.Login();
        assertEquals("failed " + login.getLastErrorDesc(null), results.get(1));
        // With no account entered, the failure carries the sign-in error text.
        assertEquals("failed No Naver ID was entered.", results.get(1));
    }

    @Test
    public void tokensAreRefreshedAndDeleted() {
        // With a null listener the login and refresh record nothing, so results later holds only
        // the two delete results.
        adapter.Initialize("id", "secret", "name", null);
        adapter.Login();
        String accessToken = login.getAccessToken(null);
        adapter.RefreshToken();
        // The refresh completes in the background, so this waits for the access token to change.
        TestSupport.waitFor(() -> !accessToken.equals(login.getAccessToken(null)));

        // A later Initialize changes where results go.
        adapter.Initialize("id", "secret", "name", listener);
        adapter.LogoutAndDeleteToken();
        adapter.LogoutAndDeleteToken();
        TestSupport.waitFor(() -> results.size() == 2);
        // The first delete found a token; the second found none.
        assertEquals(List.of("deleted true", "deleted false"), results);
    }

    @Test
    public void requestApiDeliversTheBodyOnTheMainThread() throws Exception {
        CommunityServer server = TestSupport.startServer();
        adapter.Initialize("id", "secret", "name", listener);
        adapter.RequestAPI(server.getUrl() + "/api/articles/1");
        TestSupport.waitFor(() -> !results.isEmpty());
        server.stop();
        // The result doubles as the assertion message; it must arrive on the main thread and
        // contain article 1's title.
        assertTrue(results.get(0), results.get(0).matches("true .*Boss strategy #1.*"));
    }
}
