/*
 * Saves, reorders, deletes and edits presets through PresetListViewModel and
 * PresetActionViewModel, then reads the rows straight from PresetDao to see what reached the
 * table. The view models write on a separate task pool, so every check polls with awaitPresets
 * until the expected rows appear or fifteen seconds pass. Each DAO call goes through onWorker,
 * which runs it on a fresh single thread and waits at most five seconds. emptyTable clears every
 * table before each test, so each test starts from no rows.
 */
package com.solrovia.playfi.preset.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solrovia.playfi.preset.viewmodel.PresetActionViewModel;
import com.solrovia.playfi.preset.viewmodel.PresetListViewModel;
import com.solrovia.playfi.sdk.controller.RepeatMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The app presets the user saves (preset_database, Room): what the screens hand to their view
 * models is what a later read of the table gives back. Room refuses the main thread, so the test
 * reads on a worker thread, the way the app's tasks do.
 */
@RunWith(RobolectricTestRunner.class)
public class PresetStoreTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PresetDao dao;

    @Before
    public void emptyTable() throws Exception {
        // The DAO is fetched once per test; all calls on it are made from onWorker, off the main
        // thread.
        dao = PresetRoomDatabase.getInstance(app).presetDao();
        onWorker(() -> {
            PresetRoomDatabase.getInstance(app).clearAllTables();
            return null;
        });
    }

    /**
     * Builds a record whose string fields all derive from name: for example, "jazz" gives
     * container "container-jazz" and path "path-jazz", so rows can be told apart. It always has
     * two speakers with volumes 30 and 55, with the override on only for the first.
     */
    private static PresetRecord preset(long created, String name) {
        return new PresetRecord(created, "TUNEIN_RADIO", name, "http://art/" + name, "container-" + name,
                "path-" + name, "{\"id\":\"" + name + "\"}", "HIGH", "listener",
                Arrays.asList("speaker-a", "speaker-b"), Arrays.asList(30, 55), Arrays.asList(true, false),
                false, true, false, true, RepeatMode.REPEAT_ALL, 0, 0, false);
    }

    /**
     * A new executor per call keeps calls independent. The timed get turns a hung query into a
     * TimeoutException instead of a stuck test, and shutdown in finally lets the thread end even
     * then.
     */
    private static <T> T onWorker(Callable<T> work) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(work).get(5, TimeUnit.SECONDS);
        } finally {
            worker.shutdown();
        }
    }

    /** Reads presets of type 0 until the condition holds (the writes run on the app's task pool). */
    private List<PresetRecord> awaitPresets(java.util.function.Predicate<List<PresetRecord>> done) throws Exception {
        // On timeout the last list read is returned, so the caller's asserts fail and show what
        // the table really holds.
        long end = System.currentTimeMillis() + 15000;
        List<PresetRecord> presets;
        do {
            presets = onWorker(() -> dao.getPresetsForType(0));
            if (done.test(presets)) {
                return presets;
            }
            // A short pause between reads keeps the loop from querying nonstop while the pool
            // writes.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return presets;
    }

    @Test
    public void savedPresetReadsBackWithAllItsSettings() throws Exception {
        new PresetListViewModel(app).savePreset(preset(1000L, "jazz"));

        // The predicate only waits; the assert below repeats the size check so that a timeout
        // still fails the test.
        List<PresetRecord> presets = awaitPresets(list -> list.size() == 1);
        assertEquals(1, presets.size());
        PresetRecord stored = presets.get(0);
        assertEquals(1000L, stored.getTimeCreated());
        assertEquals("jazz", stored.getPresetName());
        assertEquals("http://art/jazz", stored.getPresetArtUrl());
        assertEquals("TUNEIN_RADIO", stored.getAudioContentSourceDescription());
        assertEquals("listener", stored.getUsername());
        // Lists and the repeat enum must come back equal, whatever form the table stores them in.
        assertEquals(Arrays.asList("speaker-a", "speaker-b"), stored.getDeviceIds());
        assertEquals(Arrays.asList(30, 55), stored.getDeviceVolumes());
        assertEquals(Arrays.asList(true, false), stored.getDeviceVolumeOverrideEnabled());
        assertTrue(stored.isShuffleAvailable());
        assertEquals(RepeatMode.REPEAT_ALL, stored.getRepeatModeEnum());
    }

    @Test
    public void newPresetComesFirstAndTheOthersMoveDown() throws Exception {
        PresetListViewModel presets = new PresetListViewModel(app);
        presets.savePreset(preset(1000L, "older"));
        // Waiting for the first row before the second save keeps the two saves from racing, so
        // their order is fixed.
        awaitPresets(list -> list.size() == 1);
        presets.savePreset(preset(2000L, "newer"));

        // A count of 2 alone could be seen before the older row is shifted; for example, older
        // starts at position 0, and after newer is saved newer sits at 0 and older at 1.
        List<PresetRecord> stored = awaitPresets(list -> list.size() == 2 && list.get(0).getTimeCreated() == 2000L
                && list.get(1).getSortPosition() == 1);
        assertEquals("newer", stored.get(0).getPresetName());
        assertEquals(0, stored.get(0).getSortPosition());
        assertEquals("older", stored.get(1).getPresetName());
        assertEquals(1, stored.get(1).getSortPosition());
    }

    @Test
    public void removingAPresetLeavesTheOthers() throws Exception {
        PresetListViewModel presets = new PresetListViewModel(app);
        PresetRecord first = preset(1000L, "first");
        presets.savePreset(first);
        awaitPresets(list -> list.size() == 1);
        presets.savePreset(preset(2000L, "second"));
        awaitPresets(list -> list.size() == 2);

        // The delete is given the same record object that was saved.
        presets.deletePreset(first);

        List<PresetRecord> stored = awaitPresets(list -> list.size() == 1);
        assertEquals(1, stored.size());
        assertEquals("second", stored.get(0).getPresetName());
    }

    @Test
    public void editedSettingsAreStoredOnThePreset() throws Exception {
        PresetRecord record = preset(1000L, "edit");
        new PresetListViewModel(app).savePreset(record);
        awaitPresets(list -> list.size() == 1);

        // Volume override screen: new volumes for the preset's speakers.
        record.setDeviceVolumes(Arrays.asList(10, 90));
        PresetActionViewModel actions = new PresetActionViewModel(app);
        actions.updatePreset(record);
        List<PresetRecord> stored = awaitPresets(list -> list.size() == 1 && list.get(0).getDeviceVolumes().equals(Arrays.asList(10, 90)));
        assertEquals(Arrays.asList(10, 90), stored.get(0).getDeviceVolumes());

        // Shuffle switch and repeat dialog of the preset settings.
        actions.setShuffleEnabled(1000L, true);
        actions.setRepeatMode(1000L, RepeatMode.REPEAT_ONE);
        stored = awaitPresets(list -> list.get(0).isShuffleEnabled() && list.get(0).getRepeatModeEnum() == RepeatMode.REPEAT_ONE);
        assertTrue(stored.get(0).isShuffleEnabled());
        assertEquals(RepeatMode.REPEAT_ONE, stored.get(0).getRepeatModeEnum());
        // Critical listening was false in the saved record and must stay false after the other
        // settings change.
        assertFalse(stored.get(0).isCriticalListeningEnabled());
    }
}
