package com.solrovia.playfi.hardwarepreset;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.hardwarepreset.data.HardwarePresetData;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.stubs.speaker.StandInSpeaker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Hardware presets: an app preset sent to a speaker ("send mode" of the preset list, from the
 * preset settings) is stored on the speaker under the chosen preset button.
 */
@RunWith(RobolectricTestRunner.class)
public class HardwarePresetAssignTest {

    private StandInNetwork network;
    private StandInSpeaker amp;
    private ActivityController<AppCompatActivity> host;

    @Before
    public void setUp() throws Exception {
        network = new StandInNetwork();
        // The speaker's id names a model with preset buttons (PresetModelRegistry: WAMP, six).
        amp = network.addSpeaker("A0B1C2D30421", "Wamp", "127.0.4.21");
        network.start();
        SdkTestSupport.startSdk();
    }

    @After
    public void tearDown() {
        if (host != null) {
            host.pause().stop().destroy();
        }
        SdkTestSupport.stopSdk();
        network.stop();
    }

    @Test
    public void presetIsSavedOnTheSpeaker() throws Exception {
        DeviceGroup device = SdkTestSupport.findDevice(ZoneId.ZONE_0, "Wamp");
        PresetRecord preset = new PresetRecord(1000L, "Vtuner_Radio", "Harbour FM", "", "c", "p",
                "{\"stationId\":\"st-77\",\"stationName\":\"Harbour FM\",\"stationDesc\":\"Coast news\",\"stationFormat\":\"News\"}", "HIGH", "",
                Arrays.asList(device.getGroupId()), Arrays.asList(35), Arrays.asList(false),
                false, false, false, false, RepeatMode.REPEAT_OFF, 0, 0, false);

        Bundle args = new Bundle();
        args.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_playfi_device", device);
        args.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_preset", preset);
        args.putBoolean("com.solrovia.playfi.preset.ui.intent_extra_send_mode", true);
        // The speaker's preset buttons as the previous screen read them: all empty.
        args.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_list",
                new ArrayList<>(Arrays.asList(new HardwarePresetData(0))));
        HardwarePresetFragment2 fragment = new HardwarePresetFragment2();
        fragment.setArguments(args);

        host = AppScreens.host(fragment, "preset.ui.HardwarePresetSelectFragment", R.style.Theme_Brandable_Presets);

        // An empty button slot of this model (six buttons).
        fragment.getListView().performItemClick(null, 1, 1);

        String saved = SdkTestSupport.waitFor(() -> amp.getReceived().stream()
                .filter(line -> line.contains("hardwarePresetSaveNegotiation")).findFirst().orElse(null), 30000);
        assertTrue(saved, saved.contains("st-77") && saved.contains("Harbour FM"));
    }
}
