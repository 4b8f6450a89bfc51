package com.solrovia.playfi;

import android.app.Application;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.migration.PresetMigrationFragment;
import com.solrovia.playfi.preset.viewmodel.PresetListViewModel;
import com.solrovia.playfi.preset.data.PresetRoomDatabase;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.siriusxm.models.Channel;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The first launch after an update from presets of the old format (migration version 0): MainActivity
 * shows PresetMigrationFragment, whose task rewrites a SiriusXM channel preset's data into the channel
 * form the player reads now and records version 2.
 */
@RunWith(RobolectricTestRunner.class)
public class PresetMigrationStartupTest {

    private final StandInNetwork network = new StandInNetwork();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        network.stop();
    }

    /**
     * Room rejects queries on the main thread by default, so each DAO call runs on a new
     * single-thread executor; the test waits at most 5 s for it.
     */
    private <T> T onWorker(java.util.concurrent.Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get(5, TimeUnit.SECONDS);
    }

    @Test
    public void oldSiriusXmPresetIsRewrittenAtStartup() throws Exception {
        // The extra data uses the old keys channelId and channelName; the rewritten form is
        // recognised later by its "mChannelId" key.
        PresetRecord old = new PresetRecord(1000L, "Siriusxm_Radio", "Hits 1", "", "hits1", "",
                "{\"channelId\":\"hits1\",\"channelName\":\"Hits 1\"}", "HIGH", "", Arrays.asList("speaker-a"),
                Arrays.asList(30), Arrays.asList(true), false, false, false, false, RepeatMode.REPEAT_ALL, 0, 0, false);
        new PresetListViewModel(app).savePreset(old);
        // Saving is asynchronous, so the table is polled until it holds exactly this one record
        // before MainActivity starts.
        SdkTestSupport.waitFor(() -> onWorker(() -> PresetRoomDatabase.getInstance(app).presetDao().getAllPresets()).size() == 1 ? true : null, 15000);
        MainActivityStartupTest.startSpeakers(network, "127.0.29.1", "127.0.29.2");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue("the migration screen is shown", main.getSupportFragmentManager()
                .findFragmentByTag("com.solrovia.playfi.preset.preset_migration_fragment") instanceof PresetMigrationFragment);

        Channel channel = SdkTestSupport.waitFor(() -> {
            // Each poll first drives the main looper so the migration task can move on; the whole
            // wait may take up to 20 s.
            MainActivityStartupTest.idle(1);
            // Reads the first preset of type 0 from the database each time, since the migration
            // rewrites the stored row, not the object saved above.
            String extra = onWorker(() -> PresetRoomDatabase.getInstance(app).presetDao().getPresetsForType(0)).get(0).getExtraData();
            return extra.contains("mChannelId") ? new Gson().fromJson(extra, Channel.class) : null;
        }, 20000);
        assertEquals("hits1", channel.getChannelId());
        assertEquals("Hits 1", channel.getName());
        // The default of 0 means an unset key reads as the old version, so the check passes only
        // if the migration wrote 2.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("com.solrovia.playfi.preset.migration.versionKey", 0));
    }
}
