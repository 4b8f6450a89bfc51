/*
 * Routes setup navigation broadcasts to SetupActivity. Each recognised intent action calls one
 * activity method that shows the matching screen, and the pop action passes its string extra to
 * popToTag. Actions not listed match no case and are ignored.
 */
package com.solrovia.playfi.setup.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SetupFlowReceiver extends BroadcastReceiver {

    final SetupActivity activity;
    
    SetupFlowReceiver(SetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "com.solrovia.playfi.setup.ui.setup_brand_fragment":
                activity.showSetupBrand();
                break;
            case "com.solrovia.playfi.setup.ui.setup_brand_check_manual_fragment":
                activity.showBrandCheckManual();
                break;
            case "com.solrovia.playfi.setup.ui.setup_brand_select_product_fragment":
                activity.showSelectProduct();
                break;
            case "com.solrovia.playfi.setup.ui.setup_power_on_fragment":
                activity.launchSetupInstructions();
                break;
            case "com.solrovia.playfi.setup.ui.pop_to_specified_tag":
                // The tag is null if the sender left out the extra, and it is passed on to
                // popToTag unchanged either way.
                String results = intent.getStringExtra("com.solrovia.playfi.setup.ui.pop_tag_arg");
                activity.popToTag(results);
        }
    }

}
