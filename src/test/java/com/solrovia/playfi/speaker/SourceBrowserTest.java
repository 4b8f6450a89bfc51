/*
 * Builds SourceBrowserActivity directly for zone 0, against a LoopbackSpeaker paired in setUp.
 * This test uses neither the home nor SdkTestSupport. It reads every laid-out grid tile's title
 * and checks that three services appear. It then clicks the Music tile and checks that the next
 * activity Robolectric recorded is MediaBrowserActivity.
 */
package com.solrovia.playfi.speaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.philips.playfi.R;
import com.solrovia.playfi.mediabrowser.ui.MediaBrowserActivity;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The music-service grid a zone card opens (SourceBrowserActivity, SourceBrowserFragment): it shows
 * the enabled services' tiles, and a tile opens its service's screen for the zone.
 */
@RunWith(RobolectricTestRunner.class)
public class SourceBrowserTest {

    /**
     * Started and paired before each test, and stopped after it.
     */
    private LoopbackSpeaker speaker;

    @Before
    public void setUp() throws Exception {
        speaker = LoopbackSpeaker.start("127.0.2.41");
        // The speaker is paired to zone 0, the same zone the intent names.
        speaker.pair(ZoneId.ZONE_0);
    }

    @After
    public void tearDown() {
        speaker.stop();
    }

    @Test
    public void theGridShowsTheServicesAndATileOpensItsService() {
        // The activity reads which zone to serve from this extra.
        Intent intent = new Intent().putExtra("com.solrovia.playfi.speaker.extra.current_zone", ZoneId.ZONE_0);
        SourceBrowserActivity activity = Robolectric.buildActivity(SourceBrowserActivity.class, intent).setup().get();
        // Idling the main looper lets the grid's adapter lay out its tiles before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        List<String> tiles = new ArrayList<>();
        View music = null;
        // Only the tiles attached as children are read, so a tile that was not laid out is not
        // counted.
        for (int i = 0; i < grid.getChildCount(); i++) {
            String title = ((TextView) grid.getChildAt(i).findViewById(R.id.text)).getText().toString();
            tiles.add(title);
            if (title.equals(activity.getString(R.string.Music))) {
                music = grid.getChildAt(i);
            }
        }
        // The list's text is the failure message, so a missing service shows which tiles did
        // appear.
        assertTrue(tiles.toString(), tiles.contains("Internet radio") && tiles.contains("DLNA") && tiles.contains("Spotify"));

        music.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click only records the intent; Robolectric does not start the activity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaBrowserActivity.class.getName(), started.getComponent().getClassName());
    }
}
