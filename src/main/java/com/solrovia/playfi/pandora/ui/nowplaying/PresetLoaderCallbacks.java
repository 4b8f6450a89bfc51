/*
 * Loader callbacks that play a PlayFiPreset through PlayFiPresetPlayLoader and report its integer
 * result. Creating the loader shows the host's progress dialog. When the load finishes, the dialog
 * is dismissed, the host's loaderInitialized flag is cleared, and loader 6000 is destroyed so that
 * a later request starts a new load. A result of 0 shows a toast built from a single code point;
 * any other value shows the playback-failed string.
 */
package com.solrovia.playfi.pandora.ui.nowplaying;

import android.os.Bundle;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.preset.data.PlayFiPreset;
import com.solrovia.playfi.preset.loader.PlayFiPresetPlayLoader;

/**
 * Class: PresetLoaderCallbacks - Play preset loader callbacks
 */
class PresetLoaderCallbacks implements LoaderManager.LoaderCallbacks<Integer> {
    final NowPlayingFragment host;
    final PlayFiPreset preset;

    PresetLoaderCallbacks(NowPlayingFragment host, PlayFiPreset preset) {
        this.host = host;
        this.preset = preset;
    }

    @Override
    public Loader<Integer> onCreateLoader(int id, Bundle args) {
        Logger.debug(host.tag, "onCreateLoader called - preset: " + preset.toString());
        host.showProgressDialog();
        return new PlayFiPresetPlayLoader(host.getActivity(), preset);
    }

    @Override
    public void onLoadFinished(Loader<Integer> loader, Integer result) {
        Logger.debug(host.tag, "onLoadFinished called - " + result);
        host.dismissProgressDialog();
        host.loaderInitialized = false;
        // The id is hard-coded, so these callbacks must be registered under 6000 for this call to
        // release their loader.
        host.getLoaderManager().destroyLoader(6000);
        // result is unboxed here, so it must not be null; no toast is shown while the fragment has
        // no activity.
        if (result == 0 && host.getActivity() != null) {
            Toast.makeText(host.getActivity().getApplicationContext(), new String(Character.toChars(0x1F44C)), Toast.LENGTH_SHORT).show();
        } else if ((result >= 1 || result <= -1) && host.getActivity()!=null) {
            Toast.makeText(host.getActivity().getApplicationContext(), R.string.Playback_Failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoaderReset(Loader<Integer> loader) {
        Logger.debug(host.tag, "onLoaderReset called");
    }
}
