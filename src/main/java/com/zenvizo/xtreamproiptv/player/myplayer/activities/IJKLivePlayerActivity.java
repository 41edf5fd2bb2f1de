package com.zenvizo.xtreamproiptv.player.myplayer.activities;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The live screen around the ijk player view, which tells it when its controls show and hide: the
 * system bars come with the controls and leave with them.
 */
public class IJKLivePlayerActivity extends AppCompatActivity {
    public void onControlsShown() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    public void onControlsHidden() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
