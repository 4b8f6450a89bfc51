/*
 * Two tests exercise the WidgetStateManager singleton and FirstPlayFiAppWidgetProvider. Before
 * each test the store is initialised and both Room databases are cleared on a worker thread. Each
 * write to the store is followed by await, which polls until the value reads back. The first test
 * covers a saved entry, a status change and a second save under the same id. The second inserts a
 * preset, creates a widget through the AppWidgetManager shadow, drives the provider's refresh and
 * update, and inspects the views the shadow renders.
 */
package com.solrovia.playfi.appwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.appwidget.first.FirstPlayFiAppWidgetProvider;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.data.PresetRoomDatabase;
import com.solrovia.playfi.sdk.controller.RepeatMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The home-screen widget: the configuration stores the widget's preset and name (appwidget_database),
 * and the widget then shows that name and the state of the last tap (preparing, started).
 */
@RunWith(RobolectricTestRunner.class)
public class FirstPlayFiAppWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken once per test instance from getInstance; emptyStores clears the tables behind it
     * before each test.
     */
    private final WidgetStateManager widgets = WidgetStateManager.getInstance();

    @Before
    public void emptyStores() throws Exception {
        widgets.initStore(app);
        // Room by default rejects database work on the main thread, where Robolectric runs the
        // test, so the clearing is submitted to a worker and awaited.
        onWorker(() -> {
            // Clearing the widget table means ids such as 7 start with no row, and clearing the
            // preset table leaves only the preset this test inserts.
            com.solrovia.playfi.appwidget.data.AppWidgetRoomDatabase.getInstance(app).clearAllTables();
            PresetRoomDatabase.getInstance(app).clearAllTables();
            return null;
        });
    }

    /**
     * Runs work on a fresh single thread and blocks up to 5 seconds for its result. A timeout
     * raises TimeoutException, and an exception thrown by work comes back wrapped in
     * ExecutionException. The executor is shut down in finally, so no call leaves a thread
     * running.
     */
    private static <T> T onWorker(Callable<T> work) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(work).get(5, TimeUnit.SECONDS);
        } finally {
            worker.shutdown();
        }
    }

    /**
     * Polls every 20 ms for up to 15 seconds, then returns silently whether or not done holds.
     * Callers therefore assert the value afterwards, and a timeout shows up as that assertion
     * failing.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    @Test
    public void configuredWidgetKeepsItsPresetAndName() throws Exception {
        // Widget id 7, preset id 1000 and the name are stored as one entry. The save completes
        // later, hence the await before reading.
        widgets.saveEntry(7, 1000L, "Kitchen jazz");
        await(() -> widgets.getPresetId(7) == 1000L);

        assertEquals(1000L, widgets.getPresetId(7));
        assertEquals("Kitchen jazz", widgets.getWidgetPresetName(7));
        // A fresh entry starts with the status NO_STATUS.
        assertEquals("NO_STATUS", widgets.getStatus(7));

        widgets.setStatus(7, "PLAY_STATUS");
        await(() -> "PLAY_STATUS".equals(widgets.getStatus(7)));
        assertEquals("PLAY_STATUS", widgets.getStatus(7));

        // Configuring the same widget again replaces its row.
        widgets.saveEntry(7, 2000L, "Den");
        // Waits on the preset id, the field that changes from 1000 to 2000, so the old row cannot
        // satisfy the wait.
        await(() -> widgets.getPresetId(7) == 2000L);
        assertEquals("Den", widgets.getWidgetPresetName(7));
        // The second save resets the status from PLAY_STATUS back to NO_STATUS, which shows the
        // row was replaced, not updated field by field.
        assertEquals("NO_STATUS", widgets.getStatus(7));
    }

    @Test
    public void widgetShowsItsNameAndTheStateOfTheLastTap() throws Exception {
        // The first argument, 1000, must equal the preset id saved for the widget below; the
        // remaining arguments only fill the constructor.
        PresetRecord preset = new PresetRecord(1000L, "TuneIn_Station", "Morning news", "", "c", "p", "", "HIGH", "",
                Arrays.asList("speaker-a"), Arrays.asList(40), Arrays.asList(false),
                false, false, false, false, RepeatMode.REPEAT_OFF, 0, 0, false);
        // The insert runs on a worker for the same main-thread reason as the clearing in
        // emptyStores.
        onWorker(() -> {
            PresetRoomDatabase.getInstance(app).presetDao().insertPreset(preset);
            return null;
        });

        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager shadowManager = shadowOf(manager);
        // The shadow creates a widget bound to this provider and layout and returns its new id,
        // which then keys the store entry.
        int widgetId = shadowManager.createWidget(FirstPlayFiAppWidgetProvider.class, R.layout.first_play_fi_app_widget);
        widgets.saveEntry(widgetId, 1000L, "Morning");
        await(() -> widgets.getPresetId(widgetId) == 1000L);

        // The 2-second refresh the provider schedules after a tap: status back to none, redraw.
        Intent refresh = new Intent("com.solrovia.playfi.appwidget.delay_refresh")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The delay_refresh intent carrying the widget id is handed straight to onReceive, so the
        // test does not wait the two seconds for the scheduled broadcast.
        new FirstPlayFiAppWidgetProvider().onReceive(app, refresh);
        await(() -> "NO_STATUS".equals(widgets.getStatus(widgetId)));

        // getViewFor returns the layout as last applied for this id, so it reflects the redraw
        // done by the refresh.
        View widget = shadowManager.getViewFor(widgetId);
        assertEquals("Morning", ((TextView) widget.findViewById(R.id.preset_name)).getText().toString());

        widgets.setStatus(widgetId, "PREPARE_STATUS");
        await(() -> "PREPARE_STATUS".equals(widgets.getStatus(widgetId)));
        // onUpdate is called directly so the widget is redrawn from the PREPARE_STATUS just
        // stored.
        new FirstPlayFiAppWidgetProvider().onUpdate(app, manager, new int[]{widgetId});

        widget = shadowManager.getViewFor(widgetId);
        // In PREPARE_STATUS the progress view shows and the result icon stays hidden.
        assertEquals(View.VISIBLE, widget.findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.success_fail).getVisibility());
    }
}
