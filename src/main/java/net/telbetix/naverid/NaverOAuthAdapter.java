/*
 * Bridges a Unity Android player to the Naver login SDK. Initialize captures the current Unity
 * activity and a listener, then initialises the SDK once on the UI thread. After that, Login and
 * Logout are posted to the UI thread, while token deletion, refresh and API requests run in
 * background tasks. Login results arrive through the shared handler, and deletion and API results
 * arrive through AsyncTask completion. Each of these five operations silently does nothing until
 * Initialize has been called.
 */
package net.telbetix.naverid;

import android.app.Activity;
import android.os.AsyncTask;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.unity3d.player.UnityPlayer;

public class NaverOAuthAdapter {

    private OAuthLogin authLogin = null;
    private Activity currentActivity;
    private NaverOAuthListener resultListener = null;

    /**
     * Every Login call shares this handler. It reads the tokens back from the SDK using
     * currentActivity, so it depends on Initialize having set that field. With no listener, the
     * result is dropped.
     */
    private OAuthLoginHandler mOAuthLoginHandler = new OAuthLoginHandler() {
        @Override
        public void run(boolean success) {
            if (success) {
                if (resultListener != null) {
                    resultListener.onLoginSuccess(authLogin.getAccessToken(currentActivity), // accessToken
                                                  authLogin.getRefreshToken(currentActivity), // refreshToken
                                                  authLogin.getExpiresAt(currentActivity), // expire time
                                                  authLogin.getTokenType(currentActivity)); // token type
                }
            }
            else {
                if (resultListener != null) {
                    String errorDesc = authLogin.getLastErrorDesc(currentActivity);
                    resultListener.onLoginFailed(errorDesc);
                }
            }
        }
    };

    public NaverOAuthAdapter() {
    }

    public void Initialize(final String clientId, final String clientSecret, final String clientName, NaverOAuthListener listener) {
        currentActivity = UnityPlayer.currentActivity;
        this.resultListener = listener;

        // Only the first call obtains and initialises the SDK. Later calls replace just the
        // activity and listener, and the first call's client credentials stay in effect.
        if (authLogin == null) {
            authLogin = OAuthLogin.getInstance();
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    authLogin.init(currentActivity, clientId, clientSecret, clientName);
                }
            });
        }
    }

    /**
     * This turns true as soon as the instance is obtained, possibly before the posted init has run
     * on the UI thread.
     */
    public boolean IsInitialize() {
        return authLogin != null;
    }

    public void Login() {
        if (authLogin != null) {
            // The login screen is launched on the UI thread, so Login returns before any outcome.
            // The result comes later through mOAuthLoginHandler.
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    authLogin.startOauthLoginActivity(currentActivity, mOAuthLoginHandler);
                }
            });
        }
    }

    public void Logout() {
        if (authLogin != null) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    authLogin.logout(currentActivity);
                }
            });
        }
    }

    /**
     * The deletion is a network call and runs off the UI thread; the result reaches the listener
     * on the UI thread.
     */
    public void LogoutAndDeleteToken() {
        if (authLogin != null) {
            new DeleteTokenTask().execute();
        }
    }

    /**
     * The refresh is a network call and runs off the UI thread. Its outcome is not reported to the
     * listener.
     */
    public void RefreshToken() {
        if (authLogin != null) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    authLogin.refreshAccessToken(currentActivity);
                }
            });
        }
    }

    public void RequestAPI(String url) {
        if (authLogin != null) {
            new RequestApiTask().execute(url);
        }
    }



    /**
     * The SDK's boolean is passed straight to the listener, and onPostExecute delivers it on the
     * UI thread.
     */
    private class DeleteTokenTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            return authLogin.logoutAndDeleteToken(currentActivity);
        }

        @Override
        protected void onPostExecute(Boolean deleteToken) {
            if (resultListener != null) {
                resultListener.onDeleteTokenResult(deleteToken);
            }
        }
    }

    private class RequestApiTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // Only the first argument is read, and RequestAPI always supplies exactly one URL.
            String url = params[0];
            // The token is read when the request runs, so it reflects whatever the SDK holds at
            // that moment.
            String accessToken = authLogin.getAccessToken(currentActivity);
            return authLogin.requestApi(currentActivity, accessToken, url);
        }

        @Override
        protected void onPostExecute(String result) {
            if (resultListener != null) {
                resultListener.onRequestApiResult(result);
            }
        }
    }
}
