package com.solrovia.playfi.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.appwidget.first.FirstPlayFiAppWidgetProvider;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.viewmodel.PresetListViewModel;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;

/**
 * A tap on a configured home-screen widget: the launcher sends the widget's PendingIntent, the
 * provider starts the preset playback service, the service hands the preset's station to the
 * speaker (a transfer the speaker plays itself), and the widget shows that playback started.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTapPlaysPresetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInNetwork network;
    private StandInSpeaker kitchen;

    @Before
    public void setUp() throws Exception {
        network = new StandInNetwork();
        kitchen = network.addSpeaker("A0B1C2D32311", "Kitchen", "127.0.23.11");
        network.start();
        SdkTestSupport.startSdk();
    }

    @After
    public void tearDown() {
        SdkTestSupport.stopSdk();
        network.stop();
    }

    @Test
    public void tapSendsThePresetStationToTheSpeaker() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = tapPresetWidget(2000L);

        String sent = SdkTestSupport.waitFor(() -> kitchen.getReceived().stream()
                .filter(line -> line.contains("slingPlaybackNegotiation")).findFirst().orElse(null), 15000);
        assertTrue(sent, sent.contains("Vtuner_Radio") && sent.contains("st-77"));

        // Once the speaker plays it, the service redraws the widget with the playback's result.
        View result = SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            View shown = widgets.getViewFor(widgetId).findViewById(R.id.success_fail);
            return shown.getVisibility() == View.VISIBLE ? shown : null;
        }, 15000);
        assertEquals(R.drawable.widget_icon_playback_started, shadowOf(((ImageView) result).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void loginDialogShownWhileTheTransferStartsEndsItAsFailed() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = tapPresetWidget(2001L);

        // The sign-in dialog comes up as soon as the transfer has started.
        View result = SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("com.solrovia.playfi.pandora_caprica_service_login_dialog_shown"));
            View shown = widgets.getViewFor(widgetId).findViewById(R.id.success_fail);
            return shown.getVisibility() == View.VISIBLE ? shown : null;
        }, 15000);
        assertEquals(R.drawable.widget_icon_playback_failed, shadowOf(((ImageView) result).getDrawable()).getCreatedFromResId());
    }

    /**
     * Saves a Harbour FM preset for the Kitchen speaker, puts it on a new widget and taps it;
     * returns the widget's id once the tap has started the playback service.
     */
    private int tapPresetWidget(long presetId) throws Exception {
        DeviceGroup device = SdkTestSupport.findDevice(ZoneId.ZONE_0, "Kitchen");
        new PresetListViewModel(app).savePreset(new PresetRecord(presetId, "Vtuner_Radio", "Harbour FM", "", "c", "p",
                "{\"stationId\":\"st-77\",\"stationName\":\"Harbour FM\",\"stationDesc\":\"Coast news\",\"stationFormat\":\"News\"}", "HIGH", "",
                Arrays.asList(device.getGroupId()), Arrays.asList(35), Arrays.asList(false),
                false, false, false, false, RepeatMode.REPEAT_OFF, 0, 0, false));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(FirstPlayFiAppWidgetProvider.class, R.layout.first_play_fi_app_widget);
        WidgetStateManager.getInstance().initStore(app);
        WidgetStateManager.getInstance().saveEntry(widgetId, presetId, "Harbour");
        SdkTestSupport.waitFor(() -> WidgetStateManager.getInstance().getPresetId(widgetId) == presetId ? true : null, 15000);
        // The widget host redraws the widget, which holds the tap's PendingIntent.
        new FirstPlayFiAppWidgetProvider().onUpdate(app, AppWidgetManager.getInstance(app), new int[]{widgetId});

        widgets.getViewFor(widgetId).findViewById(R.id.widget_item).performClick();
        Intent started = SdkTestSupport.waitFor(() -> shadowOf(app).getNextStartedService(), 15000);
        Robolectric.buildService(PlayFiAppWidgetStartPresetPlaybackService.class, started).create().startCommand(0, 1);
        return widgetId;
    }
}
