/*
 * Handles the Done button of PlayFiGroupSelectDeviceFragment. It checks the group count and the
 * number of checked devices, then either warns the user or starts the fragment's loader.
 */
package com.solrovia.playfi.speaker.group.fragment;

import android.view.View;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup2;

import java.util.List;

class DoneClickListener implements View.OnClickListener {

    final PlayFiGroupSelectDeviceFragment fragment;

    DoneClickListener(PlayFiGroupSelectDeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        List<DeviceGroup2> groupList = fragment.mManager.getGroups();
        Logger.verbose(fragment.logTag, "done button clicked with device count: " + fragment.mNumberOfCheckedDevices + ", groupList: "
                + (groupList != null ? groupList.size() : null) + ", mGroupToEdit: " + fragment.mGroupToEdit);
        // The 20-group cap applies only when creating a group, with no group being edited, and
        // only if a list was returned. Editing a group while 25 groups exist skips it.
        if (fragment.mGroupToEdit == null && groupList != null && groupList.size() >= 20) {
            fragment.showMaximumGroupsDialog();
        } else if (fragment.mNumberOfCheckedDevices <= 0) {
            // Zero or fewer checked devices only shows a toast.
            Toast.makeText(fragment.getActivity().getApplicationContext(), R.string.Select_Speakers, Toast.LENGTH_SHORT).show();
        } else if (fragment.mNumberOfCheckedDevices == 1) {
            // Exactly one checked device shows a warning dialog instead of starting the loader,
            // and two or more go straight to initLoader.
            fragment.showGroupWarningDialog();
        } else {
            fragment.initLoader();
        }
    }

}
