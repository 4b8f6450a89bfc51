/*
 * Loads the hardware preset list for one device group and hands it to the next screen. The loader
 * is built for the stereo fragment's activity, device and device index, and the fragment's
 * please-wait indicator is shown for as long as the load runs. When the load finishes, the
 * callbacks clear the fragment's loaderInitialized flag and destroy loader 3010. They then send a
 * local broadcast carrying the fragment's device, preset, device index, send mode, a fixed return
 * tag and the loaded list. Every field used here belongs to the stereo fragment, so the two
 * classes share its state.
 */
package com.solrovia.playfi.hardwarepreset;

import android.content.Intent;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.hardwarepreset.data.HardwarePresetData;
import com.solrovia.playfi.preset.info.hardware.HardwarePresetInfoLoader;
import com.solrovia.playfi.sdk.controller.DeviceGroup;

import java.util.ArrayList;

/*
 * HardwarePresetSelectLoaderCallbacks handles the callbacks from the Hardware Preset select loader.
 *
 */
class HardwarePresetSelectLoaderCallbacks implements LoaderManager.LoaderCallbacks<ArrayList<HardwarePresetData>> {
    /**
     * The fragment whose log tag, device index, preset, send mode and broadcast manager are read,
     * and whose loaderInitialized flag is written.
     */
    final HardwarePresetStereoSelectFragment stereoFragment;
    /**
     * Used only to build the loader and to log; the broadcast carries the fragment's own
     * playFiDevice field instead.
     */
    final DeviceGroup playFiDevice;

    HardwarePresetSelectLoaderCallbacks(HardwarePresetStereoSelectFragment fragment, DeviceGroup device) {
        stereoFragment = fragment;
        playFiDevice = device;
    }

    @Override
    public Loader<ArrayList<HardwarePresetData>> onCreateLoader(int id, Bundle args) {
        Logger.verbose(stereoFragment.logTag, "onCreateLoader called - playFiDevice: " + playFiDevice.getGroupLabel());

        // This indicator is dismissed in onLoadFinished; onLoaderReset leaves it as it is.
        stereoFragment.showPleaseWait();

        // The id and args are ignored, so every id gets the same kind of loader.
        return new HardwarePresetInfoLoader(stereoFragment.getActivity(), playFiDevice, stereoFragment.deviceIndex);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<HardwarePresetData>> loader, ArrayList<HardwarePresetData> data) {
        Logger.verbose(stereoFragment.logTag, "onLoadFinished called - " + data);

        stereoFragment.dismissPleaseWait();

        stereoFragment.loaderInitialized = false;

        // Destroying loader 3010 means a later initLoader with that id creates a new loader
        // instead of reusing this one and its result.
        stereoFragment.getLoaderManager().destroyLoader(3010);
        // Create a intent and set it to the second fragment to show preset list.
        Intent stereoFragmentIntent = new Intent();
        stereoFragmentIntent.setAction("com.solrovia.playfi.preset.ui.hardware_preset_select_fragment");
        stereoFragmentIntent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_playfi_device", stereoFragment.playFiDevice);
        stereoFragmentIntent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_preset", stereoFragment.preset);
        stereoFragmentIntent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_return_fragment_tag", "preset.ui.HardwarePresetStereoSelectFragment");
        stereoFragmentIntent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_playfi_device_index", stereoFragment.deviceIndex);
        stereoFragmentIntent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_send_mode", stereoFragment.sendMode);

        Bundle intentDataBundle = new Bundle();
        // The list is passed through unchanged as a Serializable extra; a null result is sent as
        // null.
        intentDataBundle.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_list", data);
        stereoFragmentIntent.putExtras(intentDataBundle);

        // A local broadcast only reaches receivers registered in this app's process.
        stereoFragment.localBroadcastManager.sendBroadcast(stereoFragmentIntent);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<HardwarePresetData>> loader) {
        Logger.verbose(stereoFragment.logTag, "onLoaderReset called");
    }
}
