package com.naver.glink.android.sdk.model;

import android.content.Context;
import android.graphics.Paint;

import com.naver.glink.android.sdk.R;

/**
 * An article as the community API server gives it.
 */
public class Article {

    public int articleId;
    public String subject;
    public String content;
    public String writerNickname;
    public String writeDate;
    public int readCount;
    public int commentCount;
    /** When the member liked it, in liked articles only. */
    public String likedItDateTime;
    /** Thumbnail image URL, or null. */
    public String thumbnailImage;

    /**
     * The infos line of a row: writer, date, read and comment counts.
     */
    public String getInfos(Context context) {
        return context.getString(R.string.article_infos, writerNickname, writeDate, readCount, commentCount);
    }

    /**
     * Width in pixels of the infos line at the text size that a row shows it in.
     */
    public int getMeasureInfosWidth(Context context) {
        Paint paint = new Paint();
        paint.setTextSize(context.getResources().getDimension(R.dimen.article_infos_text_size));
        return (int) Math.ceil(paint.measureText(getInfos(context)));
    }
}
