/*
 * Handles the rename dialog's confirm button by renaming the given station through the stations
 * context menu manager from PandoraManager.
 */
package com.solrovia.playfi.pandora.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.widget.AppCompatEditText;

import com.solrovia.playfi.pandora2.Station2;

/**
 * Performs the necessary steps when the confirmation button is clicked.
 */
class RenameStationClickListener implements DialogInterface.OnClickListener {
    final PandoraAlertDialogFragment fragment;
    final AppCompatEditText stationNameInput;
    final Station2 station;
    final Context context;

    RenameStationClickListener(PandoraAlertDialogFragment fragment, AppCompatEditText stationNameInput, Station2 station, Context context) {
        this.fragment = fragment;
        this.stationNameInput = stationNameInput;
        this.station = station;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Renames and dismisses only when the input is non-empty and differs from the current
        // name. For example, entering Jazz for a station already named Jazz renames nothing and
        // leaves the dialog to its default handling.
        if ((!TextUtils.isEmpty(stationNameInput.getText())) && (!station.getName().equals(stationNameInput.getText().toString()))) {

            PandoraManager manager = PandoraManager.getInstance();
            manager.getCache(context).renameStation(station, stationNameInput.getText().toString());

            dialog.dismiss();
        }
    }
}
