package com.naver.glink.android.sdk.api;

import com.naver.glink.android.sdk.model.Article;

import java.util.List;

/**
 * The replies of the community API server.
 */
public class Responses {

    public static class AvailableResponse extends Response {
        public int messageCode;
        public boolean available;
    }

    public static class MemberResponse extends Response {
        public int memberId;
        public String nickname;
        public List<Article> articles;
    }

    public static class JoinResponse extends Response {
        public int memberId;
        public String nickname;
    }

    public static class MemberArticlesResponse extends Response {
        public List<Article> articles;
        public Metadata metadata;
    }

    /**
     * Paging of a member's articles: writes page by last article id, comments by page, likes by
     * liked date-time (Korea) or offset (global).
     */
    public static class Metadata {
        public int totalCount;
        public boolean isLastPage;
        public boolean lastPage;
        public int nextOffset;
    }

    public static class ArticleResponse extends Response {
        public Article article;
    }
}
