package com.zenvizo.xtreamproiptv.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import app.database.AppPreferences;
import app.res.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerSelectionActivityTest {

    @Test
    public void anAddedPlayerIsOfferedAndTheChoiceIsStored() {
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "org.example.player";
        player.activityInfo.name = "org.example.player.Play";
        player.nonLocalizedLabel = "Example Player";
        Intent video = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("http://127.0.0.1/video.ts"), "video/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(video, player);

        PlayerSelectionActivity selection = Robolectric.buildActivity(PlayerSelectionActivity.class).setup().get();
        selection.findViewById(ResourceIds.ll_add_player).performClick();
        Intent picker = shadowOf(selection).getNextStartedActivity();
        assertEquals(new ComponentName(selection, ShowExternalPlayerListActivity.class), picker.getComponent());

        ShowExternalPlayerListActivity list = Robolectric.buildActivity(ShowExternalPlayerListActivity.class, picker)
                .setup().get();
        ListView players = (ListView) ((android.view.ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        players.performItemClick(null, 0, 0);

        selection = Robolectric.buildActivity(PlayerSelectionActivity.class).setup().get();
        Spinner movie = selection.findViewById(ResourceIds.spinner_movie);
        assertEquals(3, movie.getCount());
        assertEquals("Example Player", movie.getItemAtPosition(2));
        movie.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Example Player", AppPreferences.instance.getMoviePlayerName());
        assertEquals("org.example.player", AppPreferences.instance.getMoviePlayerPackageName());
    }

    @Test
    public void anM3uLoginHidesTheXtreamOnlyChoices() {
        AppPreferences.instance.setLoginType("xtream code m3u");
        PlayerSelectionActivity selection = Robolectric.buildActivity(PlayerSelectionActivity.class).setup().get();
        assertEquals(View.GONE, selection.findViewById(ResourceIds.ll_xtream_only).getVisibility());
    }
}
