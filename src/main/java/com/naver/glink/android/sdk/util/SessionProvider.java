package com.naver.glink.android.sdk.util;

import android.content.Context;

import com.nhn.android.naverlogin.OAuthLogin;

/**
 * The signed-in session: accountId is the signed-in Naver ID's account, or null.
 */
public class SessionProvider {

    public final String accountId;

    private SessionProvider(String accountId) {
        this.accountId = accountId;
    }

    public static SessionProvider get(Context context) {
        return new SessionProvider(OAuthLogin.getInstance().getAccountId(context));
    }
}
