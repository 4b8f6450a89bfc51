/*
 * Saves the info screen's checkbox state under the fragment's hideMessagePreferenceKey on every
 * change; PartnerActivity reads that key to decide whether to skip the info screen.
 */
package com.solrovia.playfi.partner.ui;

import android.widget.CompoundButton;

import com.solrovia.playfi.Logger;

class PartnerCheckedListener implements CompoundButton.OnCheckedChangeListener {
    
    final PartnerInfoFragment fragment;

    PartnerCheckedListener (PartnerInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        Logger.verbose(PartnerInfoFragment.logTag, PartnerInfoFragment.logPrefix + fragment.hideMessagePreferenceKey + " isChecked " + isChecked);
        fragment.settings.setBooleanPreference(fragment.hideMessagePreferenceKey, isChecked);
    }
}
