/*
 * Security spinner handler that adapts the password field to the chosen item id. Id 0 hides the
 * password field and its show checkbox, and any other id shows them. Ids 2 and 3 also cap the
 * password at 63 characters.
 */
package com.solrovia.playfi.setup;

import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;

import com.solrovia.playfi.Logger;

class OtherNetworkSecurityItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final SetupOtherNetworkActivity activity;

    OtherNetworkSecurityItemSelectedListener(final SetupOtherNetworkActivity activity) {
        this.activity = activity;
    }

    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        int i = 1;
        // Read from the spinner itself rather than from the position argument; the type string is
        // only logged.
        String securityType = activity.securitySpinner.getSelectedItem().toString();
        long selectedItemId = activity.securitySpinner.getSelectedItemId();
        Logger.verbose("com.solrovia.playfi", "SetupOtherNetworkActivity - Security Spinner - securityType: " + securityType + ", selectedItemId: " + selectedItemId);

        // For example, picking id 0 hides both views; INVISIBLE keeps their layout space, so the
        // form does not shift.
        if (selectedItemId == 0) {
            // No password needed
            activity.passwordInput.setVisibility(View.INVISIBLE);
            activity.showPasswordCheckBox.setVisibility(View.INVISIBLE);
        } else {
            // Password needed
            activity.passwordInput.setVisibility(View.VISIBLE);
            activity.showPasswordCheckBox.setVisibility(View.VISIBLE);

            if ((selectedItemId == 2) || (selectedItemId == 3)) {
                // Password can be up to 63 characters
                InputFilter[] filterArray = new InputFilter[i];
                // setFilters replaces earlier filters; other nonzero ids leave the field's filters
                // as they were, including a 63 cap set by an earlier pick.
                filterArray[0] = new InputFilter.LengthFilter(63);
                activity.passwordInput.setFilters(filterArray);
            }
        }
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
        Logger.debug("com.solrovia.playfi", "SetupOtherNetworkActivity - Nothing selected in Spinner? I guess so...");
    }
}
