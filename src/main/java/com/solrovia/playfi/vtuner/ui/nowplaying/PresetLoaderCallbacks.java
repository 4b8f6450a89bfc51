/*
 * Loader callbacks that play one preset through PlayFiPresetPlayLoader for the now-playing
 * fragment. Creating the loader shows the fragment's progress dialog. When the integer result
 * arrives, the dialog is dismissed, the fragment's loaderInitialized flag is cleared and loader
 * 6000 is destroyed. A result of zero then shows a one-character toast, and any other value shows
 * a playback-failed toast.
 */
package com.solrovia.playfi.vtuner.ui.nowplaying;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.preset.data.PlayFiPreset;
import com.solrovia.playfi.preset.loader.PlayFiPresetPlayLoader;

class PresetLoaderCallbacks implements androidx.loader.app.LoaderManager.LoaderCallbacks<Integer> {

    private final VtunerNowPlayingFragment host;
    private final PlayFiPreset preset;

    PresetLoaderCallbacks(VtunerNowPlayingFragment host, PlayFiPreset preset) {
        this.host = host;
        this.preset = preset;
    }

    @Override
    public androidx.loader.content.Loader<Integer> onCreateLoader(int id, Bundle args) {
        Logger.debug(host.logTag, "onCreateLoader called - preset: " + preset.toString());
        // The dialog shown here is dismissed in onLoadFinished.
        host.showProgressDialog();
        return new PlayFiPresetPlayLoader(host.getActivity(), preset);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Integer> loader, Integer data) {
        Logger.debug(host.logTag, "onLoadFinished called - " + data);
        host.dismissProgressDialog();
        host.loaderInitialized = false;
        // Destroying the loader makes a later initLoader call with id 6000 build a new loader
        // instead of reusing this one and delivering its old result again.
        host.getLoaderManager().destroyLoader(6000);
        // Check if we were able to set the preset appropriately
        if (data == 0) {
            final Activity a = host.getActivity();
            // A detached fragment has no activity, so no toast is shown.
            if (a != null){
                Toast.makeText(a.getApplicationContext(),
                        new String(Character.toChars(0x1F44C)), Toast.LENGTH_SHORT).show();
            }
        }
        else if (data >= 1 || data <= -1){
            // This branch takes every non-zero result, since >= 1 or <= -1 covers all ints except
            // zero.
            final Activity a = host.getActivity();
            if (a != null){
                Toast.makeText(a.getApplicationContext(),
                        R.string.Playback_Failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Integer> loader) {
        // No part of the result is kept by these callbacks, so a reset only logs.
        Logger.debug(host.logTag, "onLoaderReset called");
    }
}
