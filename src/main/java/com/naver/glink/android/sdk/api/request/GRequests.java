/*
 * Sends the same requests as Requests, but to the global endpoints. Each method passes the
 * "/global" prefix to the package-private builder in Requests, so both server families share one
 * set of paths, parameters and reply types. Callers pick this class or Requests by
 * SdkConfig.isGlobal().
 */
package com.naver.glink.android.sdk.api.request;

import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.api.Responses;

/**
 * Requests to the global endpoints, see {@link Requests}.
 */
public class GRequests {

    /**
     * Prefixed to every path, so nicknameAvailableRequest("abc") asks GET
     * <server>/global/nickname/available?nickname=abc.
     */
    static final String GLOBAL = "/global";

    public static Request<Responses.AvailableResponse> nicknameAvailableRequest(String nickname) {
        return Requests.nicknameAvailableRequest(GLOBAL, nickname);
    }

    public static Request<Response> membersRequest(int memberId, String nickname, String profileMessage,
                                                   String profileImageUrl) {
        return Requests.membersRequest(GLOBAL, memberId, nickname, profileMessage, profileImageUrl);
    }

    public static Request<Responses.MemberArticlesResponse> memberArticleRequest(String type, String value,
                                                                                  String key, String memberId) {
        return Requests.memberArticleRequest(GLOBAL, type, value, key, memberId);
    }

    public static Request<Responses.ArticleResponse> articleRequest(int articleId) {
        return Requests.articleRequest(GLOBAL, articleId);
    }
}
