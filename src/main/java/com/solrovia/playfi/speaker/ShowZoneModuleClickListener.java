/*
 * On a dialog button press, finds the fragment tagged ModuleFragment and focuses the module whose
 * id ModuleRegistry.describeZone builds from the zone.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

import com.solrovia.playfi.sdk.controller.ZoneId;

class ShowZoneModuleClickListener implements DialogInterface.OnClickListener {

    final ModularAppCompatActivity activity;
    final ZoneId zone;

    ShowZoneModuleClickListener(ModularAppCompatActivity activity, ZoneId zone) {
        this.activity = activity;
        this.zone = zone;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // If no fragment carries this tag, the press does nothing.
        ModuleFragment moduleFragment = (ModuleFragment)this.activity.getSupportFragmentManager().findFragmentByTag("ModuleFragment");
        if (null != moduleFragment) {
            moduleFragment.onFocusModule(ModuleRegistry.describeZone(this.zone));
        }
    }
}
