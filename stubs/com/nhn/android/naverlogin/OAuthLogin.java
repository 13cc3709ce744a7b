package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the Naver ID sign-in service, which can't be had here; it has only the members that
 * the project calls. Its login screen signs in the Naver ID in {@link #loginAccount} (what a user
 * would type there), and only after init with a client id; otherwise the sign-in fails and
 * getLastErrorDesc tells why. Tokens are random; logout clears them. getAccountId stands for the
 * service's profile lookup of the signed-in account (the community server checks tokens with it
 * too). requestApi makes a real HTTP GET of the URL with the access token. Refreshing and deleting
 * tokens are the service's blocking network calls, so, as Android does with a network call there,
 * they throw NetworkOnMainThreadException on the main thread.
 */
public class OAuthLogin {

    private static final long TOKEN_LIFETIME_SECONDS = 3600;
    private static OAuthLogin instance;

    /** The Naver ID that the login screen signs in, or null when none is entered. */
    public static volatile String loginAccount;

    private volatile String clientId;
    private volatile String accountId;
    private volatile String accessToken;
    private volatile String refreshToken;
    private volatile long expiresAt;
    private volatile String lastErrorDesc;

    public static synchronized OAuthLogin getInstance() {
        if (instance == null) {
            instance = new OAuthLogin();
        }
        return instance;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
        this.clientId = clientId;
    }

    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        if (TextUtils.isEmpty(clientId)) {
            lastErrorDesc = "The login client id is not set.";
            handler.run(false);
        } else if (TextUtils.isEmpty(loginAccount)) {
            lastErrorDesc = "No Naver ID was entered.";
            handler.run(false);
        } else {
            accountId = loginAccount;
            refreshToken = UUID.randomUUID().toString();
            issueAccessToken();
            handler.run(true);
        }
    }

    public String getAccessToken(Context context) {
        return accessToken;
    }

    public String getRefreshToken(Context context) {
        return refreshToken;
    }

    /** Seconds since the epoch. */
    public long getExpiresAt(Context context) {
        return expiresAt;
    }

    public String getTokenType(Context context) {
        return accessToken == null ? null : "bearer";
    }

    public String getLastErrorDesc(Context context) {
        return lastErrorDesc;
    }

    public String getAccountId(Context context) {
        return accessToken == null ? null : accountId;
    }

    public void logout(Context context) {
        accountId = null;
        accessToken = null;
        refreshToken = null;
        expiresAt = 0;
    }

    /**
     * Signs out and deletes the tokens; false when there were none.
     */
    public boolean logoutAndDeleteToken(Context context) {
        checkNotMainThread();
        boolean hadToken = accessToken != null;
        logout(context);
        if (!hadToken) {
            lastErrorDesc = "There is no token to delete.";
        }
        return hadToken;
    }

    /**
     * Issues a new access token for the refresh token; null when signed out.
     */
    public String refreshAccessToken(Context context) {
        checkNotMainThread();
        if (refreshToken == null) {
            lastErrorDesc = "There is no refresh token.";
            return null;
        }
        return issueAccessToken();
    }

    private static void checkNotMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new NetworkOnMainThreadException();
        }
    }

    private String issueAccessToken() {
        accessToken = UUID.randomUUID().toString();
        expiresAt = System.currentTimeMillis() / 1000 + TOKEN_LIFETIME_SECONDS;
        return accessToken;
    }

    /**
     * GETs the URL with the access token and returns the body, or null when the request fails.
     */
    public String requestApi(Context context, String accessToken, String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            lastErrorDesc = e.toString();
            return null;
        }
    }
}
