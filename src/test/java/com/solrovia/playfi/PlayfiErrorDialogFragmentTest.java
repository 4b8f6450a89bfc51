package com.solrovia.playfi;

import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.ErrorType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A music service's playback error on the home shows the app-wide error dialog. */
@RunWith(RobolectricTestRunner.class)
public class PlayfiErrorDialogFragmentTest {

    private final StandInNetwork network = new StandInNetwork();

    @After
    public void tearDown() {
        network.stop();
    }

    @Test
    public void aServicesPlaybackErrorShowsTheErrorDialog() throws Exception {
        MainActivityStartupTest.startSpeakers(network, "127.0.1.21", "127.0.1.22");
        StartApp.launchedBefore();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityStartupTest.assertHomeListsTheSpeakers(activity);

        // What a music service (AmazonMusicManager) reports when its stream cannot be resolved.
        PlayFiController.getInstance().setZoneInfo(ZoneId.ZONE_0, ErrorType.PLAYFI_PLAYBACK_ERROR);
        // The dialog is added asynchronously, so the tag lookup is polled until it resolves; after
        // 5 s waitFor fails the test.
        DialogFragment error = SdkTestSupport.waitFor(() -> (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("PlayfiErrorDialogFragment"), 5000);
        Dialog dialog = error.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.Playback_Failed_Message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
