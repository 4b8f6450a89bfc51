package com.solrovia.playfi.iheartradio.ui;

import android.view.View;

import com.solrovia.playfi.AppSession;

class LocationPermissionClickListener implements View.OnClickListener {

    final DialogShowListener owner;

    LocationPermissionClickListener(DialogShowListener listener) {
        owner = listener;
    }

    @Override
    public void onClick(View v) {
        // Acts only when permission is granted but location is off. When permission is missing,
        // the click does nothing.
        if (owner.owner.permissionHelper.hasAllPermissions() && !AppSession.getInstance().isLocationEnabled()) {
            // the location permission is present but location is off, navigate the user to device settings
            AppSession.openLocationSettings(owner.owner.getActivity());
        }

    }
}
