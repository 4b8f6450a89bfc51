/*
 * Two scenarios run against a subscribed account. One opens a station, clicks the last button in
 * the now-playing control row, and checks the rating that ShadowPlayFiAmazonSDKJNI recorded. The
 * other picks HD streaming quality, checks that AmazonManager holds it, returns to settings,
 * confirms sign out and expects the launch screen.
 */
package com.solrovia.playfi.amazon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.philips.playfi.R;
import com.solrovia.playfi.MusicServiceScreenTest;
import com.solrovia.playfi.amazon.ui.login.RenewSubscriptionFragment;
import com.solrovia.playfi.amazon.ui.nowplaying.NowPlayingRadioFragment;
import com.solrovia.playfi.amazon.ui.settings.AmazonSettingsFragment;
import com.solrovia.playfi.amazon.ui.settings.StreamingQualityFragment;
import com.solrovia.playfi.sdk.amazon.AmazonManager;
import com.solrovia.playfi.sdk.amazon.StreamingQualityEnum;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiAmazonSDKJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A subscriber rates a station's track, picks a streaming quality and signs out from Amazon Music's settings. */
@RunWith(RobolectricTestRunner.class)
public class AmazonStationAndSettingsTest extends MusicServiceScreenTest {

    @Test
    public void aThumbsUpOnAStationTrackReachesTheService() throws Exception {
        pairSpeaker("127.0.30.1");
        ShadowPlayFiAmazonSDKJNI.setSubscribed(true);
        open(AmazonActivity.class);
        rows("Stations");
        rows("Smooth Jazz Radio");
        assertTrue(shown() instanceof NowPlayingRadioFragment);

        ViewGroup controls = (ViewGroup) shown().getView().findViewById(R.id.now_playing_controls_holder);
        // The thumbs-up is taken to be the last child of the controls holder, so reordering the
        // radio controls would make this press a different control.
        controls.getChildAt(controls.getChildCount() - 1).performClick();
        idle();

        // Ratings are kept as strings. The first must begin with "0 ", the form a thumbs-up takes
        // here, and the whole list serves as the failure message.
        assertTrue(ShadowPlayFiAmazonSDKJNI.getRatings().toString(), ShadowPlayFiAmazonSDKJNI.getRatings().get(0).startsWith("0 "));
    }

    @Test
    public void aQualityPickedInSettingsIsSavedAndSignOutReturnsToTheLaunchScreen() throws Exception {
        pairSpeaker("127.0.30.1");
        ShadowPlayFiAmazonSDKJNI.setSubscribed(true);
        open(AmazonActivity.class);
        rows("Settings");
        assertTrue(shown() instanceof AmazonSettingsFragment);
        rows("Streaming quality");
        assertTrue(shown() instanceof StreamingQualityFragment);
        rows("Amazon streaming HD");
        // The value is read back from AmazonManager, not the screen, so the choice must have been
        // stored and not just highlighted.
        assertEquals(StreamingQualityEnum.HD, AmazonManager.getInstance().getStreamingQuality());

        // Pops the quality screen synchronously to get back to the settings list, where Sign out
        // is a row.
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();
        rows("Sign out");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button confirms sign out, after which the launch screen should show.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // String.valueOf names whichever fragment is shown when the check fails, and it also
        // handles null.
        assertTrue(String.valueOf(shown()), shown() instanceof RenewSubscriptionFragment);
    }
}
