package com.solrovia.playfi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.solrovia.playfi.intro.IntroActivity;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The first launch after an update whose intro is new (MainActivity.navigateStartupFlow's intro
 * version check): the intro shows again although it was finished before, and only once.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityNewIntroTest {

    @After
    public void tearDown() {
        SdkTestSupport.stopSdk();
    }

    @Test
    public void theFirstLaunchAfterAnUpdateShowsTheNewIntroOnce() throws Exception {
        StartApp.wifiConnected();
        StartApp.launchedBefore();
        // The intro version of the version before.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.philips.playfi.applicationpreferences", Context.MODE_PRIVATE)
                .edit().putInt("com.solrovia.playfi.previous_intro_version_code_key", 4).commit();

        Robolectric.buildActivity(MainActivity.class).setup();
        MainActivityStartupTest.idle(1);

        assertEquals(IntroActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppSession.getInstance().shouldShowIntro());
    }
}
