/*
 * Runs the hardware preset load for one device group on behalf of HardwarePresetFragment. Creating
 * the loader shows the fragment's please-wait dialog. When the load finishes, the dialog is
 * dismissed, the fragment's loaderInitialized flag is cleared and loader 3010 is destroyed. A
 * local broadcast then carries the device, preset, send mode, return tag and loaded list under the
 * select-fragment action.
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

/**
 * Implements LoaderManager.LoaderCallbacks<ArrayList<HardwarePresetData>> interface.
 */
class HardwarePresetLoaderCallbacks implements LoaderManager.LoaderCallbacks<ArrayList<HardwarePresetData>> {

    /*
     * Properties.
     */
    final HardwarePresetFragment fragment;
    /**
     * The same device builds the loader and is sent as the device extra, so the list and the
     * broadcast always refer to one group.
     */
    final DeviceGroup playFiDevice;

    /**
     * Constructor.
     *
     * @param fragment the fragment that started the loader.
     * @param device the device whose hardware presets are loaded.
     */
    HardwarePresetLoaderCallbacks(final HardwarePresetFragment fragment, final DeviceGroup device) {
        this.fragment = fragment;
        playFiDevice = device;
    }

    /**
     * When creating the Loader, return one that reads Hardware Preset Data.
     */
    @Override
    public Loader<ArrayList<HardwarePresetData>> onCreateLoader(int id, Bundle args) {
        Logger.verbose(fragment.logTag, "onCreateLoader called - playFiDevice: " + playFiDevice.getGroupLabel());
        // showPleaseWait reuses an existing dialog, so a dialog already restored from saved state
        // is not duplicated.
        fragment.showPleaseWait();
        return new HardwarePresetInfoLoader(fragment.getActivity(), playFiDevice, -1);
    }

    /**
     * When the load is finished, launch the hardware preset select fragment with the loaded data.
     */
    @Override
    public void onLoadFinished(Loader<ArrayList<HardwarePresetData>> loader, ArrayList<HardwarePresetData> data) {
        Logger.verbose(fragment.logTag, "onLoadFinished called - " + data);
        fragment.dismissPleaseWait();
        // saveResults stores this flag and restoreResults restarts the loader when it is true, so
        // clearing it here keeps a finished load from rerunning after recreation.
        fragment.loaderInitialized = false;
        // Without destroying id 3010, the next initLoader call in startLoader would reuse this
        // finished loader instead of loading for the newly clicked device.
        fragment.getLoaderManager().destroyLoader(3010);

        // Launch Hardware Preset Select Fragment.
        Intent presetSelectIntent = new Intent();
        presetSelectIntent.setAction("com.solrovia.playfi.preset.ui.hardware_preset_select_fragment");
        presetSelectIntent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_playfi_device", playFiDevice);
        presetSelectIntent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_preset", fragment.preset);
        presetSelectIntent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_return_fragment_tag", "preset.ui.HardwarePresetFragment");
        presetSelectIntent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_send_mode", fragment.sendMode);

        Bundle bundle = new Bundle();
        // The list goes in as a Serializable extra, which ArrayList satisfies.
        bundle.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_list", data);
        presetSelectIntent.putExtras(bundle);

        fragment.localBroadcastManager.sendBroadcast(presetSelectIntent);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<HardwarePresetData>> loader) {
        // Nothing is held here to release, so a reset only logs.
        Logger.verbose(fragment.logTag, "onLoaderReset called");
    }
}
