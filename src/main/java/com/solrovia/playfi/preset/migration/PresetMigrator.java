/*
 * Brings stored presets up to migration version 2, keeping the version as an integer in the
 * default SharedPreferences. runMigration reads the stored version, runs the single step for it (0
 * rewrites SiriusXM extra data, 1 deletes Tidal presets) and then records 2 regardless of which
 * step ran or whether individual records failed. isMigrationRequired lets callers check the same
 * key before starting the work. Every repository access uses a fresh PresetRepository built from
 * the Application.
 */
package com.solrovia.playfi.preset.migration;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.data.PresetRepository;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.siriusxm.models.Channel;
import com.solrovia.playfi.sdk.siriusxm.models.Episode;
import com.solrovia.playfi.sdk.siriusxm.models.Image;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class PresetMigrator {

    private Application application;

    public PresetMigrator(Application application) {
        this.application = application;
    }

    /**
     * Any stored value below 2, including the default 0 for an absent key, means migration is
     * still needed.
     */
    public static boolean isMigrationRequired(Application application) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(application.getApplicationContext());
        int migrationVersion = prefs.getInt("com.solrovia.playfi.preset.migration.versionKey", 0);
        if (migrationVersion < 2) {
            Logger.debug("PresetMigration", "Preset migration require.");
            return true;
        }
        Logger.debug("PresetMigration", "Preset migration doesn't require.");
        return false;
    }

    public void runMigration() {
        // Only one step runs per call: a stored 0 runs the SiriusXM rewrite and then goes straight
        // to 2, so the Tidal deletion runs only when the stored version is exactly 1. Values of 2
        // or more run nothing and just rewrite 2.
        switch (getMigrationVersion()) {
            case 0:
                migrateSiriusXmPresets();
                break;
            case 1:
                deleteTidalPresets();
                break;
            default:
                break;
        }
        // Called after the switch, so the version is marked even when a step skipped records after
        // a JSONException; those records are not revisited later.
        updateMigrationVersion();
    }

    /**
     * Deletes each preset whose source description maps to TIDAL_MEDIA through
     * MediaSourceType.fromLabel; other presets are kept.
     */
    private void deleteTidalPresets() {
        if(application != null) {
            Logger.debug("PresetMigration", "Deleting tidal non-oAuth presets..");
            PresetRepository presetRepository = new PresetRepository(application);

            List<PresetRecord> presetRecords = presetRepository.getAllPresets();

            for (PresetRecord presetRecord : presetRecords) {
                MediaSourceType sourceType = MediaSourceType.fromLabel(presetRecord.getAudioContentSourceDescription());
                if (sourceType == MediaSourceType.TIDAL_MEDIA) {
                    presetRepository.deletePreset(presetRecord);
                }
            }
        }
    }

    private int getMigrationVersion() {
        if (application != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(application.getApplicationContext());
            return prefs.getInt("com.solrovia.playfi.preset.migration.versionKey", 0);
        }
        // Without an application the version reads as 0, and the SiriusXM step then does nothing
        // because it checks for null as well.
        return 0;
    }

    private void updateMigrationVersion() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(application.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("com.solrovia.playfi.preset.migration.versionKey", 2);
        // apply() writes to disk asynchronously, while the new value is visible in memory to the
        // next read in this process right away.
        editor.apply();
        Logger.debug("PresetMigration", "updated Migration Version : 2");
    }

    /**
     * Rewrites the extra data of SiriusXM channel and episode presets. Other sources are left
     * untouched, as are records whose extra data is blank.
     */
    private void migrateSiriusXmPresets() {
        if (application != null) {
            Logger.debug("PresetMigration", "Migrating SiriusXM channel and Episode presets..");
            PresetRepository presetRepository = new PresetRepository(application);
            List<PresetRecord> presetRecords = presetRepository.getAllPresets();

            for (PresetRecord presetRecord : presetRecords) {
                MediaSourceType sourceType = MediaSourceType.fromLabel(presetRecord.getAudioContentSourceDescription());
                if (sourceType == MediaSourceType.SIRIUSXM_RADIO && StringUtils.isNotBlank(presetRecord.getExtraData())) {
                    Channel channel;
                    try {
                        channel = new Channel();
                        JSONObject extras = new JSONObject(presetRecord.getExtraData());
                        // getString throws JSONException if the key is absent, so a channel record
                        // without channelId or channelName is skipped by the catch and keeps its
                        // old data.
                        channel.setChannelId(extras.getString("channelId"));
                        channel.setName(extras.getString("channelName"));

                        // The logo is optional: a missing currentEvent or logoURL leaves the
                        // channel without image URLs, while a currentEvent that is not an object
                        // throws and skips the record.
                        if (extras.has("currentEvent") && extras.getJSONObject("currentEvent").has("logoURL")) {
                            JSONObject currentEvent = extras.getJSONObject("currentEvent");
                            // Builds a one-element Image array from the logo URL.
                            Image[] images = {new Image(currentEvent.getString("logoURL"))};
                            channel.setImageUrls(images);
                        }
                        // The Gson form of the new Channel replaces the old extra data before the
                        // record is saved.
                        String updatedChannelJson = new Gson().toJson(channel);
                        presetRecord.setExtraData(updatedChannelJson);
                        updatePreset(presetRecord);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (sourceType == MediaSourceType.SIRIUSXM_EPISODE && StringUtils.isNotBlank(presetRecord.getExtraData())) {
                    Episode episode;
                    try {
                        episode = new Episode();
                        JSONObject extras = new JSONObject(presetRecord.getExtraData());
                        // accessControlID, duration and channelKey are all required; if any is
                        // absent the record is skipped by the catch. The channel key becomes the
                        // id of the episode's first channel.
                        episode.setAccessControlId(extras.getString("accessControlID"));
                        episode.setDuration(extras.getString("duration"));
                        Channel channel = new Channel();
                        channel.setChannelId(extras.getString("channelKey"));
                        episode.setFirstChannel(channel);
                        String updatedEpisodeJson = new Gson().toJson(episode);
                        presetRecord.setExtraData(updatedEpisodeJson);
                        updatePreset(presetRecord);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Builds a new repository for each save and does nothing without an application.
     */
    private void updatePreset(PresetRecord presetRecord) {
        if (application != null) {
            Logger.debug("PresetMigration", "Update preset : " + presetRecord.getPresetName());
            new PresetRepository(application).updatePreset(presetRecord);
        }
    }
}
