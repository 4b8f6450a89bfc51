/*
 * Hosts the setup flow, showing one fragment at a time in R.id.fragment_container and switching it
 * when a fragment sends a local broadcast that CapricaBroadcastReceiver maps to a show method
 * here. Every switch goes through showFragment, which pushes a back stack entry named after the
 * fragment's tag; onBackPressed and onWindowFocusChanged use that name to find the top fragment.
 * The receiver lives from onCreate to onDestroy, but intents arriving while paused wait in
 * pendingIntents until onResume. Controller SDK events are handled only between onResume and
 * onPause, and can send the user to the main menu or start watching for a network change.
 */
package com.solrovia.playfi.setup.caprica;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.device.info.SetupFacade;
import com.solrovia.playfi.linein.ui.WindowFocusListener;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.EventListener;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.setup.caprica.view.ConfirmSettingsFragment;
import com.solrovia.playfi.setup.caprica.view.ConnectingFragment;
import com.solrovia.playfi.setup.caprica.view.CustomNameFragment;
import com.solrovia.playfi.setup.caprica.view.DevicesNotFoundFragment;
import com.solrovia.playfi.setup.caprica.view.OtherNetworkConfirmFragment;
import com.solrovia.playfi.setup.caprica.view.OtherNetworkNameFragment;
import com.solrovia.playfi.setup.caprica.view.OtherNetworkPasswordFragment;
import com.solrovia.playfi.setup.caprica.view.OtherNetworkSecurityFragment;
import com.solrovia.playfi.setup.caprica.view.RenameChooseFragment;
import com.solrovia.playfi.setup.caprica.view.SearchingFragment;
import com.solrovia.playfi.setup.caprica.view.SelectNetworkFragment;
import com.solrovia.playfi.setup.caprica.view.SelectedNetworkPasswordFragment;
import com.solrovia.playfi.setup.caprica.view.UnableToConnectFragment;
import com.solrovia.playfi.setup.networkchange.NetworkChangeViewModel;
import com.solrovia.playfi.widget.Toggleable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

/**
 * Controlling activity for the Caprica setup flow.
 *
 * </p>
 * The activity navigates between the fragments of the setup flow in
 * response to local broadcasts sent by them.
 */
public class CapricaSetupActivity extends PlayFiAppCompatActivityWithOptions implements EventListener {

    private static final String TAG = "CapricaSetupActivity";

    /**
     * Argument key for the tag of the fragment to return to, passed to the rename fragment.
     */
    public static final String RETURN_FRAGMENT_TAG_INTENT_EXTRA = "com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra";

    /**
     * Kept so that onDestroy unregisters the same instance that onCreate registered.
     */
    private BroadcastReceiver mBroadcastReceiver;
    private FragmentManager fragmentManager;
    /**
     * Package-visible, like the fields below, so the receiver and the network observer can use it.
     * It is set in onCreate, so neither of them may run before that.
     */
    LocalBroadcastManager localBroadcastManager;
    SetupFacade deviceManager;
    /**
     * True between onResume and onPause; while it is false, the receiver queues intents instead of
     * handling them.
     */
    boolean resumed;
    /**
     * Intents the receiver got while paused, in arrival order; onResume sends them again and then
     * clears the list.
     */
    ArrayList<Intent> pendingIntents = new ArrayList<>();
    /**
     * Set by CapricaNetworkObserver so that its search broadcast and finish run at most once for
     * this activity instance.
     */
    boolean broadcastSent = false;

    @SuppressWarnings("SameParameterValue")
    private void showRenameFragment(final DeviceGroup deviceGroup, final String returnFragmentTag) {
        Fragment fragment = new RenameChooseFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("DeviceToSetup", deviceGroup);
        bundle.putString(RETURN_FRAGMENT_TAG_INTENT_EXTRA, returnFragmentTag);
        fragment.setArguments(bundle);

        showFragment(fragment, "SetupRenameFragment");
    }

    /**
     * The group may be null and is stored under the same "DeviceToSetup" key that the rename
     * fragment uses.
     */
    void showSetupCustomNameFragment(DeviceGroup discoveredDevices) {
        Fragment fragment = new CustomNameFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("DeviceToSetup", discoveredDevices);
        fragment.setArguments(bundle);

        showFragment(fragment, "SetupCustomNameFragment");
    }

    /**
     * A null group means the broadcast carried no device, so a short toast is shown and the
     * current screen stays in place.
     */
    void handleRenameDevice(DeviceGroup discoveredGroup) {
        if (discoveredGroup != null) {
            showRenameFragment(discoveredGroup, null);
        } else {
            Toast.makeText(getApplicationContext(), R.string.No_PlayFi_Devices, Toast.LENGTH_SHORT).show();
        }
    }

    private void showFragment(Fragment fragment, String fragmentTag) {
        // Each call replaces the container's fragment using slide animations and records the
        // change on the back stack, so a back press returns to the previous screen.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        TransitionUtils.applyFragmentTransition(fragmentTransaction, TransitionUtils.TransitionType.SLIDE_RIGHT, TransitionUtils.TransitionType.SLIDE_LEFT);

        fragmentTransaction.replace(R.id.fragment_container, fragment, fragmentTag);
        // The back stack entry's name is the fragment tag. onBackPressed and onWindowFocusChanged
        // look up the top fragment by this name, so the two must stay equal.
        fragmentTransaction.addToBackStack(fragmentTag);
        fragmentTransaction.setTransition(0);
        fragmentTransaction.commit();
    }

    final void showOtherNetworkConfirmFragment() {
        // Reuses a fragment the manager already knows under this tag, for example one still held
        // by the back stack, and creates one only when none is found. The other show methods below
        // follow the same pattern.
        Fragment otherNetworkConfirmFragment = fragmentManager.findFragmentByTag("OtherNetworkConfirmFragment");

        if (otherNetworkConfirmFragment == null) {
            otherNetworkConfirmFragment = new OtherNetworkConfirmFragment();
        }
        showFragment(otherNetworkConfirmFragment, "OtherNetworkConfirmFragment");
    }

    /**
     * args comes straight from the broadcast's extras. Only a reused fragment receives it, through
     * restoreState, while a new fragment starts without arguments.
     */
    void showOtherNetworkNameFragment(Bundle args) {
        Fragment otherNetworkNameFragment = fragmentManager.findFragmentByTag("OtherNetworkNameFragment");
        if (otherNetworkNameFragment == null) {
            otherNetworkNameFragment = new OtherNetworkNameFragment();
        } else {
            ((OtherNetworkNameFragment) otherNetworkNameFragment).restoreState(args);
        }
        showFragment(otherNetworkNameFragment, "OtherNetworkNameFragment");
    }

    /**
     * As with the name screen, a reused fragment reads the network type from args and a new one
     * gets none.
     */
    void showOtherNetworkSecurityFragment(Bundle args) {
        Fragment otherNetworkSecurityFragment = fragmentManager.findFragmentByTag("OtherNetworkSecurityFragment");
        if (otherNetworkSecurityFragment == null) {
            otherNetworkSecurityFragment = new OtherNetworkSecurityFragment();
        } else {
            ((OtherNetworkSecurityFragment) otherNetworkSecurityFragment).readNetworkTypeExtra(args);
        }
        showFragment(otherNetworkSecurityFragment, "OtherNetworkSecurityFragment");
    }

    final void showOtherNetworkPasswordFragment() {
        Fragment otherNetworkPasswordFragment = fragmentManager.findFragmentByTag("OtherNetworkPasswordFragment");

        if (otherNetworkPasswordFragment == null) {
            otherNetworkPasswordFragment = new OtherNetworkPasswordFragment();
        }
        showFragment(otherNetworkPasswordFragment, "OtherNetworkPasswordFragment");
    }

    final void showSearchingFragment() {
        Fragment searchingFragment = fragmentManager.findFragmentByTag("SearchingFragment");

        if (searchingFragment == null) {
            searchingFragment = new SearchingFragment();
        }
        showFragment(searchingFragment, "SearchingFragment");
    }

    final void showSelectNetworkFragment() {
        Fragment selectNetworkFragment = fragmentManager.findFragmentByTag("SelectNetworkFragment");

        if (selectNetworkFragment == null) {
            selectNetworkFragment = new SelectNetworkFragment();
        }
        showFragment(selectNetworkFragment, "SelectNetworkFragment");
    }

    final void showSelectedNetworkPasswordFragment() {
        Fragment selectedNetworkPasswordFragment = fragmentManager.findFragmentByTag("SelectedNetworkPasswordFragment");

        if (selectedNetworkPasswordFragment == null) {
            selectedNetworkPasswordFragment = new SelectedNetworkPasswordFragment();
        }

        showFragment(selectedNetworkPasswordFragment, "SelectedNetworkPasswordFragment");
    }

    final void showUnableToConnectFragment() {
        Fragment unableToConnectFragment = fragmentManager.findFragmentByTag("UnableToConnectFragment");

        if (unableToConnectFragment == null) {
            unableToConnectFragment = new UnableToConnectFragment();
        }

        showFragment(unableToConnectFragment, "UnableToConnectFragment");
    }

    final void showConfirmSettingsFragment() {
        Fragment confirmSettingsFragment = fragmentManager.findFragmentByTag("ConfirmSettingsFragment");

        if (confirmSettingsFragment == null) {
            confirmSettingsFragment = new ConfirmSettingsFragment();
        }

        showFragment(confirmSettingsFragment, "ConfirmSettingsFragment");
    }

    final void showConnectingFragment() {
        Fragment connectingFragment = fragmentManager.findFragmentByTag("ConnectingFragment");

        if (connectingFragment == null) {
            connectingFragment = new ConnectingFragment();
        }

        showFragment(connectingFragment, "ConnectingFragment");
    }

    final void showDevicesNotFoundFragment() {
        Fragment devicesNotFoundFragment = fragmentManager.findFragmentByTag("DevicesNotFoundFragment");

        if (devicesNotFoundFragment == null) {
            devicesNotFoundFragment = new DevicesNotFoundFragment();
        }

        showFragment(devicesNotFoundFragment, "DevicesNotFoundFragment");
    }

    /**
     * resetToMainMenu is passed to the main activity under "com.solrovia.playfi.ResetToMainMenu",
     * and that activity opens with a zoom-out transition. The debug line is written only while
     * this activity is not finishing.
     */
    private void returnToMainMenu(boolean resetToMainMenu) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("com.solrovia.playfi.ResetToMainMenu", resetToMainMenu);
        openMainActivityWithExtras(TransitionUtils.TransitionType.ZOOM_OUT, bundle);
        if (!isFinishing()) {
            Logger.debug(TAG, "goToMainMenu()");
        }
    }

    @Override
    protected boolean isServiceRootActivity() {
        return true;
    }

    @Override
    public void onBackPressed() {
        /*
         * The fragment on top of the back stack may keep the back stack
         * from being popped; some fragments end the setup flow instead.
         */
        int numberFragments = fragmentManager.getBackStackEntryCount();

        // With an empty back stack a back press does nothing here, so it never closes the activity
        // from this path.
        if (numberFragments >= 1) {
            String entryName = fragmentManager.getBackStackEntryAt(numberFragments - 1).getName();
            Fragment previousFragment = fragmentManager.findFragmentByTag(entryName);
            // Defaults to popping. A Toggleable fragment decides through isToggled instead, so if
            // it returns false that fragment stays on screen.
            boolean pop = true;

            if (previousFragment instanceof Toggleable) {
                pop = ((Toggleable) previousFragment).isToggled();
            }

            // These three screens end the flow, so the activity finishes. The back stack is still
            // popped when pop is true.
            if ((previousFragment instanceof DevicesNotFoundFragment) || previousFragment instanceof UnableToConnectFragment || previousFragment instanceof RenameChooseFragment) {
                finishAfterTransition();
            }

            if (pop) {
                fragmentManager.popBackStackImmediate();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate() + " + savedInstanceState);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.caprica_setup_activity);
        setupToolbar();

        fragmentManager = getSupportFragmentManager();
        deviceManager = SetupFacade.getInstance();

        // On recreation the fragment manager restores the back stack itself, so the first screen
        // is added only on a fresh start.
        if (savedInstanceState == null) {
            showSelectNetworkFragment();
        }

        // These actions must match the ones CapricaBroadcastReceiver tests for, because an action
        // missing from the filter never reaches it.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.solrovia.playfi.setup.caprica.view.other_network_password_fragment");
        mFilter.addAction("com.solrovia.playfi.setup.caprica.view.select_network_password_fragment");
        mFilter.addAction("com.solrovia.playfi.setup.caprica.view.other_network_name_fragment");
        mFilter.addAction("com.solrovia.playfi.setup.caprica.view.other_network_security_fragment");
        mFilter.addAction("com.solrovia.playfi.setup.caprica.view.other_network_confirm_fragment");
        mFilter.addAction("com.solrovia.playfi.setup.caprica.view.confirm_settings_fragment");
        mFilter.addAction("com.solrovia.playfi.setup.caprica.view.unable_to_connect_fragment");
        mFilter.addAction("com.solrovia.playfi.setup.caprica.view.devices_not_found_fragment");
        mFilter.addAction("com.solrovia.playfi.setup.caprica.view.searching_fragment");
        mFilter.addAction("com.solrovia.playfi.setup.caprica.view.connecting_fragment");
        mFilter.addAction("com.solrovia.playfi.setup.caprica.rename_fragment");
        mFilter.addAction("unregister.network.update.callback");
        mFilter.addAction("com.solrovia.playfi.setup.caprica.view.setup_custom_name_fragment");
        mBroadcastReceiver = new CapricaBroadcastReceiver(this);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Registered for the activity's whole life rather than per resume, which lets broadcasts
        // that arrive while paused be queued instead of lost.
        localBroadcastManager.registerReceiver(mBroadcastReceiver, mFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. removeEventListener may already have
        // run, because the receiver calls it for "unregister.network.update.callback".
        localBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        controllerSdk.removeEventListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared right away so that broadcasts arriving during the pause go into pendingIntents.
        resumed = false;
        controllerSdk.removeEventListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must be true before the replay, or the receiver would queue the re-sent intents again.
        // LocalBroadcastManager delivers them later on the main thread, after the list has been
        // cleared.
        resumed = true;
        for (Intent intent : pendingIntents) {
            localBroadcastManager.sendBroadcast(intent);
        }
        pendingIntents.clear();
        controllerSdk.addEventListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Passes focus changes only to the top fragment, which it finds through the back stack
        // name that showFragment sets to the tag.
        int numberFragments = fragmentManager.getBackStackEntryCount();

        if (numberFragments >= 1) {
            String entryName = fragmentManager.getBackStackEntryAt(numberFragments - 1).getName();
            Fragment previousFragment = fragmentManager.findFragmentByTag(entryName);

            if (previousFragment instanceof WindowFocusListener) {
                ((WindowFocusListener) previousFragment).onWindowFocusChanged(hasFocus);
            }
        }
    }

    @Override
    public void onEvent(ControllerEvent event, String message, ZoneId zoneId) {
        Logger.debug(TAG, "StateChanged In CapricaSetupActivity Value : " + event.name());
        switch(event) {
            case FOUND_DEVICES:
                // If devices are found while the facade reports the network as not ready, the user
                // goes to the main menu with the reset flag set to true.
                if (!deviceManager.isSolroviaNetworkReady()) {
                    returnToMainMenu(true);
                }
                break;
            case NETWORK_HAS_CHANGED:
                // ViewModelProviders.of(this) returns the activity-scoped instance, which stays
                // the same across configuration changes. Each NETWORK_HAS_CHANGED event adds
                // another CapricaNetworkObserver bound to this activity's lifecycle. That observer
                // gets values only while the activity is started and is removed when it is
                // destroyed.
                NetworkChangeViewModel networkChangeViewModel = ViewModelProviders.of(this).get(NetworkChangeViewModel.class);
                networkChangeViewModel.stopMonitoring();
                networkChangeViewModel.getChanged().observe(this, new CapricaNetworkObserver(this));
                break;
        }
    }
}
