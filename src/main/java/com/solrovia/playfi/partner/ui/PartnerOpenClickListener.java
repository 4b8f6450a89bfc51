/*
 * Handles the info screen's open button: logs the partner name, then delegates to
 * PartnerInfoFragment.openPartnerApp, which launches the partner app and finishes the host
 * activity.
 */
package com.solrovia.playfi.partner.ui;

import android.view.View;

import com.solrovia.playfi.Logger;

class PartnerOpenClickListener implements View.OnClickListener {
    
    final PartnerInfoFragment fragment;

    PartnerOpenClickListener (PartnerInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Logger.verbose(PartnerInfoFragment.logTag, PartnerInfoFragment.logPrefix + "onClick for Open " + fragment.partnerName);
        
        fragment.openPartnerApp();
    }

}
