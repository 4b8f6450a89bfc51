package com.solrovia.playfi.iheartradio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.mobeta.android.dslv.DragSortListView;
import com.philips.playfi.R;
import com.solrovia.playfi.MusicServiceScreenTest;
import com.solrovia.playfi.iheartradio.ui.playlist.MyPlaylistDetailsFragment;
import com.solrovia.playfi.iheartradio.ui.playlist.PlaylistContentsEditFragment;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiIHeartRadioSDKJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * iHeartRadio opened from the source browser's tile, a playlist's menu › Edit (full subscription,
 * set by this test): its tracks reordered and saved come back in the new order.
 */
@RunWith(RobolectricTestRunner.class)
public class IHeartRadioPlaylistEditTest extends MusicServiceScreenTest {

    @Test
    public void aPlaylistsTracksReorderedInItsEditorAreSaved() throws Exception {
        ShadowPlayFiIHeartRadioSDKJNI.setSubscription("PREMIUM");
        openFromTile("127.0.27.11", R.string.IHeartRadio, IHeartRadioActivity.class);
        signIn("listener@example.com", "standin-password");
        rows("My playlists");
        rows("Workout Mix");
        shadowOf(activity).clickMenuItem(R.id.edit);
        idle();

        assertTrue(shown() instanceof PlaylistContentsEditFragment);
        assertEquals(Arrays.asList("Open Highway", "Coffee and Keys"), rows(null));
        // the drag of the second track to the top
        ((DragSortListView) shown().getView().findViewById(android.R.id.list)).moveItem(1, 0);
        shadowOf(activity).clickMenuItem(R.id.save);
        idle();

        assertTrue(shown() instanceof MyPlaylistDetailsFragment);
        assertEquals(Arrays.asList("Coffee and Keys", "Open Highway"), rows(null));
    }
}
