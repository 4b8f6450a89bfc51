/*
 * Builds a stereo pair in the app's own UI, then checks how Amazon Alexa settings show it. The
 * test starts two speakers that report Alexa on board and opens MainActivity as a returning user.
 * It waits for both devices, makes the pair through the Stereo Pairs screens and waits until the
 * SDK reports a stereo-paired group. It then takes the AlexaActivity intent that MainActivity
 * started, builds that activity itself, and walks the pair, its stereo setting and one speaker's
 * settings. Every helper advances the main looper with run, because nothing here idles the looper
 * for the test.
 */
package com.solrovia.playfi.alexa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.speaker.ModuleRegistry;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.stubs.speaker.StandInSpeaker;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Alexa for a stereo pair (Settings › Amazon Alexa): the pair of two Alexa speakers, set up from
 * Settings › Stereo Pairs, is listed once; tapping it opens its stereo setting, which lists the
 * left and right speakers, and a tap on one opens that speaker's Alexa settings (its Alexa sign-in).
 */
@RunWith(RobolectricTestRunner.class)
public class AlexaStereoSettingTest {

    /** DeviceInfo's capability bit 16: Alexa Voice Service on board (not yet signed in). */
    private static final long ALEXA_SPEAKER = 1L << 16;

    /**
     * Fields are set per instance; the speakers are added and the network started inside the test,
     * and tearDown stops it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final StandInNetwork network = new StandInNetwork();
    /**
     * Built first; closed last in tearDown.
     */
    private ActivityController<MainActivity> home;
    /**
     * Built from the intent MainActivity started; closed first in tearDown.
     */
    private ActivityController<AlexaActivity> alexa;

    @After
    public void tearDown() {
        // The activity opened last is closed first, then the SDK and the network are stopped.
        if (alexa != null) {
            alexa.pause().stop().destroy();
        }
        if (home != null) {
            home.pause().stop().destroy();
        }
        SdkTestSupport.stopSdk();
        network.stop();
    }

    @Test
    public void aStereoPairOpensItsStereoSettingAndEachSpeakersSettings() throws Exception {
        StandInSpeaker kitchen = network.addSpeaker("A0B1C2D31071", "Kitchen", "127.0.31.71");
        kitchen.setCapabilities(ALEXA_SPEAKER);
        StandInSpeaker lounge = network.addSpeaker("A0B1C2D31072", "Lounge", "127.0.31.72");
        lounge.setCapabilities(ALEXA_SPEAKER);
        network.start();
        // A new process starts with no zone cards registered.
        ModuleRegistry.getInstance().reset();
        // Wi-Fi and the returning-user state must be in place before MainActivity's setup reads
        // them.
        SdkTestSupport.loopbackWifi();
        AppScreens.returningUser();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("com.solrovia.playfi.preset.migration.versionKey", 2).commit();
        home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = home.get();
        // Each poll advances the looper by 100 ms, then waits until the SDK lists at least both
        // speakers.
        SdkTestSupport.waitFor(() -> {
            run(100);
            List<DeviceGroup> devices = PlayFiController.getInstance().getAllDevices();
            return devices != null && devices.size() >= 2 ? true : null;
        }, 15000);

        // Settings › Stereo Pairs: Kitchen left, Lounge right, the suggested name.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent("com.solrovia.playfi.speaker.ui.stereo.stereo_setup_fragment"));
        // Each run(500) lets the screen just requested settle before the next tap looks for its
        // views.
        run(500);
        activity.findViewById(R.id.float_action_button).performClick();
        run(500);
        // List positions 1 and 2 are tapped in turn, which matches the comment above: Kitchen
        // left, then Lounge right.
        pick(activity, 1);
        pick(activity, 2);
        // The stand-ins are told apart as different models; the user goes ahead anyway.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        run(500);
        // Position 1 on the list shown after the dialog, which the comment above names as the
        // suggested name.
        pick(activity, 1);
        // The first group of the stereo-paired type is the pair; the wait allows up to 20 s, with
        // 500 ms of looper time on each poll.
        DeviceGroup pair = SdkTestSupport.waitFor(() -> {
            run(500);
            for (DeviceGroup group : PlayFiController.getInstance().getAllDevices()) {
                if (group.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES) {
                    return group;
                }
            }
            return null;
        }, 20000);

        // Settings › Amazon Alexa.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.solrovia.playfi.settings.amazon_alexa"));
        run(500);
        // Robolectric records started activities without starting them; earlier intents are
        // skipped until the one for AlexaActivity is reached.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        while (opened != null && !AlexaActivity.class.getName().equals(opened.getComponent().getClassName())) {
            opened = shadowOf(activity).getNextStartedActivity();
        }
        assertTrue("Alexa opened", opened != null);
        // The recorded intent is used to build the activity, so it opens with the extras
        // MainActivity gave it.
        alexa = Robolectric.buildActivity(AlexaActivity.class, opened).setup();
        ItemListFragment speakers = shown(alexa.get(), "AlexaFragment");
        // The pair appears as one row under its group label, not as two speakers.
        assertEquals(Arrays.asList(pair.getGroupLabel()), titles(speakers));

        click(speakers, pair.getGroupLabel());
        ItemListFragment stereo = shown(alexa.get(), "AlexaConnectedSpeakerStereoSettingFragment");
        // The titles are trimmed, so rows with surrounding whitespace still match; the message
        // shows the titles that were found.
        assertTrue(titles(stereo).toString(), titles(stereo).containsAll(Arrays.asList("Kitchen (Left)", "Lounge (Right)")));

        click(stereo, "Lounge (Right)");
        ItemListFragment settings = shown(alexa.get(), "AlexaSettingsFragment");
        // Lounge is not signed in (only bit 16 is set), so its settings offer Sign In.
        assertTrue(titles(settings).toString(), titles(settings).contains(context.getString(R.string.Alexa_Sign_In)));
    }

    private static void pick(MainActivity activity, int position) {
        ((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, position, 0);
        run(500);
    }

    private static ItemListFragment shown(AlexaActivity activity, String tag) throws Exception {
        // Unlike a plain wait, each poll first advances the looper by 100 ms, because the fragment
        // transactions run on it.
        return SdkTestSupport.waitFor(() -> {
            run(100);
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return fragment instanceof ItemListFragment && fragment.isResumed()
                    && ((ItemListFragment) fragment).getItemCount() > 0 ? (ItemListFragment) fragment : null;
        }, 15000);
    }

    private static List<String> titles(ItemListFragment fragment) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < fragment.getItemCount(); i++) {
            CharSequence title = fragment.getItem2(i).getTitle();
            if (title != null) {
                // Trimmed, so the comparisons in the test and in click ignore whitespace around a
                // title.
                titles.add(title.toString().trim());
            }
        }
        return titles;
    }

    private static void click(ItemListFragment fragment, String title) {
        ListView list = fragment.getListView();
        for (int i = 0; i < fragment.getItemCount(); i++) {
            ListItem2 item = fragment.getItem2(i);
            if (item.getTitle() != null && title.equals(item.getTitle().toString().trim())) {
                // The index is shifted by the list's header views to give the ListView position.
                list.performItemClick(new View(list.getContext()), i + list.getHeaderViewsCount(), i);
                // Gives the screen that the click opened time to start before the caller looks it
                // up.
                run(500);
                return;
            }
        }
        throw new AssertionError("no row " + title + " in " + titles(fragment));
    }

    private static void run(long ms) {
        // Moves the main looper's clock forward by ms and runs every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
