package com.zenvizo.xtreamproiptv.player.myplayer.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.p2p.deviptvp2p.R;
import com.zenvizo.xtreamproiptv.player.myplayer.widget.media.IJKPlayerVOD;

/**
 * The screen around the ijk player view: plays the address it is started with (its data, of the
 * type in the "type" extra), and is told by the view when its controls show and hide: the system
 * bars come with the controls and leave with them.
 */
public class IJKLivePlayerActivity extends AppCompatActivity {
    private IJKPlayerVOD videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ijk_player);
        videoView = findViewById(R.id.video_view);
        videoView.setupViews(this, videoView, findViewById(R.id.app_video_seekbar),
                findViewById(R.id.app_video_time), this::finish);
        findViewById(R.id.exo_play).setOnClickListener(v -> videoView.start());
        findViewById(R.id.exo_pause).setOnClickListener(v -> videoView.pause());
        findViewById(R.id.btn_aspect_ratio).setOnClickListener(v -> videoView.toggleAspectRatio());
        String type = getIntent().getStringExtra("type");
        // A missing "type" extra is taken as "live".
        videoView.setVideoSource(getIntent().getData(), true, 0, type == null ? "live" : type);
        videoView.start();
    }

    /** With background play on, the player is handed to the service; else playback ends here. */
    @Override
    protected void onStop() {
        super.onStop();
        if (videoView.isBackgroundPlayEnabled()) {
            videoView.bindPlayerToService();
        } else {
            videoView.stopPlayback();
            videoView.unbindPlayerFromService();
        }
    }

    public void onControlsShown() {
        // Clears the flags set in onControlsHidden, so the bars come back.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    public void onControlsHidden() {
        // With sticky immersive, a swipe shows the bars only for a moment and leaves these flags
        // set, so onControlsShown is what brings them back for good.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
