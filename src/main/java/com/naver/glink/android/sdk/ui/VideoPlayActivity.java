/*
 * Plays a video from the URL in the intent extra, in a full-screen VideoView with media controls,
 * starting as soon as the activity is created.
 */
package com.naver.glink.android.sdk.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video of the URL in the extra com.naver.glink.ARG_VIDEO_URL.
 */
public class VideoPlayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        videoView.setMediaController(new MediaController(this));
        setContentView(videoView);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("com.naver.glink.ARG_VIDEO_URL")));
        // Calling start() before the video is prepared only records the request, and playback
        // begins once preparation completes.
        videoView.start();
    }
}
