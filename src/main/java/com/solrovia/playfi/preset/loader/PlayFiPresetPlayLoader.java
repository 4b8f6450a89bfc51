package com.solrovia.playfi.preset.loader;

import android.content.Context;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.preset.data.PlayFiPreset;
import com.solrovia.playfi.widget.ResultCachingLoader;

import java.util.List;

/**
 * <h1>PlayFiPresetPlayAsyncTaskLoader</h1>
 * <p>
 * This class is used to instantiate an {@link AsyncTaskLoader} for the playback of a PlayFi preset.
 * It reads the preset's details but sends no play command.
 */
@Deprecated
public class PlayFiPresetPlayLoader extends ResultCachingLoader<Integer> {

    /**
     * Must be non-null, and so must its linked device id list, because loadInBackground
     * dereferences both with no check.
     */
    private final PlayFiPreset mPreset;

    public PlayFiPresetPlayLoader(Context context, PlayFiPreset preset) {
        super(context);
        mPreset = preset;
    }

    @Override
    public Integer loadInBackground() {
        Logger.debug(getLogTag(), "loadInBackground()");

        List<String> lLinkedDeviceIds = mPreset.getLinkedDeviceIds();
        // The array is sized to the list, so toArray fills it in place.
        String[] lDeviceIds = new String[lLinkedDeviceIds.size()];
        lLinkedDeviceIds.toArray(lDeviceIds);

        if (mPreset.getArtistName() != null) {
            mPreset.getArtistName();
        }

        if (mPreset.getAlbumName() != null) {
            mPreset.getAlbumName();
        }

        if (mPreset.getTrackName() != null) {
            mPreset.getTrackName();
        }

        if (mPreset.getStationArtUrl() != null) {
            mPreset.getStationArtUrl();
        }

        int result = 0;

        // No playback command is sent; the result is always 0
        return result;
    }

    @Override
    public String getLogTag() {
        // The tag differs from the class name, so search the logs for this string.
        return "PlayFiPresetPlayAsyncTaskLoader";
    }
}
