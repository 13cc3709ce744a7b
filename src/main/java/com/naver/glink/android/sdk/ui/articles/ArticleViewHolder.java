/*
 * Finds a row's subject, infos and thumbnail views once and fills them for each article.
 * Thumbnails load through one Volley ImageLoader shared by every holder, built lazily on the
 * request queue of Request with a small in-memory bitmap cache.
 */
package com.naver.glink.android.sdk.ui.articles;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.request.Request;
import com.naver.glink.android.sdk.model.Article;

/**
 * Binds an article to a row of item_articles_article, once its view stubs are inflated.
 */
public class ArticleViewHolder {

    public enum Type {
        PROFILE
    }

    private static ImageLoader imageLoader;

    private final TextView subject;
    private final TextView infos;
    private final NetworkImageView thumbnail;

    public ArticleViewHolder(View view) {
        subject = (TextView) view.findViewById(R.id.subject);
        infos = (TextView) view.findViewById(R.id.infos);
        thumbnail = (NetworkImageView) view.findViewById(R.id.thumbnail);
    }

    public void bind(Context context, Article article, Type type) {
        subject.setText(article.subject);
        infos.setText(article.getInfos(context));
        // Rows without a thumbnail URL hide the image. setImageUrl still runs with null, so a
        // reused row does not go on loading the previous article's image.
        thumbnail.setVisibility(article.thumbnailImage == null ? View.GONE : View.VISIBLE);
        thumbnail.setImageUrl(article.thumbnailImage, getImageLoader(context));
    }

    private static ImageLoader getImageLoader(Context context) {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(Request.getQueue(context), new ImageLoader.ImageCache() {
                // sizeOf is not overridden, so the limit is 32 bitmaps whatever their size, and
                // the least recently used bitmap is evicted first.
                private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }
}
