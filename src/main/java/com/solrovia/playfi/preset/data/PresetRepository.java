/*
 * Gives callers preset reads and writes over the DAO taken from the PresetRoomDatabase instance.
 * Two LiveData lists, for preset types 0 and 1, are built once in the constructor and handed out
 * on every call, while getAllPresets and getPreset go straight to the DAO. Every write packs its
 * arguments into a static PriorityTask subclass, calls execute() and returns void, and the task's
 * doInBackground makes the DAO call. insertPreset runs DeletePresetTask, whose doInBackground
 * stores the record, and deletePreset runs InsertPresetTask, whose doInBackground removes it.
 */
package com.solrovia.playfi.preset.data;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.solrovia.playfi.preset.util.PresetHandler;
import com.solrovia.playfi.preset.util.PresetHelper;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.List;

/**
 * Repository for managing preset data.
 */
public class PresetRepository {
    /**
     * Shared by every task this repository starts; each task gets its own reference through its
     * constructor.
     */
    private final PresetDao dao;
    /**
     * Fetched once in the constructor, so every getPresetsType0() call returns the same LiveData
     * instance.
     */
    private final LiveData<List<PresetRecord>> presetsType0;
    private final LiveData<List<PresetRecord>> presetsType1;

    public PresetRepository(Application application) {
        dao = PresetRoomDatabase.getInstance(application).presetDao();
        presetsType0 = dao.getPresetsLiveDataByType(0);
        presetsType1 = dao.getPresetsLiveDataByType(1);
    }

    public LiveData<List<PresetRecord>> getPresetsType0() {
        return presetsType0;
    }

    /**
     * Returns the DAO's list directly on the calling thread, with no task in between.
     */
    public List<PresetRecord> getAllPresets() {
        return dao.getAllPresets();
    }

    public LiveData<List<PresetRecord>> getPresetsType1() {
        return presetsType1;
    }

    /**
     * Looks up by creation time and passes 0 as the DAO's second argument on every call.
     */
    public LiveData<PresetRecord> getPreset(long createDate) {
        return dao.getPresetLiveData(createDate, 0);
    }

    /**
     * Storing goes through DeletePresetTask, whose doInBackground applies the type 0 and type 1
     * rules and ignores all other types.
     */
    public void insertPreset(PresetRecord presetRecord) {
        new DeletePresetTask(dao).execute(presetRecord);
    }

    public void updatePreset(PresetRecord presetRecord) {
        new UpdatePresetTask(dao).execute(presetRecord);
    }

    /**
     * The task keeps the caller's list reference rather than a copy and passes it whole to
     * dao.updatePresets.
     */
    public void updatePresets(List<PresetRecord> presets) {
        new InsertPresetsTask(dao, presets).execute();
    }

    public void setShuffleEnabled(long createDate, boolean shuffleEnabled) {
        new SetShuffleTask(dao, createDate, shuffleEnabled).execute();
    }

    /**
     * Runs SetRepeatTask, whose doInBackground calls dao.updateTransferToSpeaker; the repeat mode
     * is not touched.
     */
    public void setTransferToSpeaker(long createDate, boolean transferToSpeakerEnabled) {
        new SetRepeatTask(dao, createDate, transferToSpeakerEnabled).execute();
    }

    /**
     * Removal goes through InsertPresetTask, whose doInBackground calls dao.deletePreset.
     */
    public void deletePreset(PresetRecord presetRecord) {
        new InsertPresetTask(dao).execute(presetRecord);
    }

    /**
     * SetPlaybackStateTask forwards the RepeatMode value unchanged to dao.updateRepeatMode.
     */
    public void setRepeatMode(long createDate, RepeatMode repeatMode) {
        new SetPlaybackStateTask(dao, createDate, repeatMode).execute();
    }

    public void setCriticalListening(long createDate, boolean criticalListeningEnabled) {
        new SetCriticalListeningTask(dao, createDate, criticalListeningEnabled).execute();
    }

    /**
     * Static nested tasks hold no reference to the repository, only the DAO and their arguments.
     */
    private static class SetRepeatTask extends PriorityTask<Void, Void, Void> {
        private final PresetDao dao;
        private final long timeCreated;
        private boolean transferToSpeakerEnabled;

        SetRepeatTask(PresetDao dao, long presetCreateDate, boolean transferToSpeakerEnabled) {
            this.dao = dao;
            this.timeCreated = presetCreateDate;
            this.transferToSpeakerEnabled = transferToSpeakerEnabled;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dao.updateTransferToSpeaker(timeCreated, transferToSpeakerEnabled);
            return null;
        }
    }

    private static class SetCriticalListeningTask extends PriorityTask<Void, Void, Void> {
        private final PresetDao dao;
        private final long timeCreated;
        private boolean enabled;

        SetCriticalListeningTask(PresetDao dao, long presetCreateDate, boolean criticalListeningEnabled) {
            this.dao = dao;
            this.timeCreated = presetCreateDate;
            this.enabled = criticalListeningEnabled;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dao.updateCriticalListening(timeCreated, enabled);
            return null;
        }
    }

    private static class SetPlaybackStateTask extends PriorityTask<Void, Void, Void> {
        private final PresetDao dao;
        private final long timeCreated;
        private final RepeatMode repeatMode;

        SetPlaybackStateTask(PresetDao dao, long presetCreateDate, RepeatMode repeatMode) {
            this.dao = dao;
            this.timeCreated = presetCreateDate;
            this.repeatMode = repeatMode;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dao.updateRepeatMode(timeCreated, repeatMode);
            return null;
        }
    }

    private static class SetShuffleTask extends PriorityTask<Void, Void, Void> {
        private final PresetDao dao;
        private final long timeCreated;
        private final boolean shuffleEnabled;

        SetShuffleTask(PresetDao dao, long presetCreateDate, boolean shuffleEnabled) {
            this.dao = dao;
            this.timeCreated = presetCreateDate;
            this.shuffleEnabled = shuffleEnabled;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dao.updateShuffleEnabled(timeCreated, shuffleEnabled);
            return null;
        }
    }

    private static class InsertPresetTask extends PriorityTask<PresetRecord, Void, Void> {
        private final PresetDao dao;

        InsertPresetTask(PresetDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(PresetRecord... presetRecords) {
            // Only the first vararg is used; execute() with no record would throw
            // ArrayIndexOutOfBoundsException here.
            this.dao.deletePreset(presetRecords[0]);
            return null;
        }
    }

    private static class DeletePresetTask extends PriorityTask<PresetRecord, Void, Void> {
        private final PresetDao dao;

        DeletePresetTask(PresetDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(PresetRecord... presetRecords) {
            PresetRecord preset = presetRecords[0];

            // Records whose type is neither 0 nor 1 fall through both branches and are not stored.
            if (preset.getPresetType() == 0) {
                // The other presets move down one place only after the new row is stored.
                dao.insertPreset(preset);
                dao.moveOtherPresetsDown(preset.getTimeCreated(), 0);
            } else if (preset.getPresetType() == 1) {
                // A type 1 record that matches an entry of the same source in the type 1 list is
                // not stored again. With an empty list nothing matches and the record is stored.
                List<PresetRecord> recommendPresets = dao.getPresetsForType(1);

                boolean duplicatePreset = false;
                // The source type is parsed from the record's description label, and the handler
                // chosen for that type decides what counts as the same preset.
                MediaSourceType sourceType = MediaSourceType.fromLabel(preset.getAudioContentSourceDescription());
                PresetHandler presetHandler = PresetHelper.getPresetHandler(sourceType);

                for (PresetRecord recommendPreset : recommendPresets) {
                    // The source type is compared first, so the handler is consulted only for
                    // entries from the same source, and the first match ends the search.
                    if (sourceType == MediaSourceType.fromLabel(recommendPreset.getAudioContentSourceDescription()) &&
                            presetHandler.matchesPreset(preset, recommendPreset)) {
                        duplicatePreset = true;
                        break;
                    }
                }

                if (!duplicatePreset) {
                    dao.insertPreset(preset);
                    // Trim type 1 presets once more than 10 are stored
                    if (dao.countPresetsOfType(1) > 10) {
                        // Only one row is removed per insert: with 10 stored, adding an 11th gives
                        // a count of 11, so the oldest goes and 10 remain.
                        dao.deleteOldestPresetOfType(1);
                    }
                }
            }
            return null;
        }
    }

    private static class UpdatePresetTask extends PriorityTask<PresetRecord, Void, Void> {
        private final PresetDao dao;

        UpdatePresetTask(PresetDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(PresetRecord... presetRecords) {
            // Only the first record is forwarded to dao.updatePreset.
            this.dao.updatePreset(presetRecords[0]);
            return null;
        }
    }

    private static class InsertPresetsTask extends PriorityTask<Void, Void, Void> {
        private final PresetDao dao;
        private final List<PresetRecord> presets;

        InsertPresetsTask(PresetDao dao, List<PresetRecord> presets) {
            this.dao = dao;
            this.presets = presets;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The whole list goes to the DAO in one call rather than through one task per record.
            this.dao.updatePresets(presets);
            return null;
        }
    }
}
