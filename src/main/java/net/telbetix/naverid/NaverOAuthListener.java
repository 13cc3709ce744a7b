/*
 * Callbacks through which the adapter reports login, token deletion and API request outcomes.
 */
package net.telbetix.naverid;

public interface NaverOAuthListener {
    void onLoginSuccess(String accessToken, String refreshToken, long expiresAt, String tokenType);
    void onLoginFailed(String errorMsg);
    void onDeleteTokenResult(boolean isSuccess);
    void onRequestApiResult(String result);
}
