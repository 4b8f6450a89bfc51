/*
 * Handles Enter on the group name field. It trims the typed name and rejects blank names and names
 * already used by a Spotify group. It then either renames the existing group through the fragment
 * or broadcasts a request to open device selection for the new name. Every Enter key-down is
 * consumed, and any other key or action returns false so the field handles it normally.
 */
package com.solrovia.playfi.spotify.ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.ServiceAccount;

import java.io.Serializable;

class GroupNameKeyListener implements View.OnKeyListener {

    final SpotifyGroupNameFragment fragment;

    GroupNameKeyListener(final SpotifyGroupNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {

            final String mName = fragment.nameEdit.getText().toString().trim();
            Logger.debug(SpotifyGroupNameFragment.TAG, SpotifyGroupNameFragment.LOG_PREFIX + "onKey - name: " + mName);
            if (org.apache.commons.lang3.StringUtils.isNotBlank(mName)) {
                boolean nameInUse = false;
                // contentEquals makes the match exact and case-sensitive: with an existing group
                // named "Den", typing " Den " is rejected after trimming, but "den" passes.
                for (ServiceAccount group : fragment.controller.queryMedia(ServiceAccount.ServiceType.SPOTIFY)) {
                    if (group.getName().contentEquals(mName)) {
                        nameInUse = true;
                        break;
                    }
                }

                if (nameInUse) {
                    Toast.makeText(fragment.activity.getApplicationContext(), R.string.Name_Already_Exists, Toast.LENGTH_SHORT).show();
                    return true;
                }

                // onAttach sets renaming only when the arguments carry a group, so groupToRename
                // is set on this branch.
                if (fragment.renaming) {
                    fragment.startRename(fragment.groupToRename, mName);
                } else {
                    final Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.spotify.spotify_group_select_device_fragment");
                    intent.putExtra("com.solrovia.playfi.spotify.spotify_group_name_string_arg", mName);
                    intent.putExtra("com.solrovia.playfi.spotify.spotify_group_edit_serializable_arg", (Serializable) null);
                    fragment.broadcastManager.sendBroadcast(intent);
                }
                return true;
            } else {
                Toast.makeText(fragment.activity, R.string.Enter_Name, Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }
}
