/*
 * One end-to-end scenario. A StandInNetwork with one speaker and the SDK are started before the
 * test and stopped after it, in reverse order. The test saves a preset whose device list holds
 * that speaker's group id, creates a widget, and launches the configuration activity with the
 * configure action and the widget id. It walks the three steps by polling for each step's views,
 * then checks the activity result. Finally it waits for the new name to reach WidgetStateManager
 * and the widget view, taps the widget and inspects the service intent that the tap starts.
 */
package com.solrovia.playfi.appwidget.first.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.appwidget.PlayFiAppWidgetStartPresetPlaybackService;
import com.solrovia.playfi.appwidget.WidgetStateManager;
import com.solrovia.playfi.appwidget.first.FirstPlayFiAppWidgetProvider;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.viewmodel.PresetListViewModel;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;

/**
 * The home-screen widget: the widget host opens the configuration (choose a preset, name it,
 * create), and a tap on the widget then starts the preset's playback service.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstPlayFiAppWidgetConfigActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInNetwork network;
    /**
     * Kept as a field so tearDown can finish the configuration activity; it stays null if the test
     * fails before building it.
     */
    private ActivityController<FirstPlayFiAppWidgetConfigActivity> config;

    @Before
    public void setUp() throws Exception {
        network = new StandInNetwork();
        network.addSpeaker("A0B1C2D30441", "Kitchen", "127.0.4.41");
        network.start();
        // The network starts first and the SDK second; tearDown stops them in the opposite order.
        SdkTestSupport.startSdk();
    }

    @After
    public void tearDown() {
        if (config != null) {
            // The activity is taken through pause, stop and destroy before the SDK and network are
            // stopped.
            config.pause().stop().destroy();
        }
        SdkTestSupport.stopSdk();
        network.stop();
    }

    @Test
    public void configuredWidgetStartsItsPresetWhenTapped() throws Exception {
        // The preset's device list takes the group id of the Kitchen speaker found in zone 0, so
        // the preset targets a speaker that is on the network.
        DeviceGroup device = SdkTestSupport.findDevice(ZoneId.ZONE_0, "Kitchen");
        // The first argument, 1000, is the time-created value checked at the end on the preset
        // carried by the service intent. The JSON string holds the station fields for st-77.
        new PresetListViewModel(app).savePreset(new PresetRecord(1000L, "Vtuner_Radio", "Harbour FM", "", "c", "p",
                "{\"stationId\":\"st-77\",\"stationName\":\"Harbour FM\",\"stationDesc\":\"Coast news\",\"stationFormat\":\"News\"}", "HIGH", "",
                Arrays.asList(device.getGroupId()), Arrays.asList(35), Arrays.asList(false),
                false, false, false, false, RepeatMode.REPEAT_OFF, 0, 0, false));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(FirstPlayFiAppWidgetProvider.class, R.layout.first_play_fi_app_widget);

        // The intent matches what a widget host sends: the configure action with
        // EXTRA_APPWIDGET_ID. setup() brings the activity up to resumed and visible.
        config = Robolectric.buildActivity(FirstPlayFiAppWidgetConfigActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup();
        FirstPlayFiAppWidgetConfigActivity activity = config.get();

        // Choose the preset.
        RecyclerView presets = SdkTestSupport.waitFor(() -> {
            // The list is found by type inside the container and returned only once it has at
            // least one row, since the rows may not exist right after setup.
            RecyclerView list = AppScreens.findView(activity.findViewById(R.id.container), RecyclerView.class);
            return list != null && list.getChildCount() > 0 ? list : null;
        }, 15000);
        // Row 0 is expected to be the Harbour FM preset saved above.
        presets.getChildAt(0).performClick();
        // Name it.
        TextView name = SdkTestSupport.<TextView>waitFor(() -> activity.findViewById(R.id.preset_name), 15000);
        // Before the rename, the name field shows the preset's own title.
        assertEquals("Harbour FM", name.getText().toString());
        name.performClick();
        EditText edit = SdkTestSupport.<EditText>waitFor(() -> activity.findViewById(R.id.edittext), 15000);
        edit.setText("Morning radio");
        // Only the ACTION_DOWN of Enter is dispatched; the test relies on the edit being committed
        // by it.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Create.
        SdkTestSupport.<View>waitFor(() -> activity.findViewById(R.id.button), 15000).performClick();

        // RESULT_OK tells the widget host that configuration succeeded, and isFinishing shows the
        // activity closed itself.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // The name is written to the store some time later, so the test polls until the store
        // returns it.
        SdkTestSupport.waitFor(() -> "Morning radio".equals(WidgetStateManager.getInstance().getWidgetPresetName(widgetId)) ? true : null, 15000);

        // The widget shows the name; a tap starts the playback service, which sends the preset to the speaker.
        View widget = SdkTestSupport.waitFor(() -> {
            View view = widgets.getViewFor(widgetId);
            TextView label = view == null ? null : view.findViewById(R.id.preset_name);
            // getViewFor can be null before the widget is drawn, and the label can still hold the
            // old title, so both are checked. contentEquals compares the label's CharSequence
            // without converting it.
            return label != null && "Morning radio".contentEquals(label.getText()) ? view : null;
        }, 15000);
        widget.findViewById(R.id.widget_item).performClick();
        // Robolectric records the service start instead of running it, and the test inspects the
        // recorded intent.
        Intent started = SdkTestSupport.waitFor(() -> shadowOf(app).getNextStartedService(), 15000);
        assertEquals(PlayFiAppWidgetStartPresetPlaybackService.class.getName(), started.getComponent().getClassName());
        // The preset travels in the intent as a Serializable under this extra key; its
        // time-created value identifies it as the preset saved above.
        PresetRecord preset = (PresetRecord) started.getSerializableExtra("com.solrovia.playfi.appwidget.start_preset_playback_service_intent_extra_preset");
        assertEquals(1000L, preset.getTimeCreated());
        // The tap has already set the status to PREPARE_STATUS, the state in which the widget
        // shows its progress view.
        assertEquals("PREPARE_STATUS", WidgetStateManager.getInstance().getStatus(widgetId));
    }
}
