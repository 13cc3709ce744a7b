/*
 * Wraps the Naver ID login library behind one shared instance. builder(...).start() sets up the
 * login client from SdkConfig, opens the library's sign-in screen and passes its success flag on
 * to the OnLoggedInListener. isLogin does not ask the library; it checks whether SessionProvider
 * holds an account id.
 */
package com.naver.glink.android.sdk.login;

import android.app.Activity;
import android.content.Context;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.util.SessionProvider;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

/**
 * Signs the member in and out with Naver ID, with the login client of SdkConfig.
 */
public class LoginHelper {

    private static final LoginHelper INSTANCE = new LoginHelper();

    public static LoginHelper getInstance() {
        return INSTANCE;
    }

    public boolean isLogin(Context context) {
        return SessionProvider.get(context).accountId != null;
    }

    public Builder builder(Activity activity, Glink.OnLoggedInListener listener) {
        return new Builder(activity, listener);
    }

    public void logout(Context context) {
        OAuthLogin.getInstance().logout(context);
    }

    public static class Builder {
        private final Activity activity;
        private final Glink.OnLoggedInListener listener;

        Builder(Activity activity, Glink.OnLoggedInListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        /**
         * Starts the sign-in; the listener hears whether it succeeded.
         */
        public void start() {
            OAuthLogin login = OAuthLogin.getInstance();
            // init runs on every start with the client values that SdkConfig holds at that moment,
            // so setLoginClient has to be called before any sign-in.
            login.init(activity, SdkConfig.getLoginClientId(), SdkConfig.getLoginClientSecret(),
                    SdkConfig.getLoginClientName());
            login.startOauthLoginActivity(activity, new OAuthLoginHandler() {
                @Override
                public void run(boolean success) {
                    // The library's result is passed on unchanged.
                    listener.onLoggedIn(success);
                }
            });
        }
    }
}
