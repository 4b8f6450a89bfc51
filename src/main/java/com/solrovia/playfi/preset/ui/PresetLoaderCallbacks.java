/*
 * Connects the grid fragment to the play loader. Creating the loader shows the fragment's progress
 * dialog, and finishing it closes the dialog, clears the loader state and shows a toast for the
 * result. It reads and writes the fragment's fields directly, so both classes share
 * loaderInitialized and the loader id 6000.
 */
package com.solrovia.playfi.preset.ui;

import android.os.Bundle;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.preset.data.PlayFiPreset;
import com.solrovia.playfi.preset.loader.PlayFiPresetPlayLoader;

class PresetLoaderCallbacks implements LoaderManager.LoaderCallbacks<Integer> {
    final PlayFiPreset preset;
    final PlayFiPresetGridFragment fragment;

    PresetLoaderCallbacks(PlayFiPresetGridFragment pfpgf, PlayFiPreset pfp) {
        fragment = pfpgf;
        preset = pfp;
    }

    @Override
    public Loader<Integer> onCreateLoader(int id, Bundle bundle) {
        Logger.verbose(fragment.tag, "onCreateLoader called - preset: " + preset.toString());
        fragment.showProgressDialog();
        return new PlayFiPresetPlayLoader(fragment.getActivity(), preset);
    }

    @Override
    public void onLoadFinished(Loader<Integer> loader, Integer result) {
        Logger.verbose(fragment.tag, "onLoadFinished called - " + result);
        fragment.dismissProgressDialog();
        fragment.loaderInitialized = false;
        // Destroying the loader lets the next tap create a fresh one; otherwise initLoader would
        // reuse the finished loader with id 6000.
        fragment.getLoaderManager().destroyLoader(6000);
        // Zero shows a toast of a single code point; any other value shows Playback_Failed.
        if (result == 0) {
            String thumbs_up = new String(Character.toChars(128076));
            Toast.makeText(fragment.getActivity().getApplicationContext(), thumbs_up, Toast.LENGTH_SHORT).show();
        } else if (result >= 1 || result <= -1) {
            Toast.makeText(fragment.getActivity().getApplicationContext(), R.string.Playback_Failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoaderReset(Loader<Integer> loader) {
        Logger.verbose(fragment.tag, "onLoaderReset called");
    }
}
