/*
 * Builds a Volley request from a method, path and parameters, sends it on one shared queue with
 * the member's bearer token, and reads the JSON reply into T with Gson. execute reads the token,
 * may show a loading dialog keyed by this object's toString(), and then queues the request. A
 * success goes to deliverResponse; any failure, including a body that can't be parsed, goes to the
 * error listener. Both paths end in finish, which calls onFinally and dismisses the dialog. cancel
 * stops delivery and dismisses the same dialog.
 */
package com.naver.glink.android.sdk.api.request;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.ui.fragment.ProgressDialogHelper;
import com.nhn.android.naverlogin.OAuthLogin;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to the community API server ({@link SdkConfig#getServerUrl()}), sent with Volley and
 * the signed-in member's access token. The reply, or the error reply, is read as {@code T}.
 */
public class Request<T extends Response> {

    private static final Gson GSON = new Gson();
    /**
     * Created once on first use and shared by every request and by the image loader of
     * ArticleViewHolder.
     */
    private static RequestQueue queue;

    private final int method;
    private final String path;
    private final Map<String, String> params;
    private final Class<T> responseType;
    private com.android.volley.Request<T> volleyRequest;

    Request(int method, String path, Map<String, String> params, Class<T> responseType) {
        this.method = method;
        this.path = path;
        this.params = params;
        this.responseType = responseType;
    }

    public static synchronized RequestQueue getQueue(Context context) {
        if (queue == null) {
            // Built on the application context, so this queue, which lives as long as the process,
            // holds no activity.
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }

    /**
     * Keys and values in turn; null values are left out.
     */
    static Map<String, String> params(String... keysAndValues) {
        // The linked map keeps the parameters in the order given, so params("type", "write", "k",
        // null) yields only type=write. Arguments must come in key/value pairs; an odd count reads
        // past the end of the array and throws.
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                params.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return params;
    }

    public void execute(Activity activity, final RequestListener<T> listener) {
        // Read once here, so a sign-in that finishes after execute does not reach this request.
        final String accessToken = OAuthLogin.getInstance().getAccessToken(activity);
        if (listener.isShowProgress()) {
            ProgressDialogHelper.showKeyedDialog(activity, toString());
        }
        volleyRequest = new com.android.volley.Request<T>(method, url(), new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error reply with a JSON body is parsed, so onFailure can read getError(). A
                // timeout or a lost connection has no network response and gives null.
                T response = error.networkResponse == null ? null : parse(error.networkResponse.data);
                listener.onFailure(response, error);
                finish(listener, response, error);
            }
        }) {
            @Override
            protected com.android.volley.Response<T> parseNetworkResponse(NetworkResponse networkResponse) {
                T response = parse(networkResponse.data);
                // Runs off the main thread. A body that Gson can't read, or one that yields null,
                // becomes a ParseError and reaches the error listener. The null cache entry keeps
                // these replies out of Volley's cache.
                return response == null
                        ? com.android.volley.Response.<T>error(new ParseError(networkResponse))
                        : com.android.volley.Response.success(response, null);
            }

            @Override
            protected void deliverResponse(T response) {
                listener.onSuccess(response);
                finish(listener, response, null);
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as the form body of POST requests; a GET carries them in the
                // query string that url() builds instead.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                if (accessToken != null) {
                    headers.put("Authorization", "Bearer " + accessToken);
                }
                return headers;
            }
        };
        getQueue(activity).add(volleyRequest);
    }

    /**
     * No callback of this request runs after this.
     */
    public void cancel() {
        if (volleyRequest != null) {
            volleyRequest.cancel();
        }
        ProgressDialogHelper.dismissKeyedDialog(toString());
    }

    private void finish(RequestListener<T> listener, T response, VolleyError error) {
        listener.onFinally(response, error);
        ProgressDialogHelper.dismissKeyedDialog(toString());
    }

    private String url() {
        Uri.Builder url = Uri.parse(SdkConfig.getServerUrl() + path).buildUpon();
        if (method == com.android.volley.Request.Method.GET) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                url.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        return url.build().toString();
    }

    private T parse(byte[] data) {
        try {
            // The body is decoded as UTF-8. A malformed body returns null instead of throwing, and
            // both callers treat null as no reply.
            return GSON.fromJson(new String(data, StandardCharsets.UTF_8), responseType);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
