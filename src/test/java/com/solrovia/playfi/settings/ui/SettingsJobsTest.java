/*
 * Each test builds its own one-speaker StandInNetwork inside openSettings, starts the SDK, marks
 * Wi-Fi as connected, finds the speaker, writes the preferences that let MainActivity go to home,
 * and then opens Settings from the menu. click finds a row on the shown BaseListFragment4 by its
 * first text and runs the looper for a second after clicking it; checkBox reads a row's checkbox
 * the same way. Outcomes are checked on the speaker's received command lines, AppSession and
 * shared preferences, window flags, toasts, the JobScheduler shadow and the intents the
 * application started. There is no @Before method, because the network is created by openSettings;
 * tearDown finishes the activity and stops the SDK and the network.
 */
package com.solrovia.playfi.settings.ui;

import android.app.job.JobScheduler;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.pushnotification.PushNotificationUnregisterService;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.speaker.util.MenuEntry;
import com.solrovia.playfi.stubs.speaker.StandInSpeaker;
import com.solrovia.playfi.widget.BaseListFragment4;
import com.solrovia.playfi.widget.job.JobSchedulerHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings rows with one speaker on the network: Advanced › Power Sleep Timer puts the speaker to
 * sleep; Pause During Calls, Adjust Volume on Connection, Enhanced Data Service and MCU Update
 * Notification and Hide Local Zone switch off, Push Notification off queues the unregistration, Keep Screen On holds the screen on, Reset Tips clears the tips; Hardware Presets reads a
 * preset speaker's buttons; Music Services hides a service once it is unticked and saved;
 * the link rows (Windows app, offers, fine-tune app, FAQ, privacy, terms) open their pages and Licenses its list.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StandInNetwork network;
    private MainActivity activity;

    @After
    public void tearDown() {
        if (activity != null) {
            activity.finish();
        }
        SdkTestSupport.stopSdk();
        network.stop();
    }

    @Test
    public void theSpeakersSwitchPutsItToSleep() throws Exception {
        // openSettings returns the one speaker so the test can inspect what it received.
        StandInSpeaker den = openSettings();
        click(R.string.Advanced_Settings);
        click(R.string.Power_Sleep_Timer);
        assertEquals("PowerSleepModeFragment", shown().getTag());

        // On the sleep-timer screen, the rows are speakers, clicked by name.
        click("Den");

        // waitFor keeps polling while the supplier returns null, so the ternary maps false to
        // null; the limit is 15 s.
        SdkTestSupport.waitFor(() -> den.isSleepMode() ? true : null, 15000);
        // The speaker's received lines show the sleep command reached it.
        assertTrue(den.getReceived().stream().anyMatch(line -> line.contains("setSleepModeNegotiation")));
    }

    @Test
    public void advancedSwitchesChangeWhatTheirCheckboxesShow() throws Exception {
        openSettings();
        click(R.string.Advanced_Settings);
        // Baseline once Advanced is shown; each of these three reads false after the clicks below.
        assertTrue(PlayerManager.getInstance().isActive());
        assertTrue(PlayFiController.getInstance().isPlaying());

        assertTrue(PlayFiController.getInstance().isConnected());

        click(R.string.Pause_During_Call);
        click(R.string.Adjust_Volume_on_Connection);
        click(R.string.Enhanced_Data_Service);
        click(R.string.MCU_Update_Notification);
        // Marks tooltip 101 as shown so the reset has something to clear.
        AppSession.getInstance().setToolTipShown(101);
        click(R.string.Settings_Reset_All_Tips_and_Warnings);

        assertFalse(PlayerManager.getInstance().isActive());
        assertFalse(PlayFiController.getInstance().isPlaying());
        // Enhanced data service is the command channel's QoS, kept for the next start.
        assertFalse(PlayFiController.getInstance().isConnected());
        // The default passed is true, so reading false means the value was written as false, not
        // merely left unset; the same holds for the check below.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("mbqosisenabledforcommands", true));
        assertFalse(AppSession.getInstance().getBooleanPreference("com.solrovia.playfi.preference.mcu_updater_notification_preference", true));
        assertFalse(AppSession.getInstance().isToolTipShown(101));
        assertEquals(context.getString(R.string.Warnings_and_tips_reset), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUntickedServiceIsSavedAsHidden() throws Exception {
        openSettings();
        click(R.string.Music_Services);
        // The first entry of the service list, confirmed to be enabled before it is unticked.
        MenuEntry first = AppSession.getInstance().getServiceInfoList(false).get(0);
        assertTrue(AppSession.getInstance().isServiceEnabled(first.getService()));

        click(first.getName());
        // button1 saves the choice, after which the screen returns to Settings.
        shown().getView().findViewById(R.id.button1).performClick();
        run(1000);

        assertTrue(shown() instanceof SettingsFragment);
        assertFalse(AppSession.getInstance().isServiceEnabled(first.getService()));
    }

    @Test
    public void linkRowsOpenTheirPages() throws Exception {
        openSettings();
        click(R.string.PlayFi_Windows_App);
        // Each startedUrl call takes the next intent the application started and reads its data
        // string.
        assertEquals("https://speaker-vendor.example/support/windows_app_info", startedUrl());
        click(R.string.Exclusive_Offers);
        assertEquals("https://speaker-vendor.example/support/promotions", startedUrl());
        // The brand's TV fine-tune app is not installed: its store page opens.
        click(R.string.Philips_Fine_Tune);
        assertEquals("market://details?id=com.tpvision.TPVfinetune", startedUrl());

        click(R.string.Troubleshooting);
        click(R.string.FAQ);
        assertEquals("https://www.vendor.example/support/faq_home.html", startedUrl());
        // Goes back from Troubleshooting to Settings before opening About.
        activity.onBackPressed();
        run(500);
        click(R.string.About);
        click(R.string.Privacy_Policy);
        assertEquals("https://www.vendor.example/privacy.html", startedUrl());
        click(R.string.Terms_and_Conditions);
        assertEquals("https://www.vendor.example/toc.html", startedUrl());
        // Licenses shows a fragment rather than a page, so it is checked by tag.
        click(R.string.Licenses);
        assertEquals("LicensesFragment", shown().getTag());
    }

    @Test
    public void hardwarePresetsRowReadsTheSpeakersPresetButtons() throws Exception {
        // The speaker's name is its model's (PresetModelRegistry: WAMP, six preset buttons).
        StandInSpeaker wamp = openSettings("Wamp");
        click(R.string.Hardware_Presets);
        assertEquals("preset.ui.HardwarePresetFragment", shown().getTag());

        // On the presets screen, the speakers are rows named by speaker.
        click("Wamp");

        // The speaker holds no preset yet: the screen of its buttons says so once it has read them.
        String empty = context.getString(R.string.Hardware_Presets_Empty_Message_In_Physical_Button, "Wamp");
        // Each poll first advances the looper 200 ms so posted screen changes run; shows then
        // looks for a visible TextView with exactly that text.
        SdkTestSupport.waitFor(() -> {
            run(200);
            return "preset.ui.HardwarePresetSelectFragment".equals(shown().getTag()) && shows(shown().getView(), empty) ? true : null;
        }, 15000);
        // The speaker received the request to read its preset buttons.
        assertTrue(wamp.getReceived().stream().anyMatch(line -> line.contains("hardwarePresetGetInfoNegotiation")));
    }

    @Test
    public void hideLocalZoneSwitchIsStored() throws Exception {
        openSettings();
        click(R.string.Advanced_Settings);
        // The option starts out enabled.
        assertTrue(AppSession.getInstance().isSpeakerScreenRemovalEnabled());

        click(R.string.Hide_Local_Zone_on_App_Start);

        // Only this screen reads the setting back (AppSession.isSpeakerScreenRemovalEnabled).
        assertFalse(AppSession.getInstance().isSpeakerScreenRemovalEnabled());
        // The checkbox is read from a freshly built row, so it reflects the stored value.
        assertFalse(checkBox(R.string.Hide_Local_Zone_on_App_Start).isChecked());
    }

    @Test
    public void pushNotificationOffQueuesTheUnregistration() throws Exception {
        // A fresh process: the job helper an earlier test's app kept in its static is not this app's.
        ReflectionHelpers.setStaticField(JobSchedulerHelper.class, "instance", null);
        openSettings();
        click(R.string.Advanced_Settings);
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Push is on from the start: nothing has queued the unregistration (job 14) yet.
        assertNull(shadowOf(jobs).getPendingJob(14));

        // Unticking the row stores the preference and queues job 14.
        click(R.string.Push_Notification);

        assertFalse(checkBox(R.string.Push_Notification).isChecked());
        assertFalse(AppSession.getInstance().getBooleanPreference("com.solrovia.playfi.preference.push_notification_preference", true));
        // The pending job 14 names PushNotificationUnregisterService as its service.
        assertEquals(PushNotificationUnregisterService.class.getName(), shadowOf(jobs).getPendingJob(14).getService().getClassName());
    }

    @Test
    public void keepScreenOnKeepsTheScreenOnUntilTappedAgain() throws Exception {
        openSettings();
        click(R.string.Advanced_Settings);
        assertFalse(checkBox(R.string.Keep_Screen_On).isChecked());

        click(R.string.Keep_Screen_On);
        assertTrue(checkBox(R.string.Keep_Screen_On).isChecked());
        // Tests the keep-screen-on bit in the activity window's flag mask.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        click(R.string.Keep_Screen_On);
        assertFalse(checkBox(R.string.Keep_Screen_On).isChecked());
        // The second click clears the bit again.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private String startedUrl() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
    }

    private StandInSpeaker openSettings() throws Exception {
        // The default speaker name is "Den".
        return openSettings("Den");
    }

    private StandInSpeaker openSettings(String name) throws Exception {
        network = new StandInNetwork();
        StandInSpeaker den = network.addSpeaker("A0B1C2D32501", name, "127.0.25.1");
        network.start();
        SdkTestSupport.startSdk();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registers a connected Wi-Fi network (subtype 0, available) before the activity is built,
        // so the app sees Wi-Fi as up.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Waits until the named speaker is found in zone 0 before MainActivity starts.
        SdkTestSupport.findDevice(ZoneId.ZONE_0, name);
        // Marks the agreement as accepted and the intro as finished, stores intro version code 5
        // and the current time as the last open, and writes them with commit, which is
        // synchronous, before the activity reads them.
        context.getSharedPreferences("com.philips.playfi.applicationpreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("userAlreadyAgreedToEULA_0", true).putBoolean("userIntroFinished", true)
                .putInt("com.solrovia.playfi.previous_intro_version_code_key", 5)
                .putLong("com.solrovia.playfi.preference.LAST_TIME_PHILIPS_APP_OPENED", System.currentTimeMillis()).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the home ModuleFragment, as in SettingsFragmentTest, but without asserting
        // that it arrived.
        for (int waited = 0; waited < 15000 && !"ModuleFragment".equals(shown().getTag()); waited += 500) {
            run(500);
            Thread.sleep(200);
        }
        // Settings is opened from the options menu and given half a second of looper time to show.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        run(500);
        return den;
    }

    private void click(int title) {
        click(context.getString(title));
    }

    private void click(String wanted) {
        // Works on any screen built on BaseListFragment4; a miss fails the test, naming the shown
        // fragment's tag.
        ListView rows = ((BaseListFragment4) shown()).getListView();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (wanted.equals(firstText(row))) {
                // Clicks the freshly built view at its own position, then lets the looper run for
                // 1 s.
                rows.performItemClick(row, i, 0);
                run(1000);
                return;
            }
        }
        throw new AssertionError("no row " + wanted + " on " + shown().getTag());
    }

    private CheckBox checkBox(int title) {
        ListView rows = ((BaseListFragment4) shown()).getListView();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (context.getString(title).equals(firstText(row))) {
                // The checkbox is looked up by id inside a freshly built row.
                return row.findViewById(R.id.checkBox);
            }
        }
        throw new AssertionError("no row " + context.getString(title));
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Depth-first; a match needs exact text and isShown, which is true only when the view and all
     * its ancestors are visible and it is attached to a window.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return view.isShown() && text.equals(((TextView) view).getText().toString());
        }
        // The instanceof check is part of the loop condition, so a view that is neither a TextView
        // nor a ViewGroup returns false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same depth-first first-text search as SettingsFragmentTest: empty or null children are
     * skipped.
     */
    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null && !text.isEmpty()) {
                    return text;
                }
            }
        }
        return null;
    }

    /**
     * Idles the main looper in 100 ms slices, rounding ms up to the next multiple of 100.
     */
    private static void run(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
