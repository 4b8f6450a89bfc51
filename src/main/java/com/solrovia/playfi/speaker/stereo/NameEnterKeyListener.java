/*
 * Handles Enter in the stereo name field of a StereoNameFragment. On key-down Enter it trims the
 * text, rejects a blank name or a load already in progress, and marks a load as started. It then
 * starts a rename when the fragment holds a device to rename. Otherwise it creates a pair when
 * both channel devices are set.
 */
package com.solrovia.playfi.speaker.stereo;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;

class NameEnterKeyListener implements View.OnKeyListener {

    final StereoNameFragment fragment;

    NameEnterKeyListener(StereoNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
                && i == KeyEvent.KEYCODE_ENTER) {

            // The name is trimmed first, so "  Den  " becomes "Den", and leading or trailing
            // spaces never reach the loaders.
            String name = fragment.nameEdit.getText().toString().trim();
            Logger.debug("StereoNameFragment - ", "onKey - name: " + name + ", mbLoaderInitialized: " + fragment.loaderInitialized);

            // A name of only spaces trims to "" and is rejected. So is any name while a load is
            // already running. Both cases consume the key and show the same toast.
            if (!org.apache.commons.lang3.StringUtils.isNotBlank(name)
                    || fragment.loaderInitialized) {
                Toast.makeText(fragment.getActivity(), R.string.Enter_Name, Toast.LENGTH_SHORT).show();
                return true;
            }

            // The flag is set before the flow starts, so a second Enter press in quick succession
            // is rejected.
            fragment.loaderInitialized = true;

            // Rename takes precedence, so a non-null renameDevice means Enter renames even if both
            // channel devices are also set.
            if (fragment.renameDevice != null) {
                fragment.newName = name;
                fragment.startRenameFlow(name, fragment.renameDevice);
            } else if (fragment.leftDevice != null
                    && fragment.rightDevice != null) {
                fragment.newName = name;
                fragment.createStereoPair(name, fragment.leftDevice, fragment.rightDevice);
            }
            return true;
        }
        // Key-up events and any other keys return false, so the EditText still processes them
        // normally.
        return false;
    }
}
