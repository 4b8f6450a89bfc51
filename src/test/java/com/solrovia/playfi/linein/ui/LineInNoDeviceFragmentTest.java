package com.solrovia.playfi.linein.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.philips.playfi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Streaming a speaker's line-in needs more than one speaker: when the zone screen finds too few,
 * LineInActivity opens its no-device screen with the "more speakers required" flag and the user
 * is told why line-in is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class LineInNoDeviceFragmentTest {

    @Test
    public void sourceWithTooFewSpeakersIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.Theme_LineIn);
        AppCompatActivity host = controller.setup().get();

        Fragment fragment = LineInNoDeviceFragment.newInstance();
        // The same argument LineInActivity passes on from its launch intent.
        Bundle args = new Bundle();
        args.putBoolean("com.solrovia.playfi.linein.ui.more_speakers_required_dialog_arg", true);
        fragment.setArguments(args);

        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.More_Than_One_Speaker_Needed_Line_In), message.getText().toString());
    }
}
