/*
 * Loads an article by the id passed to start and shows its subject, infos line and content.
 * onCreate picks the global or Korea request from SdkConfig, runs it with this activity and fills
 * the three text views on success. On failure the content view shows the server's error message or
 * a generic network error.
 */
package com.naver.glink.android.sdk.ui.article;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.api.request.GRequests;
import com.naver.glink.android.sdk.api.request.Requests;

/**
 * Shows an article, loaded from the server by its id.
 */
public class ArticleActivity extends Activity {

    private static final String ARG_ARTICLE_ID = "com.naver.glink.ARTICLE_ID";

    /**
     * Posted on EventHub when an article was changed.
     */
    public static class ArticleChangedEvent {
    }

    public static void start(Context context, int articleId) {
        // The id travels as an int extra, which onCreate reads back.
        context.startActivity(new Intent(context, ArticleActivity.class).putExtra(ARG_ARTICLE_ID, articleId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        final TextView subject = (TextView) findViewById(R.id.subject);
        final TextView infos = (TextView) findViewById(R.id.infos);
        final TextView content = (TextView) findViewById(R.id.content);

        // Without the extra the id is -1, and the request then asks for /articles/-1.
        int articleId = getIntent().getIntExtra(ARG_ARTICLE_ID, -1);
        (SdkConfig.isGlobal() ? GRequests.articleRequest(articleId) : Requests.articleRequest(articleId))
                .execute(this, new RequestListener<Responses.ArticleResponse>() {
                    @Override
                    public void onSuccess(Responses.ArticleResponse response) {
                        subject.setText(response.article.subject);
                        infos.setText(response.article.getInfos(ArticleActivity.this));
                        content.setText(response.article.content);
                    }

                    @Override
                    public void onFailure(Responses.ArticleResponse response, VolleyError error) {
                        // super logs the failure as a warning before the message is shown.
                        super.onFailure(response, error);
                        String message = Response.getErrorMessage(ArticleActivity.this, response);
                        // getErrorMessage is null when no reply was parsed (a timeout, for
                        // example) or when the reply's error had no message; in those cases
                        // network_error is shown instead.
                        content.setText(message == null ? getString(R.string.network_error) : message);
                    }
                });
    }
}
