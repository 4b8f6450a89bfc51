package com.solrovia.playfi.siriusxm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.siriusxm.PlaybackReason;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.models.Channel;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiSiriusXMSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * SiriusXM's inactivity timeout: a channel plays with no user interaction for the code's period
 * (8 hours); the timer's next pass pauses and stops the stream and asks "are you still there";
 * "Continue listening" closes the prompt and, as the code does, stops the zone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the live button measures its text
public class SiriusXmInactivityTimeoutTest {

    private static final ZoneId ZONE = ZoneId.ZONE_0;
    private LoopbackSpeaker speaker;
    private ActivityController<SiriusXmActivity> controller;

    @Before
    public void setUp() throws Exception {
        ShadowPlayFiSiriusXMSDKJNI.reset();
        ShadowPlayFiSiriusXMSDKJNI.setSubscribed(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        speaker = LoopbackSpeaker.start("127.0.22.1");
        speaker.pair(ZONE);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        SiriusXmManager.getInstance().resetSession();
        speaker.stop();
        AudioStreamServer.stop();
    }

    @Test
    public void aChannelLeftPlayingForTheInactivityPeriodAsksAreYouStillThere() throws Exception {
        // a timer thread left by an earlier test holds that test's Application: it ends first
        InactivityTimeoutHelper.stopChecking();
        for (Thread thread : timerThreads()) {
            thread.interrupt();
            thread.join(5000);
        }
        controller = Robolectric.buildActivity(SiriusXmActivity.class).setup();
        SiriusXmActivity activity = controller.get();
        ServiceScreens.signIn(ServiceScreens.top(activity, null), ShadowPlayFiSiriusXMSDKJNI.getUsername(),
                ShadowPlayFiSiriusXMSDKJNI.getPassword());
        SdkTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("MainMenuFragment"), 15000);

        // a channel is started as the channel list does it
        Channel channel = SiriusXmManager.getInstance().getCategoryById("pop").getCategories()[0]
                .getChannelInfoDataSet().getChannels()[0];
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.solrovia.playfi.siriusxm.channel_metadata", channel);
        SiriusXmPlaybackManager.getInstance().startPlayback(LocalBroadcastManager.getInstance(activity), bundle,
                PlaybackReason.CHANNEL_BUFFER);
        PlayerManager player = PlayerManager.getInstance();
        SdkTestSupport.waitFor(() -> player.isPlaying(ZONE) && player.getSourceKind(ZONE) == MediaSourceType.SIRIUSXM_RADIO ? true : null, 15000);

        // eight hours and a minute with no interaction (the code's period, on the device clock);
        // the timer thread's 30-second sleep is cut short so that it checks now
        ShadowSystemClock.advanceBy(Duration.ofHours(8).plusMinutes(1));
        for (Thread thread : timerThreads()) {
            thread.interrupt();
        }
        Intent prompt = SdkTestSupport.waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(
                    SiriusXMPlaybackTimeoutDialogActivity.class.getName()) ? next : null;
        }, 10000);
        // the stream to the speaker stopped
        assertFalse(player.isPlaying(ZONE));
        long bytes = speaker.audioBytes();
        Thread.sleep(500);
        assertEquals(bytes, speaker.audioBytes());

        ActivityController<SiriusXMPlaybackTimeoutDialogActivity> timeout =
                Robolectric.buildActivity(SiriusXMPlaybackTimeoutDialogActivity.class, prompt).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.Are_You_Still_There),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        Button answer = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.Continue_Listening), answer.getText().toString());
        assertEquals(MediaSourceType.SIRIUSXM_RADIO, player.getSourceKind(ZONE));
        answer.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the answer closes the prompt; the channel's zone is stopped, as finishWithPlayback does
        assertTrue(timeout.get().isFinishing());
        assertEquals(MediaSourceType.NO_MUSIC_SOURCE, player.getSourceKind(ZONE));
        timeout.pause().stop().destroy();
    }

    private static List<Thread> timerThreads() throws Exception {
        Class<?> timer = Class.forName("com.solrovia.playfi.siriusxm.InactivityTimeoutHelper$InactivityTimerThread");
        List<Thread> threads = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (timer.isInstance(thread)) {
                threads.add(thread);
            }
        }
        return threads;
    }
}
