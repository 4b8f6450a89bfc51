/*
 * Checks that opening the TuneIn activity with the paired speaker ends in the not-available error
 * dialog rather than a browse screen. setUp resets the shadowed TuneIn JNI layer and the callback
 * manager's stored result, grants phone-state and location permissions, and pairs a loopback
 * speaker to zone 0. tearDown shuts the activity down and then stops the speaker. The test waits
 * for the activity to start itself again with error extras, feeds that intent back to the same
 * controller, and finds the dialog by a tag built from the error code.
 */
package com.solrovia.playfi.tunein.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.tunein.TuneInCallbackManager;
import com.solrovia.playfi.sdk.tunein.TuneInErrorCode;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiTuneInSDKJNI;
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

/**
 * TuneIn runs only on partner speakers (TuneInSingleton.onStreamSelected). Opened with the
 * stand-in speaker (brand Solrovia), the activity shows no browse screen: the app relaunches it
 * with the "TuneIn not available" dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class TuneInScreensTest {

    private LoopbackSpeaker speaker;
    private ActivityController<TuneInActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Both resets come before anything else, so shadow state or a result left by an earlier
        // test cannot decide this one.
        ShadowPlayFiTuneInSDKJNI.reset();
        TuneInCallbackManager.getInstance().clearResult();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        speaker = LoopbackSpeaker.start("127.0.8.1");
        speaker.pair(ZoneId.ZONE_0);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // The null check covers a test that failed before building the activity; pause and
            // stop run before destroy, in the lifecycle's own order.
            controller.pause().stop().destroy();
        }
        speaker.stop();
    }

    @Test
    public void aSpeakerOfAnotherBrandGetsTheNotAvailableDialog() throws Exception {
        controller = Robolectric.buildActivity(TuneInActivity.class).setup();
        // Runs the work posted to the main thread, so the back-stack count reflects what the
        // launch did; zero entries means nothing was pushed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, controller.get().getSupportFragmentManager().getBackStackEntryCount());

        // The lambda yields null until a started intent carries the error-dialog flag, so waitFor
        // keeps polling for up to 10 000 ms. getNextStartedActivity removes each intent it
        // returns, so earlier starts without the flag are dropped on the way.
        Intent relaunch = SdkTestSupport.waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && next.getBooleanExtra("TuneInLaunchedErrorDialogExternally", false) ? next : null;
        }, 10000);
        assertEquals(TuneInActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals(TuneInErrorCode.PARTNER_NOT_SUPPORTED, relaunch.getSerializableExtra("com.solrovia.playfi.sdk.tunein.error_enum"));

        // newIntent delivers the relaunch intent to the running activity through onNewIntent, and
        // resume then lets the activity show its dialog.
        controller.newIntent(relaunch).resume();
        shadowOf(Looper.getMainLooper()).idle();

        // The tag is "ErrorDialog" followed by the enum name, so any other error code would make
        // this lookup return null.
        DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("ErrorDialogPARTNER_NOT_SUPPORTED");
        assertNotNull(dialog);
        assertEquals(controller.get().getString(R.string.TuneIn_Not_Available), dialog.getArguments().getString("alert_dialog_title"));
        assertTrue(dialog.getDialog().isShowing());
    }
}
