/*
 * Seeds in-memory members, articles, prohibited words, comments and likes from tab-separated seed
 * lines in the constructor, then start() runs the JDK HttpServer, whose single root context sends
 * every request path through handle. Because handle is synchronized, requests read and change the
 * shared maps one at a time. Query and form-body parameters are merged into one map, with the
 * body's value winning on a duplicate key. Handlers refuse a request by throwing ApiError, which
 * handle turns into the JSON error reply with that status, while a successful reply object is
 * serialized with Gson.
 */
package community;

import com.google.gson.Gson;
import com.nhn.android.naverlogin.OAuthLogin;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Replacement of the community API server, which can't be had here: a small HTTP server on a free
 * loopback port (the JDK's), over in-memory data seeded from stubs/community-seed.txt. Korea
 * endpoints lie under /api, global ones under /global:
 * GET nickname/available, POST members/join, POST members/{memberId}, GET members/{id}/articles
 * (id -1: the signed-in member), GET articles/{articleId}; GET /thumbnails/{file} serves images.
 * The signed-in member is the account of the request's bearer token, as the Naver ID sign-in
 * service (OAuthLogin) tells it. Errors reply {"error": {"code", "message"}} with the codes LOGIN,
 * CLOSE_MEMBER, NEED_JOIN, AGREE_TERMS and GENERAL.
 */
public class CommunityServer {

    private static final int PAGE_SIZE = 10;
    private static final int NICKNAME_MAX_LENGTH = 20;
    private static final Map<Integer, String> NICKNAME_REFUSALS = Map.of(
            400, "This nickname is not available.",
            401, "This nickname is already taken.",
            402, "This nickname contains a prohibited word.");

    private final Gson gson = new Gson();
    private final TreeMap<Integer, Member> members = new TreeMap<>();
    private final Map<Integer, Article> articles = new TreeMap<>(Comparator.reverseOrder());
    private final List<String> prohibitedWords = new ArrayList<>();
    private final File seedDir;
    private final HttpServer server;

    private static class Member {
        int memberId;
        String accountId;
        String status;
        String nickname;
        String profileMessage;
        String profileImageUrl;
    }

    private static class Article {
        int articleId;
        int writer;
        String writeDate;
        int readCount;
        String thumbnail;
        String subject;
        String content;
        Set<Integer> commenters = new LinkedHashSet<>();
        Map<Integer, String> likes = new HashMap<>();
    }

    private static class ApiError extends RuntimeException {
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private CommunityServer(File seed) throws IOException {
        seedDir = seed.getParentFile();
        for (String line : Files.readAllLines(seed.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (line.startsWith("member")) {
                Member member = new Member();
                member.memberId = Integer.parseInt(f[1]);
                member.accountId = f[2];
                member.status = f[3];
                member.nickname = f[4];
                members.put(member.memberId, member);
            } else if (line.startsWith("prohibited")) {
                prohibitedWords.add(f[1]);
            } else if (line.startsWith("article")) {
                Article article = new Article();
                article.articleId = Integer.parseInt(f[1]);
                article.writer = Integer.parseInt(f[2]);
                article.writeDate = f[3];
                article.readCount = Integer.parseInt(f[4]);
                article.thumbnail = "-".equals(f[5]) ? null : f[5];
                article.subject = f[6];
                article.content = f[7];
                articles.put(article.articleId, article);
            } else if (line.startsWith("comment")) {
                articles.get(Integer.parseInt(f[1])).commenters.add(Integer.parseInt(f[2]));
            } else if (line.startsWith("like")) {
                articles.get(Integer.parseInt(f[1])).likes.put(Integer.parseInt(f[2]), f[3]);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /**
     * Starts a server seeded from stubs/community-seed.txt (paths from the project's folder).
     */
    public static CommunityServer start() throws IOException {
        CommunityServer server = new CommunityServer(new File("stubs/community-seed.txt"));
        server.server.start();
        return server;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        try {
            if (path.length == 3 && "thumbnails".equals(path[1])) {
                send(exchange, 200, "image/png", Files.readAllBytes(new File(seedDir, new File(path[2]).getName()).toPath()));
                return;
            }
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            try (InputStream body = exchange.getRequestBody()) {
                params.putAll(parse(new String(body.readAllBytes(), StandardCharsets.UTF_8)));
            }
            boolean global = "global".equals(path[1]);
            if (!global && !"api".equals(path[1])) {
                throw new ApiError(404, "GENERAL", "Not found.");
            }
            String route = exchange.getRequestMethod() + " " + String.join("/", List.of(path).subList(2, path.length));
            Object reply;
            if (route.equals("GET nickname/available")) {
                int code = nicknameCode(params.get("nickname"), global, null);
                reply = Map.of("messageCode", code, "available", code == 200);
            } else if (route.equals("POST members/join")) {
                reply = join(exchange, params, global);
            } else if (route.matches("POST members/\\d+")) {
                reply = update(me(exchange), Integer.parseInt(path[3]), params, global);
            } else if (route.matches("GET members/-?\\d+/articles")) {
                reply = memberArticles("-1".equals(path[3]) ? me(exchange) : member(Integer.parseInt(path[3])), params, global);
            } else if (route.matches("GET articles/\\d+")) {
                Article article = articles.get(Integer.parseInt(path[3]));
                if (article == null) {
                    throw new ApiError(404, "GENERAL", "This article does not exist.");
                }
                article.readCount++;
                reply = Map.of("article", json(article, null));
            } else {
                throw new ApiError(404, "GENERAL", "Not found.");
            }
            send(exchange, 200, "application/json", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (ApiError e) {
            Map<String, Object> error = Map.of("error", Map.of("code", e.code, "message", e.getMessage()));
            send(exchange, e.status, "application/json", gson.toJson(error).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] keyValue = pair.split("=", 2);
                params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    /**
     * The account of the bearer token; a LOGIN error when the sign-in service doesn't know the token.
     */
    private static String account(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        OAuthLogin login = OAuthLogin.getInstance();
        String token = login.getAccessToken(null);
        String account = token != null && ("Bearer " + token).equals(authorization) ? login.getAccountId(null) : null;
        if (account == null) {
            throw new ApiError(401, "LOGIN", "Please log in.");
        }
        return account;
    }

    private Member memberOf(String accountId) {
        return members.values().stream().filter(m -> m.accountId.equals(accountId)).findFirst().orElse(null);
    }

    private Member member(int memberId) {
        Member member = members.get(memberId);
        if (member == null) {
            throw new ApiError(404, "GENERAL", "This member does not exist.");
        }
        return member;
    }

    /**
     * The signed-in member, who must have joined, agreed to the terms and not be closed.
     */
    private Member me(HttpExchange exchange) {
        Member member = memberOf(account(exchange));
        if (member == null) {
            throw new ApiError(403, "NEED_JOIN", "Please join the community first.");
        } else if ("closed".equals(member.status)) {
            throw new ApiError(403, "CLOSE_MEMBER", "This member has been closed.");
        } else if ("terms".equals(member.status)) {
            throw new ApiError(403, "AGREE_TERMS", "Please agree to the terms first.");
        }
        return member;
    }

    /**
     * 200 available, 400 not available (empty, too long or not letters and digits), 401 taken by
     * another member, 402 holds a prohibited word. Korea counts bytes (two for a non-ASCII
     * character), global counts characters.
     */
    private int nicknameCode(String nickname, boolean global, Member self) {
        if (nickname == null || !nickname.matches("[\\p{L}\\p{N}]+")) {
            return 400;
        }
        int length = global ? nickname.codePointCount(0, nickname.length())
                : nickname.chars().map(c -> c < 0x80 ? 1 : 2).sum();
        if (length > NICKNAME_MAX_LENGTH) {
            return 400;
        }
        String lower = nickname.toLowerCase();
        if (prohibitedWords.stream().anyMatch(lower::contains)) {
            return 402;
        }
        boolean taken = members.values().stream().anyMatch(m -> m != self && nickname.equalsIgnoreCase(m.nickname));
        return taken ? 401 : 200;
    }

    private void checkNickname(String nickname, boolean global, Member self) {
        int code = nicknameCode(nickname, global, self);
        if (code != 200) {
            throw new ApiError(400, "GENERAL", NICKNAME_REFUSALS.get(code));
        }
    }

    /**
     * Joins the signed-in account, or lets a member who must agree to the terms do so.
     */
    private Object join(HttpExchange exchange, Map<String, String> params, boolean global) {
        String account = account(exchange);
        if (!account.equals(params.get("accountId"))) {
            throw new ApiError(403, "GENERAL", "This account is not signed in.");
        }
        Member member = memberOf(account);
        if (member != null && !"terms".equals(member.status)) {
            throw new ApiError(400, "GENERAL", "This account has already joined.");
        } else if (!Boolean.parseBoolean(params.get("agreeTerms"))) {
            throw new ApiError(403, "AGREE_TERMS", "Please agree to the terms first.");
        }
        checkNickname(params.get("nickname"), global, member);
        if (member == null) {
            member = new Member();
            member.memberId = members.isEmpty() ? 1 : members.lastKey() + 1;
            member.accountId = account;
            members.put(member.memberId, member);
        }
        member.status = "active";
        member.nickname = params.get("nickname");
        return Map.of("memberId", member.memberId, "nickname", member.nickname);
    }

    private Object update(Member me, int memberId, Map<String, String> params, boolean global) {
        if (me.memberId != memberId) {
            throw new ApiError(403, "GENERAL", "Only your own profile can be changed.");
        }
        if (params.containsKey("nickname")) {
            checkNickname(params.get("nickname"), global, me);
            me.nickname = params.get("nickname");
        }
        me.profileMessage = params.getOrDefault("profileMessage", me.profileMessage);
        me.profileImageUrl = params.getOrDefault("profileImageUrl", me.profileImageUrl);
        return Map.of("memberId", me.memberId, "nickname", me.nickname);
    }

    /**
     * A member's articles of type W (written, paged by lastArticleId), C (commented, by page) or L
     * (liked, newest like first: by lastLikedItDateTime in Korea, by offset in global). Without the
     * type's key the first page comes.
     */
    private Object memberArticles(Member member, Map<String, String> params, boolean global) {
        String type = String.valueOf(params.get("type"));
        List<Article> list;
        if (type.equals("W")) {
            list = filter(a -> a.writer == member.memberId);
        } else if (type.equals("C")) {
            list = filter(a -> a.commenters.contains(member.memberId));
        } else if (type.equals("L")) {
            list = filter(a -> a.likes.containsKey(member.memberId));
            list.sort(Comparator.comparing((Article a) -> a.likes.get(member.memberId)).reversed());
        } else {
            throw new ApiError(400, "GENERAL", "Unknown article type.");
        }
        Map<String, Object> metadata = new LinkedHashMap<>();
        metadata.put("totalCount", list.size());
        List<Article> page;
        if (type.equals("W")) {
            int last = Integer.parseInt(params.getOrDefault("lastArticleId", "-1"));
            page = list.stream().filter(a -> last < 0 || a.articleId < last).limit(PAGE_SIZE).collect(Collectors.toList());
        } else if (type.equals("C")) {
            int number = Integer.parseInt(params.getOrDefault("page", "1"));
            page = slice(list, (number - 1) * PAGE_SIZE);
            metadata.put("isLastPage", number * PAGE_SIZE >= list.size());
        } else if (global) {
            int offset = Integer.parseInt(params.getOrDefault("offset", "0"));
            page = slice(list, offset);
            int next = offset + page.size();
            metadata.put("nextOffset", next < list.size() ? next : -1);
            metadata.put("lastPage", next >= list.size());
        } else {
            String last = params.get("lastLikedItDateTime");
            page = list.stream().filter(a -> last == null || a.likes.get(member.memberId).compareTo(last) < 0)
                    .limit(PAGE_SIZE).collect(Collectors.toList());
        }
        Integer liker = type.equals("L") ? member.memberId : null;
        return Map.of("articles", page.stream().map(a -> json(a, liker)).collect(Collectors.toList()),
                "metadata", metadata);
    }

    private List<Article> filter(Predicate<Article> predicate) {
        return articles.values().stream().filter(predicate).collect(Collectors.toList());
    }

    private static List<Article> slice(List<Article> list, int from) {
        int start = Math.min(Math.max(from, 0), list.size());
        return list.subList(start, Math.min(start + PAGE_SIZE, list.size()));
    }

    private Map<String, Object> json(Article article, Integer liker) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("articleId", article.articleId);
        json.put("subject", article.subject);
        json.put("content", article.content);
        json.put("writerNickname", members.get(article.writer).nickname);
        json.put("writeDate", article.writeDate);
        json.put("readCount", article.readCount);
        json.put("commentCount", article.commenters.size());
        json.put("likedItDateTime", liker == null ? null : article.likes.get(liker));
        json.put("thumbnailImage", article.thumbnail == null ? null : getUrl() + "/thumbnails/" + article.thumbnail);
        return json;
    }
}
