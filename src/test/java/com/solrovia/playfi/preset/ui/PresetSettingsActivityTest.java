/*
 * Saves a preset, opens PresetSettingsActivity on it, clicks one settings row, works the dialog or
 * speaker list that opens, and then polls the database until the change is stored. open() clears
 * the table, saves the preset, waits for the row and only then builds the activity with the preset
 * as an extra. row() scrolls to a position and waits for its view holder, and stored() reads the
 * record by creation time 1000 and type 0. Tests that need speakers start a StandInNetwork and the
 * SDK first, and tearDown stops them only when network was set.
 */
package com.solrovia.playfi.preset.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.data.PresetRoomDatabase;
import com.solrovia.playfi.preset.viewmodel.PresetListViewModel;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.widget.ListItem2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Preset settings (a preset's context menu on the start panel): the speakers, the repeat mode and
 * the volume override chosen on their screens are stored on the preset.
 */
@RunWith(RobolectricTestRunner.class)
public class PresetSettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<PresetSettingsActivity> settings;
    private StandInNetwork network;

    @After
    public void tearDown() {
        if (settings != null) {
            settings.pause().stop().destroy();
        }
        // The repeat-mode test never starts a network, so SDK shutdown is tied to network being
        // non-null.
        if (network != null) {
            SdkTestSupport.stopSdk();
            network.stop();
        }
    }

    /** Saves the preset and opens its settings; returns the settings rows once they show. */
    private RecyclerView open(PresetRecord preset) throws Exception {
        // The preset database outlives a test in this JVM.
        Executors.newSingleThreadExecutor().submit(() -> PresetRoomDatabase.getInstance(app).clearAllTables()).get(5, TimeUnit.SECONDS);
        new PresetListViewModel(app).savePreset(preset);
        // stored() returns null until the row exists, so the activity never opens on a preset the
        // table does not yet hold.
        SdkTestSupport.waitFor(() -> stored(), 15000);
        SdkTestSupport.loopbackWifi();

        // setup() runs the activity up to resume, but the rows fill in later, hence the wait
        // below.
        settings = Robolectric.buildActivity(PresetSettingsActivity.class, new Intent(app, PresetSettingsActivity.class)
                .putExtra("com.solrovia.playfi.preset.ui.preset_settings_fragment.preset_extra", preset)).setup();
        // Rows: the preset, its speakers, repeat mode, transfer to speaker, volume override.
        return SdkTestSupport.waitFor(() -> {
            RecyclerView list = AppScreens.findView(settings.get().getWindow().getDecorView(), RecyclerView.class);
            // A count above 4 means all five rows exist, including the volume override at position
            // 4.
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 4 ? list : null;
        }, 10000);
    }

    private static View row(RecyclerView list, int position) throws Exception {
        // Scrolling first makes the list bind the row; until a holder is laid out,
        // findViewHolderForAdapterPosition returns null and the wait goes on.
        list.scrollToPosition(position);
        return SdkTestSupport.waitFor(() -> {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            return holder == null ? null : holder.itemView;
        }, 15000);
    }

    private PresetRecord stored() throws Exception {
        // Reads on a new thread with a five-second limit and gives null while no row matches,
        // which waitFor treats as not yet.
        return Executors.newSingleThreadExecutor().submit(() -> PresetRoomDatabase.getInstance(app).presetDao()
                .getPresetByTimeAndType(1000L, 0)).get(5, TimeUnit.SECONDS);
    }

    @Test
    public void chosenRepeatModeIsStoredOnThePreset() throws Exception {
        // This test starts no network, so the speaker id is a plain string.
        PresetRecord preset = new PresetRecord(1000L, "Local_Media", "All songs", "", "songs", "", "", "HIGH", "",
                Arrays.asList("speaker-a"), Arrays.asList(40), Arrays.asList(false),
                false, false, false, true, RepeatMode.REPEAT_OFF, 0, 0, false);
        // Row 2 is the repeat mode row.
        row(open(preset), 2).performClick();

        Dialog dialog = SdkTestSupport.waitFor(() -> ShadowDialog.getLatestDialog(), 15000);
        ListView modes = SdkTestSupport.waitFor(() -> AppScreens.findView(dialog.getWindow().getDecorView(), ListView.class), 15000);
        // All, One, Off: "Repeat one".
        modes.performItemClick(modes.getChildAt(1), 1, 1);
        dialog.findViewById(R.id.button_positive).performClick();

        // Polls the stored row and not the dialog, because the write lands asynchronously.
        SdkTestSupport.waitFor(() -> stored().getRepeatModeEnum() == RepeatMode.REPEAT_ONE ? true : null, 15000);
        assertEquals(RepeatMode.REPEAT_ONE, stored().getRepeatModeEnum());
    }

    @Test
    public void volumeOverrideOfTheSpeakerIsStoredOnThePreset() throws Exception {
        network = new StandInNetwork();
        network.addSpeaker("A0B1C2D30451", "Study", "127.0.4.51");
        network.start();
        SdkTestSupport.startSdk();
        // The preset stores the group id that the SDK reports for Study.
        DeviceGroup study = SdkTestSupport.findDevice(ZoneId.ZONE_0, "Study");
        PresetRecord preset = new PresetRecord(1000L, "Local_Media", "All songs", "", "songs", "", "", "HIGH", "",
                Arrays.asList(study.getGroupId()), Arrays.asList(40), Arrays.asList(false),
                false, false, false, true, RepeatMode.REPEAT_OFF, 0, 0, false);

        // Row 4 is the volume override row.
        row(open(preset), 4).performClick();

        Dialog dialog = SdkTestSupport.waitFor(() -> ShadowDialog.getLatestDialog(), 15000);
        // The speaker's row: its override switch on, then OK.
        SdkTestSupport.waitFor(() -> AppScreens.findView(dialog.getWindow().getDecorView(), CompoundButton.class), 15000).performClick();
        dialog.findViewById(R.id.button_positive).performClick();

        // Waits for the first override flag to turn true. The id and volume 40 must come back
        // unchanged, because only the flag flips.
        SdkTestSupport.waitFor(() -> stored().getDeviceVolumeOverrideEnabled().get(0) ? true : null, 15000);
        assertEquals(Arrays.asList(study.getGroupId()), stored().getDeviceIds());
        assertEquals(Arrays.asList(40), stored().getDeviceVolumes());
    }

    @Test
    public void addedSpeakerIsStoredOnThePreset() throws Exception {
        network = new StandInNetwork();
        network.addSpeaker("A0B1C2D30452", "Study", "127.0.4.52");
        network.addSpeaker("A0B1C2D30453", "Attic", "127.0.4.53");
        network.start();
        SdkTestSupport.startSdk();
        DeviceGroup study = SdkTestSupport.findDevice(ZoneId.ZONE_0, "Study");
        DeviceGroup attic = SdkTestSupport.findDevice(ZoneId.ZONE_0, "Attic");
        PresetRecord preset = new PresetRecord(1000L, "Local_Media", "All songs", "", "songs", "", "", "HIGH", "",
                Arrays.asList(study.getGroupId()), Arrays.asList(40), Arrays.asList(false),
                false, false, false, true, RepeatMode.REPEAT_OFF, 0, 0, false);

        row(open(preset), 1).performClick();

        // The speakers screen, once it lists the attic speaker: tick it.
        Integer[] atticRow = new Integer[1];
        ListView speakers = SdkTestSupport.waitFor(() -> {
            ListView list = AppScreens.findView(settings.get().getWindow().getDecorView(), ListView.class);
            // The list may be null or still filling; returning null makes waitFor try again.
            for (int i = 0; list != null && i < list.getCount(); i++) {
                Object item = list.getItemAtPosition(i);
                // Rows are matched by the DeviceGroup in ListItem2's data, so the test does not
                // depend on where Attic is listed.
                if (item instanceof ListItem2 && attic.equals(((ListItem2) item).getData())) {
                    atticRow[0] = i;
                    return list;
                }
            }
            return null;
        }, 15000);
        // A null view is passed, and the found index serves as both position and id.
        speakers.performItemClick(null, atticRow[0], atticRow[0]);

        SdkTestSupport.waitFor(() -> stored().getDeviceIds().size() == 2 ? true : null, 15000);
        // The expected order puts the added Attic before the existing Study.
        assertEquals(Arrays.asList(attic.getGroupId(), study.getGroupId()), stored().getDeviceIds());
    }
}
