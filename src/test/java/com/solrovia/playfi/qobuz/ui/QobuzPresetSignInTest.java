/*
 * Checks that a QobuzActivity launched for a preset's sign-in gets a result back to the preset
 * page once the user signs in. The activity is launched with the preset account's username and the
 * externally-launched flag in its intent. Its result arrives as a LocalBroadcastManager broadcast.
 * The receiver is registered before the activity is built, so a result sent during setup or
 * sign-in is still caught. Results collect in a list that is polled until the first arrives, and
 * the activity must then be finishing.
 */
package com.solrovia.playfi.qobuz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiQobuzSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** A preset of a signed-out Qobuz account opens the sign-in; once signed in, the result goes back to the preset. */
@RunWith(RobolectricTestRunner.class)
public class QobuzPresetSignInTest {

    private LoopbackSpeaker speaker;
    private ActivityController<QobuzActivity> controller;

    @After
    public void tearDown() throws Exception {
        // Logout clears the session held by the QobuzService singleton, which outlives this test
        // in the same process and would otherwise start the next test signed in.
        controller.pause().stop().destroy();
        QobuzService.getInstance().logout();
        speaker.stop();
    }

    @Test
    public void theSignInAPresetAsksForReportsBackToThePreset() throws Exception {
        // The SDK shadow keeps static state, such as its report list, that survives earlier tests
        // in the process, so it is reset before anything else runs.
        ShadowPlayFiQobuzSDKJNI.reset();
        // Granted before the activity is built, so its startup does not meet a missing
        // READ_PHONE_STATE permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ServiceScreens.device();
        Context context = RuntimeEnvironment.getApplication();
        // Filled by the receiver's onReceive and polled below; only the first intent is checked.
        List<Intent> results = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_action"));
        // Opened as QobuzPresetPlaybackHandler.startSignIn and AppSession.launchMusicServiceLogin open it.
        Intent launch = new Intent(context, QobuzActivity.class);
        // The account the preset belongs to; the assertion below expects this same username echoed
        // in the result.
        launch.putExtra("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username", ShadowPlayFiQobuzSDKJNI.getUsername());
        launch.putExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_login", MediaSourceType.QOBUZ_TRACK);
        // Marks the launch as coming from outside the Qobuz screens, the case in which the test
        // expects the activity to finish after sign-in.
        launch.putExtra("com.solrovia.playfi.extra.login.launched_externally", true);
        // setup() runs create, start, resume and visible, so the login fragment is on screen
        // before the sign-in below.
        controller = Robolectric.buildActivity(QobuzActivity.class, launch).setup();
        speaker = ServiceScreens.pairedSpeaker("127.0.70.2");
        QobuzActivity activity = controller.get();

        ServiceScreens.signIn(ServiceScreens.shown(activity, "LoginFragment"),
                ShadowPlayFiQobuzSDKJNI.getUsername(), ShadowPlayFiQobuzSDKJNI.getPassword());

        // The presets page hears a successful sign-in of the preset's account, and the sign-in screen closes.
        Intent result = SdkTestSupport.waitFor(() -> results.isEmpty() ? null : results.get(0), 15000);
        // The extra defaults to false, so a result without it fails just as a failed sign-in
        // would.
        assertTrue(result.getBooleanExtra("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_result", false));
        assertEquals(ShadowPlayFiQobuzSDKJNI.getUsername(), result.getStringExtra("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username"));
        // isFinishing means finish() was called while the activity is not yet destroyed, which
        // leaves tearDown free to pause, stop and destroy it.
        assertTrue(activity.isFinishing());
    }
}
