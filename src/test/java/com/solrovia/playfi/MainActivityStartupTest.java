package com.solrovia.playfi;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.solrovia.playfi.intro.IntroActivity;
import com.solrovia.playfi.speaker.ui.startup.EULAFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start-up of the launcher screen (MainActivity.navigateStartupFlow): a first run shows the EULA;
 * once the EULA is agreed, the next start opens the intro (IntroActivity) instead.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartupTest {

    private static final String PREFS = "com.philips.playfi.applicationpreferences";

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    @Test
    public void firstRunShowsTheEula() {
        MainActivity activity = start();

        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag("startup.EULAFragment");
        assertNotNull("the EULA screen is shown on a first run", shown);
        assertTrue(shown instanceof EULAFragment);
        assertTrue(shown.isAdded());
    }

    @Test
    public void agreedEulaGoesOnToTheIntro() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("userAlreadyAgreedToEULA_0", true).commit();

        MainActivity activity = start();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the intro is started once the EULA is agreed", next);
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("startup.EULAFragment"));
    }
}
