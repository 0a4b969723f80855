package com.garrobex.mobile.moviefone.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.garrobex.mobile.moviefone.R;

/**
 * Plays a trailer or clip full screen. The "video_url" extra is the rendition to play and
 * "movie_name" the title shown above it. The screen closes when the video ends.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    private VideoView mVideoView;

    private TextView mMovieName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoplayer);
        mVideoView = (VideoView) findViewById(R.id.videoview);
        mMovieName = (TextView) findViewById(R.id.video_movie_name);

        String movieName = getIntent().getStringExtra("movie_name");
        String videoUrl = getIntent().getStringExtra("video_url");
        mMovieName.setText(movieName);

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(mVideoView);
        mVideoView.setMediaController(mediaController);
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        if (videoUrl != null) {
            mVideoView.setVideoURI(Uri.parse(videoUrl));
            mVideoView.start();
        }
    }

    @Override
    protected void onPause() {
        mVideoView.pause();
        super.onPause();
    }
}
