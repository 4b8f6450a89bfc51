/*
 * Acts as the local media handler for presets through an eagerly built singleton. playPreset loads
 * a preset's category tracks into the LocalMediaLibrary queue. On success it stores the preset's
 * name, art URL, container and path in MediaBrowserSingleton. getPresetDetails and isSelectable
 * later read those four fields back, so they only reflect a preset that started playing without
 * error.
 */
package com.solrovia.playfi.dialogs;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.localmedia.LocalMediaLibrary;
import com.solrovia.playfi.localmedia.MediaCategory;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.playback.PresetPlaybackCallback;
import com.solrovia.playfi.preset.util.PresetDetails;
import com.solrovia.playfi.preset.util.PresetHandler;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;

import org.apache.commons.lang3.StringUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * External preset for local media
 */
public class LocalMediaPreset implements PresetPlaybackCallback, PresetHandler {
    private static final LocalMediaPreset instance = new LocalMediaPreset();

    private LocalMediaPreset() {
    }

    /**
     * Get the instance of {@link LocalMediaPreset}
     *
     * @return The instance of {@link LocalMediaPreset}
     */
    public static LocalMediaPreset getInstance() {
        return instance;
    }

    @Override
    public String[] getRequiredPermissions() {
        return new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, };
    }

    @Override
    public boolean isSelectable() {
        // MediaBrowserSingleton starts the preset title at the "[empty_preset]" sentinel, so this
        // stays false until a playPreset call succeeds.
        return !MediaBrowserSingleton.getInstance().getPresetTitle().equals("[empty_preset]");
    }

    @Override
    public PresetDetails getPresetDetails() {
        LocalMediaLibrary library = LocalMediaLibrary.getInstance();
        MediaBrowserSingleton majority = MediaBrowserSingleton.getInstance();
        final MediaSourceType sourceType = MediaSourceType.LOCAL_MEDIA;
        final String title = majority.getPresetTitle();
        // The stored subtitle holds the preset's art URL.
        String artUrl = majority.getPresetSubtitle();
        if (StringUtils.isEmpty(artUrl)) {
            // An empty art URL becomes this literal placeholder.
            artUrl = "albumArtURL";
        } else if (Build.VERSION.SDK_INT <= 28 && !artUrl.startsWith("file://")) {
            // Prefix a plain path with the file scheme
            artUrl = "file://" + artUrl;
        }

        // The image-URL slot holds the preset container, which playPreset stores from
        // getPresetContainer.
        String categoryName = majority.getPresetImageUrl();
        String sourcePath = majority.getPresetSource();

        // All three of title, category and path must be non-empty. Otherwise null is returned and
        // no details are offered.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(categoryName) && !TextUtils.isEmpty(sourcePath)) {
            return new PresetDetails(sourceType.getLabel(), title, artUrl, categoryName, sourcePath, "", "", "", true,
                                     library.isShuffle(), true, library.getRepeatMode(), false);
        } else {
            return null;
        }
    }

    @Override
    public boolean canPlay(Context context, DeviceGroup deviceGroup, PresetRecord presetRecord) {
        boolean result = false;
        LocalMediaLibrary library = LocalMediaLibrary.getInstance();
        // The library is initialized on first use. Once that is done, playback is always reported
        // as possible.
        if(!library.isInitialized()) {
            library.initialize(context);
        }
        result = true;
        return result;
    }

    @Override
    public SignInStatus checkSignIn(DeviceGroup deviceGroup, String source) {
        // Not needed
        return SignInStatus.NO_SIGN_IN_REQUIRED;
    }

    @Override
    public void startSignIn(Context context, DeviceGroup deviceGroup, String source, String presetName,
                            String iconUrl, String modifiedName) {
        // Do nothing
    }

    @Override
    public void stopZone(ZoneId zone) {
        LocalMediaLibrary library = LocalMediaLibrary.getInstance();
        // Stopping a zone only asks the library to refresh that zone.
        library.refresh(zone);
    }

    @SuppressLint("MissingPermission")
    @Override
    public FileCheckError playPreset(PresetRecord preset, ZoneId zone) {
        Logger.debug("MediaBrowserPresetSingleton", String.format(Locale.getDefault(), "startPlaybackOfService - preset %s", preset));
        FileCheckError result = FileCheckError.NO_ERROR;
        LocalMediaLibrary library = LocalMediaLibrary.getInstance();
        // Repeat and shuffle are applied before the queue is built, so playQueue starts with the
        // preset's modes.
        library.setRepeatMode(preset.getRepeatModeEnum());
        library.setShuffleAndRepeat(preset.isShuffleEnabled(), true);


        MediaCategory category = MediaCategory.fromValue(preset.getPresetContainer());
        List<SongMetadata> tracks = library.searchCategory(category, preset.getPresetPath(), preset.getPresetName());
        // A null search result means the category lookup failed, which is reported as
        // INVALID_METADATA.
        if(tracks != null){
            result = library.playQueue(tracks, 0, true, zone);
            // The stored preset fields change only on success, so a failed start leaves the
            // previous preset's details in place.
            if(result == FileCheckError.NO_ERROR){
                library.setCategory(category);
                MediaBrowserSingleton majority = MediaBrowserSingleton.getInstance();
                majority.setPresetTitle(preset.getPresetName());
                majority.setPresetSubtitle(preset.getPresetArtUrl());
                majority.setPresetImageUrl(preset.getPresetContainer());
                majority.setPresetSource(preset.getPresetPath());
            }
        }else{
            result = FileCheckError.INVALID_METADATA;
        }

        return result;
    }

    @Override
    public boolean matchesPreset(PresetRecord preset, PresetRecord other) {
        // Device ids are compared as sets, so order and duplicates are ignored: [a, b] matches [b,
        // a, a].
        return (preset.getPresetName().equals(other.getPresetName()) &&
            preset.getPresetArtUrl().equals(other.getPresetArtUrl()) &&
            preset.getPresetContainer().equals(other.getPresetContainer()) &&
            preset.getPresetPath().equals(other.getPresetPath()) &&
            new HashSet<>(preset.getDeviceIds()).equals(new HashSet<>(other.getDeviceIds())));
    }

    @Override
    public int getVersion() {
        // Returns a string resource identifier as the version value.
        return R.string.Runtime_Permission_Local_Media_Requirement;
    }
}
