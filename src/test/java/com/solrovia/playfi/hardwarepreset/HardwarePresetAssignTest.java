package com.solrovia.playfi.hardwarepreset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.stubs.speaker.StandInSpeaker;
import com.solrovia.playfi.widget.ListItem2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Hardware presets from Settings: the speaker's preset buttons are listed, and a button's preset
 * opens its settings (HardwarePresetSettingFragment), whose Delete clears the button on the speaker;
 * a stereo pair first asks which of its speakers (HardwarePresetStereoSelectFragment).
 */
@RunWith(RobolectricTestRunner.class)
public class HardwarePresetAssignTest {

    /**
     * Robolectric's application, used for string resources and the default shared preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each test assigns this before startHome starts it, and tearDown stops it.
     */
    private StandInNetwork network;
    /**
     * Set by startHome; still null if a test ended before the activity was built.
     */
    private MainActivity activity;

    @After
    public void tearDown() {
        // Guards the case where the test ended before startHome built the activity.
        if (activity != null) {
            activity.finish();
        }
        // The SDK is stopped before the network, the reverse of the order startHome starts them
        // in.
        SdkTestSupport.stopSdk();
        network.stop();
    }

    /** The home (MainActivity) with the speakers, as a returning user opens it. */
    private void startHome(StandInSpeaker... speakers) throws Exception {
        // Network first, then the SDK, then each speaker looked up by name in zone 0, all before
        // the activity is built.
        network.start();
        SdkTestSupport.startSdk();
        for (StandInSpeaker speaker : speakers) {
            SdkTestSupport.findDevice(ZoneId.ZONE_0, speaker.getName());
        }
        SdkTestSupport.loopbackWifi();
        AppScreens.returningUser();
        // commit() writes synchronously, so the value is stored before the activity below is
        // built.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("com.solrovia.playfi.preset.migration.versionKey", 2).commit();
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls in 200 ms looper steps for up to 15000 ms; the lambda yields null to keep waiting
        // and true once ModuleFragment fills the container.
        SdkTestSupport.waitFor(() -> {
            run(200);
            return "ModuleFragment".equals(shown().getTag()) ? true : null;
        }, 15000);
    }

    /** Settings › Hardware presets. */
    private void openHardwarePresets() {
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // The 500 ms of idling lets the settings fragment be in place before tapListRow searches
        // its list.
        run(500);
        tapListRow(context.getString(R.string.Hardware_Presets));
    }

    /** Waits for the buttons' screen of a speaker, once read from it, to show the text. */
    private void waitForButtons(String text) throws Exception {
        SdkTestSupport.waitFor(() -> {
            run(200);
            // Both checks are needed: the select screen can show before the buttons are read from
            // the speaker, so the tag alone would end the wait too early.
            return "preset.ui.HardwarePresetSelectFragment".equals(shown().getTag()) && AppScreens.shows(shown().getView(), text) ? true : null;
        }, 15000);
    }

    @Test
    public void aButtonsPresetIsDeletedFromItsSettings() throws Exception {
        network = new StandInNetwork();
        // The speaker's name is its model's (PresetModelRegistry: WAMP, six preset buttons).
        StandInSpeaker wamp = network.addSpeaker("A0B1C2D30421", "Wamp", "127.0.4.21");
        // Its second button holds a station.
        wamp.holdPresetButton(2, "Vtuner_Radio", "Bay Talk");
        startHome(wamp);
        openHardwarePresets();
        tapListRow("Wamp");

        // The buttons, once read from the speaker: the second one names its station.
        waitForButtons("Bay Talk");
        tapListRow("Bay Talk");
        // tapListRow's 1000 ms of idling is what lets the settings fragment be in the container
        // for this check.
        assertEquals("preset.ui.HardwarePresetSettingFragment", shown().getTag());

        RecyclerView rows = AppScreens.findView(shown().getView(), RecyclerView.class);
        String delete = context.getString(R.string.Delete);
        // Scrolls to each position and idles so the RecyclerView binds it;
        // findViewHolderForAdapterPosition returns null for a position not laid out, hence the
        // null check. Only the first row showing Delete is clicked.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            run(100);
            RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(i);
            if (holder != null && AppScreens.shows(holder.itemView, delete)) {
                holder.itemView.performClick();
                break;
            }
        }
        // getLatestDialog stays null until a dialog has been shown, so the wait ends with the
        // confirmation dialog.
        Dialog sure = SdkTestSupport.waitFor(() -> ShadowDialog.getLatestDialog(), 15000);
        // button1 is an AlertDialog's positive button, confirming the delete.
        sure.findViewById(android.R.id.button1).performClick();

        // The delete reaches the speaker asynchronously; presets are keyed by the button number as
        // a string, so button 2 is key "2".
        SdkTestSupport.waitFor(() -> {
            run(100);
            return wamp.getHardwarePresets().containsKey("2") ? null : true;
        }, 15000);
        assertFalse(wamp.getHardwarePresets().containsKey("2"));
    }

    @Test
    public void aStereoPairsSpeakerIsPickedForItsButtons() throws Exception {
        network = new StandInNetwork();
        StandInSpeaker wamp = network.addSpeaker("A0B1C2D30422", "Wamp", "127.0.4.22");
        StandInSpeaker den = network.addSpeaker("A0B1C2D30423", "Den", "127.0.4.23");
        // Only wamp holds a preset, so waitForButtons("Bay Talk") below passes only once wamp's
        // buttons are read.
        wamp.holdPresetButton(1, "Vtuner_Radio", "Bay Talk");
        startHome(wamp, den);
        // A stereo pair of the two, set up as StereoPairSetupTest does.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.solrovia.playfi.speaker.ui.stereo.stereo_setup_fragment"));
        run(500);
        // After the floating action button, pick(1) and pick(2) tap the list's first two rows
        // below its header.
        activity.findViewById(R.id.float_action_button).performClick();
        run(500);
        pick(1);
        pick(2);
        // button2 is the dialog's negative button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        run(500);
        pick(1);
        // Pairing goes through the SDK, so this waits up to 20000 ms for a STEREO_PAIRED_DEVICES
        // group among zone 0's devices.
        SdkTestSupport.waitFor(() -> {
            run(200);
            return PlayFiController.getInstance().getZoneDevicesSorted(ZoneId.ZONE_0, SortOrder.ALPHABETICAL).stream()
                    .anyMatch(device -> device.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES) ? true : null;
        }, 20000);
        // Back to the home, then Settings.
        for (int i = 0; i < 5 && !"ModuleFragment".equals(shown().getTag()); i++) {
            // At most five presses, stopping as soon as ModuleFragment is shown, so a screen that
            // ignores back cannot keep the test looping.
            activity.onBackPressed();
            run(500);
        }
        openHardwarePresets();
        // The pair's row, then its speaker with preset buttons.
        ListView pairs = AppScreens.findView(shown().getView(), ListView.class);
        // The pair's row is matched by its data, a DeviceGroup of type STEREO_PAIRED_DEVICES, not
        // by text; if none matches, nothing is clicked and the tag check below fails.
        for (int i = 0; i < pairs.getCount(); i++) {
            Object item = pairs.getItemAtPosition(i);
            if (item instanceof ListItem2 && ((ListItem2) item).getData() instanceof DeviceGroup
                    && ((DeviceGroup) ((ListItem2) item).getData()).getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES) {
                pairs.performItemClick(null, i, 0);
                run(1000);
                break;
            }
        }
        assertEquals("preset.ui.HardwarePresetStereoSelectFragment", shown().getTag());
        // Each row names a speaker and its side: "Wamp (Left) " or "Wamp (Right) ".
        ListView sides = AppScreens.findView(shown().getView(), ListView.class);
        for (int i = 0; i < sides.getCount(); i++) {
            Object item = sides.getItemAtPosition(i);
            // String.valueOf turns a null title into "null" instead of throwing; the first Wamp
            // row is taken, whichever side it is.
            if (item instanceof ListItem2 && String.valueOf(((ListItem2) item).getTitle()).startsWith("Wamp (")) {
                sides.performItemClick(null, i, 0);
                break;
            }
        }

        waitForButtons("Bay Talk");
        // Wamp was asked for its button info and den was not, so the buttons shown came from the
        // picked speaker only.
        assertTrue(wamp.getReceived().stream().anyMatch(line -> line.contains("hardwarePresetGetInfoNegotiation")));
        assertFalse(den.getReceived().stream().anyMatch(line -> line.contains("hardwarePresetGetInfoNegotiation")));
    }

    @Test
    public void aButtonsVolumeOverrideIsTurnedOffFromItsSettings() throws Exception {
        network = new StandInNetwork();
        // The button holds a station at the speaker's volume (30) and no linked speakers.
        StandInSpeaker wamp = network.addSpeaker("A0B1C2D30424", "Wamp", "127.0.4.24");
        wamp.holdPresetButton(2, "Vtuner_Radio", "Bay Talk");
        startHome(wamp);
        openHardwarePresets();
        tapListRow("Wamp");
        waitForButtons("Bay Talk");
        tapListRow("Bay Talk");

        String override = context.getString(R.string.Volume_Override);
        assertTrue(settingSwitch(override).isChecked());
        // settingSwitch looks the row up again on every call, so the check after the click reads
        // the switch of the rebound row, not an earlier view.
        settingSwitch(override).performClick();
        run(500);
        assertFalse(settingSwitch(override).isChecked());

        // Leaving the settings sends the preset to the speaker, its volume now off.
        activity.onBackPressed();
        SdkTestSupport.waitFor(() -> {
            run(100);
            // The stored preset's first field carries the volume: 30 with a minus sign, "-30",
            // once the override is off.
            return "-30".equals(wamp.getHardwarePresets().get("2").get(0)) ? true : null;
        }, 15000);
    }

    /** The switch of the settings row that shows the text. */
    private CompoundButton settingSwitch(String text) {
        RecyclerView rows = AppScreens.findView(shown().getView(), RecyclerView.class);
        // Same scroll, idle and bind pattern as the Delete search; returns the first
        // CompoundButton inside the first row showing the text.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            run(100);
            RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(i);
            if (holder != null && AppScreens.shows(holder.itemView, text)) {
                return AppScreens.findView(holder.itemView, CompoundButton.class);
            }
        }
        throw new AssertionError("no setting " + text);
    }

    /** Taps the row at this position of the screen's list (0 is its header). */
    private void pick(int position) {
        ((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, position, 0);
        // Idles 500 ms so the tap's result is on screen before the next step.
        run(500);
    }

    private Fragment shown() {
        // The fragment now in R.id.container; its tag is how the tests tell screens apart.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the row of the shown list that shows the text. */
    private void tapListRow(String text) {
        ListView rows = AppScreens.findView(shown().getView(), ListView.class);
        for (int i = 0; i < rows.getCount(); i++) {
            // getView(i, null, rows) inflates a fresh row for each position, so rows off screen
            // can match too; that row is the view passed to performItemClick.
            View row = rows.getAdapter().getView(i, null, rows);
            if (AppScreens.shows(row, text)) {
                rows.performItemClick(row, i, 0);
                run(1000);
                return;
            }
        }
        // The message names the shown screen's tag, to tell which screen lacked the row.
        throw new AssertionError("no row " + text + " on " + shown().getTag());
    }

    private static void run(long ms) {
        // Idles in whole 100 ms steps while t < ms: run(500) makes 5 steps, run(250) makes 3 (300
        // ms), run(50) makes 1, and run(0) makes none.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
