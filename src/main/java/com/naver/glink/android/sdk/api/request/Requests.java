/*
 * Builds each community API request as a Request with its method, path, parameters and reply type.
 * The public methods use the Korea prefix "/api". The package-private overloads take the prefix as
 * an argument, so GRequests can reuse the same paths with "/global". Of the public methods here,
 * only joinRequest has no counterpart in GRequests.
 */
package com.naver.glink.android.sdk.api.request;

import com.android.volley.Request.Method;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.api.Responses;

/**
 * Requests to the Korea (local) endpoints. {@link GRequests} sends the same ones to the global
 * endpoints.
 */
public class Requests {

    static final String KOREA = "/api";

    public static Request<Responses.AvailableResponse> nicknameAvailableRequest(String nickname) {
        return nicknameAvailableRequest(KOREA, nickname);
    }

    /**
     * Joins the signed-in account under the nickname; agreeTerms agrees to the terms as well.
     */
    public static Request<Responses.JoinResponse> joinRequest(String nickname, String accountId, boolean agreeTerms) {
        // This is a POST, so the three values go in the form body. agreeTerms is sent as the text
        // "true" or "false", and a null nickname or accountId is left out.
        return new Request<Responses.JoinResponse>(Method.POST, KOREA + "/members/join",
                Request.params("nickname", nickname, "accountId", accountId, "agreeTerms", String.valueOf(agreeTerms)),
                Responses.JoinResponse.class);
    }

    /**
     * Updates the signed-in member; null values stay as they are.
     */
    public static Request<Response> membersRequest(int memberId, String nickname, String profileMessage,
                                                   String profileImageUrl) {
        return membersRequest(KOREA, memberId, nickname, profileMessage, profileImageUrl);
    }

    /**
     * Articles of a member (ProfileArticlesFragment.NO_ID_TEXT: the signed-in member) of a type,
     * from the page that key and value name.
     */
    public static Request<Responses.MemberArticlesResponse> otherMemberArticleRequest(String type, String value,
                                                                                       String key, String memberId) {
        // key names the paging parameter and value gives the position. params drops the pair when
        // value is null, so no position is sent at all.
        return memberArticleRequest(KOREA, type, value, key, memberId);
    }

    public static Request<Responses.ArticleResponse> articleRequest(int articleId) {
        return articleRequest(KOREA, articleId);
    }

    static Request<Responses.AvailableResponse> nicknameAvailableRequest(String endpoint, String nickname) {
        return new Request<Responses.AvailableResponse>(Method.GET, endpoint + "/nickname/available",
                Request.params("nickname", nickname), Responses.AvailableResponse.class);
    }

    static Request<Response> membersRequest(String endpoint, int memberId, String nickname, String profileMessage,
                                            String profileImageUrl) {
        // params leaves a null nickname, profileMessage or profileImageUrl out of the body. For
        // example, memberId 12 with only a nickname posts just the nickname to
        // <endpoint>/members/12.
        return new Request<Response>(Method.POST, endpoint + "/members/" + memberId,
                Request.params("nickname", nickname, "profileMessage", profileMessage,
                        "profileImageUrl", profileImageUrl), Response.class);
    }

    static Request<Responses.MemberArticlesResponse> memberArticleRequest(String endpoint, String type, String value,
                                                                           String key, String memberId) {
        // For example, type "write", key "k", value "30" and memberId "7" under /api give GET
        // <server>/api/members/7/articles?type=write&k=30.
        return new Request<Responses.MemberArticlesResponse>(Method.GET,
                endpoint + "/members/" + memberId + "/articles", Request.params("type", type, key, value),
                Responses.MemberArticlesResponse.class);
    }

    static Request<Responses.ArticleResponse> articleRequest(String endpoint, int articleId) {
        // No parameters are sent; the article id is part of the path.
        return new Request<Responses.ArticleResponse>(Method.GET, endpoint + "/articles/" + articleId,
                Request.params(), Responses.ArticleResponse.class);
    }
}
