package com.nhn.android.naverlogin;

/**
 * Stand-in for the Naver ID sign-in service's result callback (see OAuthLogin): run hears whether
 * the sign-in succeeded.
 */
public abstract class OAuthLoginHandler {

    public abstract void run(boolean success);
}
