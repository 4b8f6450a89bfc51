/*
 * Drives PartnerActivity through Robolectric with an intent that carries a partner id, then checks
 * the info fragment, the intent its button starts and whether the activity finishes. Each test
 * builds the activity with start(), which also idles the main looper so posted fragment work has
 * run, and tearDown closes whatever controller the last start() left. The second test relies on
 * the ticked checkbox outliving the destroyed activity, so the two launches share state held
 * outside the activity itself.
 */
package com.solrovia.playfi.partner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The partner info screen for Tidal: its button opens the partner app (or its store page), and
 * once "don't show again" is ticked the next launch opens the partner app at once.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerActivityTest {

    private Context context;
    private ActivityController<PartnerActivity> controller;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppScreens.appRunning();
    }

    @After
    public void tearDown() {
        // controller stays null if a test fails before start(); in the second test it ends up
        // holding only the second activity, because the test destroys the first one itself.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private PartnerActivity start() {
        Intent intent = new Intent(context, PartnerActivity.class);
        intent.putExtra("com.solrovia.playfi.partner.partner_id", 60001);
        // setup() runs the activity through create, start, resume and visible, so the fragment's
        // views exist when the test looks them up.
        controller = Robolectric.buildActivity(PartnerActivity.class, intent).setup();
        // Runs the work posted to the main looper during setup, such as fragment transactions or
        // an immediate redirect, before the test reads any state.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void infoScreenOpensThePartnerAppAndCloses() {
        PartnerActivity activity = start();
        Fragment info = activity.getSupportFragmentManager().findFragmentByTag("PartnerFragment");
        String tidal = context.getString(R.string.Tidal);
        assertEquals(tidal, activity.getSupportActionBar().getTitle().toString());
        Button open = info.getView().findViewById(R.id.button1);
        // The label is the format string with the partner's display name as its argument.
        assertEquals(context.getString(R.string.Partner_Open_App, tidal), open.getText().toString());

        open.performClick();

        // Only the action and the tail of the data are checked: the data must end in the partner's
        // package name.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("com.aspiro.tidal"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hiddenMessageOpensThePartnerAppWithoutTheScreen() {
        PartnerActivity first = start();
        Fragment info = first.getSupportFragmentManager().findFragmentByTag("PartnerFragment");
        ((CheckBox) info.getView().findViewById(R.id.checkBox)).setChecked(true);
        // Destroying the first activity before the second start() makes the second launch read the
        // stored choice, not a live fragment.
        controller.pause().stop().destroy();

        PartnerActivity second = start();

        // No fragment means the second launch skipped the info screen, went straight to the view
        // intent and finished.
        assertNull(second.getSupportFragmentManager().findFragmentByTag("PartnerFragment"));
        Intent store = shadowOf(second).getNextStartedActivity();
        assertTrue(store.getDataString().endsWith("com.aspiro.tidal"));
        assertTrue(second.isFinishing());
    }
}
