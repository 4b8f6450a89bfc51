/*
 * Drives the Chromecast screens against speakers served on loopback addresses. Each test starts
 * the named speakers and the SDK and waits until every one is found in zone 0, then builds
 * ChromecastActivity and checks which fragment it shows and what it starts. The shown helper polls
 * the fragment manager by tag until that fragment is resumed, so steps that depend on asynchronous
 * discovery wait instead of racing it. With the entered-from-setup extra, the first fragment
 * waited for is ChromecastInformationFragment rather than the speaker list.
 */
package com.solrovia.playfi.chromecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.widget.ItemListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings › Chromecast built-in and the Chromecast screen after PlayFi setup, with speakers whose
 * names carry "_GC" (Chromecast built-in).
 */
@RunWith(RobolectricTestRunner.class)
public class ChromecastActivityTest {

    /**
     * Created fresh in setUp; speakers are added and it is started only in startSpeakers.
     */
    private StandInNetwork network;
    /**
     * Null until a test builds the activity.
     */
    private ActivityController<ChromecastActivity> controller;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppScreens.appRunning();
        network = new StandInNetwork();
    }

    @After
    public void tearDown() {
        // A test that fails before building the activity leaves controller null; the check keeps
        // tearDown from throwing and hiding that failure.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Reverse of the start order in startSpeakers: the SDK is stopped first, then the network.
        SdkTestSupport.stopSdk();
        network.stop();
    }

    private void startSpeakers(String... names) throws Exception {
        for (int i = 0; i < names.length; i++) {
            network.addSpeaker(String.format("A0B1C2D300%d%d", 8, i), names[i], "127.0.5." + (81 + i));
        }
        network.start();
        SdkTestSupport.startSdk();
        // Each speaker is found before the activity is built, so discovery has finished by the
        // time the list loads; findDevice's return value is not needed here.
        for (String name : names) {
            SdkTestSupport.findDevice(ZoneId.ZONE_0, name);
        }
    }

    @Test
    public void chromecastSpeakerOpensItsScreenWhichOpensGoogleHome() throws Exception {
        startSpeakers("Den_GC", "Porch");
        controller = Robolectric.buildActivity(ChromecastActivity.class).setup();
        ChromecastActivity activity = controller.get();

        ItemListFragment list = (ItemListFragment) shown(activity, "ChromecastSpeakerListFragment");
        // Waits until the list has any rows at all; the count check below then shows that Porch
        // was left out, not that it had not loaded yet.
        SdkTestSupport.waitFor(() -> list.getItemCount() > 0 ? true : null, 15000);
        // Only the speaker with Chromecast built-in is listed.
        assertEquals(1, list.getItemCount());
        assertEquals("Den_GC", list.getItem2(0).getTitle().toString());

        ListView listView = list.getListView();
        // ListView positions count header views, so the header count is the position of the first
        // speaker row.
        listView.performItemClick(new View(activity), listView.getHeaderViewsCount(), 0);
        Fragment speaker = shown(activity, "SpeakerChromecastFragment");
        assertEquals("Den_GC", activity.getSupportActionBar().getTitle().toString());

        // The started activity is recorded by Robolectric instead of being launched, so the intent
        // can be read back and checked.
        speaker.getView().findViewById(R.id.button1).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("com.google.android.apps.chromecast.app"));
    }

    @Test
    public void withoutChromecastSpeakersTheScreenSaysSoAndCloses() throws Exception {
        startSpeakers("Porch");
        controller = Robolectric.buildActivity(ChromecastActivity.class).setup();
        // Runs the work posted to the main looper, so the toast and the finishing state can be
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(context.getString(R.string.Chromecast_Devices_Not_Found), ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void afterSetupTheInformationScreenLeadsToTheAlexaSetup() throws Exception {
        startSpeakers("Den_GC");
        Intent intent = new Intent(context, ChromecastActivity.class);
        intent.putExtra("com.solrovia.playfi.alexa.ui.entered_from_playfi_setup", true);
        controller = Robolectric.buildActivity(ChromecastActivity.class, intent).setup();
        ChromecastActivity activity = controller.get();

        Fragment information = shown(activity, "ChromecastInformationFragment");
        information.getView().findViewById(R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("com.solrovia.playfi.chromecast.intent_extra_launch_alexa_acitivity_post_chromecast", false));
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns the fragment with the tag once it is added and resumed. waitFor retries while the
     * lambda returns null and gives up after 15 s.
     */
    private static Fragment shown(ChromecastActivity activity, String tag) throws Exception {
        return SdkTestSupport.waitFor(() -> {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return fragment != null && fragment.isResumed() ? fragment : null;
        }, 15000);
    }
}
