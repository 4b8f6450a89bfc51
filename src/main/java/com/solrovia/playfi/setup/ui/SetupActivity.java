package com.solrovia.playfi.setup.ui;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.TransitionUtils.TransitionType;
import com.solrovia.playfi.widget.Toggleable;

/**
 * Activity hosting the setup brand fragments.
 */

public class SetupActivity extends PlayFiAppCompatActivityWithOptions {

    private static final String TAG = "SetupActivity";

    private FragmentManager fragmentManager;

    /**
     * Used to listen/broadcast setup related events
     */
    private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
    /**
     * Registered with the local broadcast manager in onCreate and unregistered in onDestroy. It
     * handles the actions listed in createIntentFilter.
     */
    private BroadcastReceiver setupReceiver;

    /**
     * Start SetupInstructionsActivity.
     */
    /*package*/ final void launchSetupInstructions() {
        TransitionUtils.startActivityWithTransition(this, SetupInstructionsActivity.class,
                TransitionType.SLIDE_RIGHT);
    }

    @Override
    protected boolean isServiceRootActivity() { return true; }

    /**
     * Requests that this activity manager pop fragments from the back stack until it pops a
     * fragment with the same given tag name.
     *
     * @param tagName name of the fragment to pop to
     */
    void popToTag(String tagName) {
        // Nothing is popped when the stack holds one entry or fewer, so the first fragment always
        // stays.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStackImmediate(tagName, 0);
        }
    }

    /**
     * Show the brand check manual fragment.
     */
    /*package*/ final void showBrandCheckManual() {
        addFragment(new SetupBrandCheckManualFragment(), "SetupBrandCheckManualFragment");
    }

    /**
     * Show fragment to help select a product.
     *
     */
    /*package*/ final void showSelectProduct() {
        addFragment(new SetupBrandSelectProductFragment(), "SetupBrandSelectProductFragment");
    }

    /**
     * Show brand_select fragment.
     */
    /*package*/ final void showSetupBrand() {
        addFragment(new SetupBrandFragment(), SetupBrandFragment.TAG_NAME);
    }

    @Override
    public void onBackPressed() {
        // addFragment uses the tag as the back stack name, so the top entry's name also finds its
        // fragment.
        int fragStackCount = fragmentManager.getBackStackEntryCount();

        if (fragStackCount > 1) {
            //Pop the top back stack entry unless it is a Toggleable that is not toggled
            String topTag = fragmentManager.getBackStackEntryAt(fragStackCount - 1).getName();
            Fragment toggleableMaybe = fragmentManager.findFragmentByTag(topTag);

            // Defaults to true, so fragments that are not Toggleable are always popped.
            boolean isToggled = true;
            if (toggleableMaybe instanceof Toggleable) {
                isToggled = ((Toggleable) toggleableMaybe).isToggled();
            }

            // A Toggleable fragment that reports not toggled consumes the back press, and nothing
            // changes.
            if (isToggled) {
                fragmentManager.popBackStackImmediate();
            }

        } else {
            //Return to the home activity and finish after the transition
            TransitionUtils.startActivityWithTransition(this, MainActivity.class, TransitionType.SLIDE_LEFT);
            // With one entry left, back returns to MainActivity instead of popping the last
            // fragment, which would leave the container empty.
            finishAfterTransition();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate() + " + savedInstanceState);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity_no_footer);
        setupToolbar();
        fragmentManager = getSupportFragmentManager();

        //Get reference to local broadcast manager
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);

        //Only need to load in the first fragment if savedInstanceState is null
        if (savedInstanceState == null) {
            // On recreation the fragment manager restores the existing fragments, so adding the
            // brand fragment again would stack a duplicate.
            showSetupBrand();
        }

        //Prepare receiver to listen for user's interaction on different setup fragments
        IntentFilter intentFilter = createIntentFilter();
        setupReceiver = new SetupFlowReceiver(this);
        // Registered for the whole activity lifetime, not just while resumed, and paired with the
        // unregister in onDestroy.
        broadcastManager.registerReceiver(setupReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy()");
        super.onDestroy();
        // Null only if onCreate did not reach the assignment.
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(setupReceiver);
        }
    }

    /**
     * Create the intent filter for the setup actions handled by this activity.
     *
     * @return intentfilter with the setup actions
     */
    private IntentFilter createIntentFilter() {
        // These action strings must match exactly those the fragments broadcast, such as
        // SetupBrandFragment.no and yes.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.setup.ui.setup_brand_fragment");
        intentFilter.addAction("com.solrovia.playfi.setup.ui.setup_brand_check_manual_fragment");
        intentFilter.addAction("com.solrovia.playfi.setup.ui.setup_brand_select_product_fragment");
        intentFilter.addAction("com.solrovia.playfi.setup.ui.setup_power_on_fragment");
        intentFilter.addAction("com.solrovia.playfi.setup.ui.pop_to_specified_tag");
        return intentFilter;
    }

    /**
     * Add fragment to SetupActivity's container
     *
     * @param fragment the fragment you wish to add
     * @param tagName the tag name of the fragment, also used as its back stack name.
     */

    private void addFragment(final Fragment fragment, String tagName) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        TransitionUtils.applyFragmentTransition(fragmentTransaction, TransitionType.SLIDE_RIGHT, TransitionType.SLIDE_LEFT);
        // The same tagName serves as the fragment tag and the back stack name; onBackPressed
        // relies on both matching.
        fragmentTransaction.replace(R.id.fragment_container, fragment, tagName);
        //Add to back stack so user can go back to previous fragment.
        fragmentTransaction.addToBackStack(tagName);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        fragmentTransaction.commit();
    }

}
