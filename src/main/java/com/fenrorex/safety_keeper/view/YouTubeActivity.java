/*
 * Plays one YouTube video in the layout's player view, taking its id from the "videoId" intent
 * extra and loading it once the player reports that it is ready.
 */
package com.fenrorex.safety_keeper.view;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.fenrorex.safety_keeper.R;

public class YouTubeActivity extends AppCompatActivity {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        final String videoId = getIntent().getStringExtra("videoId");

        YouTubePlayerView playerView = findViewById(R.id.youtube_player_view);
        final YouTubePlayerView youTubePlayerView = playerView;
        // Registering the player view as a lifecycle observer lets it follow the activity's
        // lifecycle events.
        getLifecycle().addObserver(youTubePlayerView);

        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                // Starts playback at 0 seconds with the id read in onCreate, passed on as is.
                youTubePlayer.loadVideo(videoId, 0f);
            }
        });
    }
}
