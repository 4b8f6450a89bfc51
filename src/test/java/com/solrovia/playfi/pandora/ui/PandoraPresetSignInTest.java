package com.solrovia.playfi.pandora.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stubs.services.PandoraServer;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * A speaker's Pandora preset needs the account's password: the app's "sign in needed" prompt
 * opens the preset sign-in dialog, whose sign-in hands the account to the speaker. A speaker that
 * answers "status OK" gets its sign-in back at once.
 */
@RunWith(RobolectricTestRunner.class)
public class PandoraPresetSignInTest extends PandoraScreenTest {

    @AfterClass
    public static void stopServer() {
        PandoraServer.stop();
    }

    @Test
    public void thePresetSignInDialogSignsTheSpeakerIn() throws Exception {
        PandoraServer.start();
        pairSpeaker("127.0.27.7");
        open(PandoraActivity.class);

        // the request the player SDK sends when the speaker's preset asks for a sign-in
        Intent request = new Intent("com.solrovia.playfi.sdk.player.caprica_service_login_request");
        request.putExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.source_extra", MediaSourceType.PANDORA_MEDIA);
        request.putExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.username_extra", PandoraServer.username());
        request.putExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.zone_extra", AppSession.getInstance().getCurrentZone());
        request.putExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.combo_device_id_extra", "{\"status\":\"LOGIN_NEEDED\"}");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(request);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        DialogFragment signIn = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PresetLoginAlertDialog");
        assertTrue(signIn instanceof PresetLoginDialogFragment);
        assertEquals(PandoraServer.username(), ((TextView) signIn.getDialog().findViewById(R.id.usename_textview)).getText().toString());
        ((EditText) signIn.getDialog().findViewById(R.id.password_edittext)).setText(PandoraServer.password());
        signIn.getDialog().findViewById(R.id.loginButton).performClick();
        idle();

        assertTrue(speaker.speaker().getReceived().toString().contains("70 Pandora_Media"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PresetLoginAlertDialog"));
    }

    /** The speaker's request says {"status":"OK"}: the app answers it (command 70) with no prompt. */
    @Test
    public void aSpeakerWhoseStatusIsOkIsSignedInWithoutAPrompt() throws Exception {
        PandoraServer.start();
        pairSpeaker("127.0.43.5");
        // the player's listener, which the app's start sets up, hands the speaker's request on
        PlayerManager.getInstance().initialize(RuntimeEnvironment.getApplication(), new ArrayList<PlayerFeatures>());
        open(PandoraActivity.class);

        speaker.speaker().requestServiceLogin("Pandora_Media", PandoraServer.username(), "{\"status\":\"OK\"}");

        String answer = SdkTestSupport.waitFor(() -> speaker.speaker().getReceived().stream()
                .filter(line -> line.startsWith("70 ")).findFirst().orElse(null), 15000);
        assertEquals("70 Pandora_Media {\"status\":\"OK\"} " + PandoraServer.username() + " ", answer);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
