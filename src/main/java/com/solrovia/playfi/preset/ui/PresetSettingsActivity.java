/*
 * Hosts the preset settings screens as fragments swapped in one container, starting from a
 * PresetSettingsFragment built from the PresetRecord in the launching intent. Other screens are
 * opened through the package-level show and open methods. Each packs its inputs into an argument
 * bundle and either replaces the container fragment through replaceFragment or shows a dialog. A
 * PresetSettingsReceiver is registered on the local broadcast manager from onCreate to onDestroy
 * and listens for six actions. Back presses walk the fragment back stack and, at its root, return
 * to MainActivity.
 */
package com.solrovia.playfi.preset.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.hardwarepreset.data.HardwarePresetData;
import com.solrovia.playfi.hardwarepreset.data.PresetChangeListener;
import com.solrovia.playfi.hardwarepreset.HardwarePresetFragment;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.widget.SelectableItem;
import com.solrovia.playfi.widget.Toggleable;

import java.util.ArrayList;

public class PresetSettingsActivity extends PlayFiAppCompatActivityWithOptions {

    private static final String CLASS_LOG_TAG = "PresetSettingsActivity";

    private FragmentManager fragmentManager;

    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver receiver;

    /**
     * Package-private flag, set true in onResume and false in onPause.
     */
    boolean isResumed;
    /**
     * Intents waiting for the next onResume, which rebroadcasts each one locally and then empties
     * the list.
     */
    final ArrayList<Intent> pendingIntents = new ArrayList<>();

    @Override
    public void onBackPressed() {
        // Every fragment shown through replaceFragment adds a back stack entry named by its tag,
        // so the root PresetSettingsFragment alone gives a count of 1. Pushing the speakers screen
        // makes it 2, one back press pops to 1, and the next back press leaves the activity.
        int fragments = fragmentManager.getBackStackEntryCount();

        if (fragments > 1) {
            // The top entry's name is the same tag the fragment was added under, which is what
            // lets findFragmentByTag find the visible fragment.
            String fragmentName = fragmentManager.getBackStackEntryAt(fragments - 1).getName();
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentName);

            // A Toggleable fragment blocks the back press while isToggled() is false, and nothing
            // is popped in that case. Any other fragment, or a null lookup, lets the press
            // through.
            boolean handleToggle = !(fragment instanceof Toggleable) || ((Toggleable) fragment).isToggled();

            if (handleToggle) {
                // A SelectableItem fragment that is currently selectable has its custom action bar
                // view turned off before the pop, and the options menu is rebuilt afterwards for
                // the fragment underneath.
                if (fragment instanceof SelectableItem) {
                    if (((SelectableItem) fragment).isSelectable()) {
                        ActionBar actionBar = getSupportActionBar();
                        if (actionBar != null) {
                            actionBar.setDisplayShowCustomEnabled(false);
                        }
                    }
                    fragmentManager.popBackStackImmediate();
                    supportInvalidateOptionsMenu();
                } else {
                    fragmentManager.popBackStackImmediate();
                }
            }
        } else {
            // With one entry or none left, back opens MainActivity with a left slide and finishes
            // this activity after its exit transition.
            TransitionUtils.startActivityWithTransition(this, MainActivity.class, TransitionUtils.TransitionType.SLIDE_LEFT);
            finishAfterTransition();
        }
    }

    @Override
    protected boolean isServiceRootActivity() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(CLASS_LOG_TAG, "onCreate() + " + savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity_no_footer);
        setupToolbar();
        fragmentManager = getSupportFragmentManager();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        Intent previousIntent = getIntent();
        Bundle b = previousIntent.getExtras();

        // On recreation the fragment manager restores the existing back stack, so the root
        // fragment is added only on first creation; adding it again would stack a duplicate. The
        // launching intent must carry extras holding the preset under this key.
        if (savedInstanceState == null) {
            openMainActivity((PresetRecord) b.getSerializable("com.solrovia.playfi.preset.ui.preset_settings_fragment.preset_extra"));
        }

        //Setting up the broadcastReceiver
        IntentFilter filter = new IntentFilter();
        // The receiver is registered for these six actions only; a local broadcast with any other
        // action does not reach it.
        filter.addAction("com.solrovia.playfi.preset.ui.preset_settings_single_speaker_fragment");
        filter.addAction("com.solrovia.playfi.preset.ui.preset_settings_speakers_fragment");
        filter.addAction("com.solrovia.playfi.preset.ui.preset_settings_repeat_mode_dialog_fragment");
        filter.addAction("com.solrovia.playfi.preset.ui.preset_settings_volume_override_dialog_fragment");
        filter.addAction("com.solrovia.playfi.preset.ui.hardware_preset_activity");
        filter.addAction("com.solrovia.playfi.preset.ui.finish_current_fragment");
        receiver = new PresetSettingsReceiver(this);
        localBroadcastManager.registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        Logger.debug(CLASS_LOG_TAG, "onDestroy()");
        super.onDestroy();

        // Unregisters the receiver registered in onCreate so it does not outlive the activity.
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;

        // Each pending intent is sent again through the local broadcast manager, so it reaches the
        // registered receiver once more, this time after isResumed has been set true.
        for (Intent nextIntent : pendingIntents) {
            Logger.debug(CLASS_LOG_TAG, "onResume() - Process pending intent [" + nextIntent + "]");
            localBroadcastManager.sendBroadcast(nextIntent);
        }
        // Clearing after the loop means each queued intent is rebroadcast once; removing entries
        // inside the for-each loop would throw ConcurrentModificationException.
        pendingIntents.clear();
    }

    private void showHardwarePresetFragment(PresetRecord preset, boolean sendMode) {
        Fragment fragment = new HardwarePresetFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_preset", preset);
        bundle.putBoolean("com.solrovia.playfi.preset.ui.intent_extra_send_mode", sendMode);
        fragment.setArguments(bundle);
        replaceFragment(fragment, "preset.ui.HardwarePresetFragment", false);
    }

    /**
     * The argument keys match the ones RepeatModeDialogFragment.onCreate reads.
     * DialogFragment.show adds the dialog without a back stack entry, so onBackPressed does not
     * count it.
     */
    final void showRepeatModeDialog(long identifier, RepeatMode repeatMode, HardwarePresetData hardwarePresetData, PresetChangeListener hardwarePresetDataPresetChangeListener) {
        RepeatModeDialogFragment dialogFragment = new RepeatModeDialogFragment();
        Bundle extras = new Bundle();
        extras.putLong("com.solrovia.playfi.preset.ui.preset_settings_repeat_mode_fragment.identifier_extra", identifier);
        extras.putSerializable("com.solrovia.playfi.preset.ui.preset_settings_repeat_mode_fragment.repeat_mode_extra", repeatMode);
        extras.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data", hardwarePresetData);
        extras.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback", hardwarePresetDataPresetChangeListener);
        dialogFragment.setArguments(extras);
        dialogFragment.show(fragmentManager, "preset.ui.SettingsRepeatModeDialogFragment");
    }

    /**
     * Packs the same three values as the speakers screen, but shows them as a dialog under its own
     * tag instead of replacing the container.
     */
    final void showVolumeOverrideDialog(PresetRecord preset, HardwarePresetData hardwarePresetData, PresetChangeListener hardwarePresetDataListener) {
        VolumeOverrideDialogFragment dialogFragment = new VolumeOverrideDialogFragment();
        Bundle extras = new Bundle();
        extras.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_preset", preset);
        extras.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data", hardwarePresetData);
        extras.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback", hardwarePresetDataListener);
        dialogFragment.setArguments(extras);
        dialogFragment.show(fragmentManager, "preset.ui.SettingsVolumeOverrideDialogFragment");
    }

    /**
     * Replaces the container with the speakers screen and pushes a back stack entry under its tag.
     */
    final void showSpeakersFragment(PresetRecord preset, HardwarePresetData hardwarePresetData, PresetChangeListener hardwarePresetDataListener) {
        Fragment fragment = new SpeakersSettingsFragment();
        Bundle extras = new Bundle();
        extras.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_preset", preset);
        extras.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data", hardwarePresetData);
        extras.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback", hardwarePresetDataListener);
        fragment.setArguments(extras);
        replaceFragment(fragment, "preset.ui.SettingsSpeakersFragment", false);
    }

    final void showSingleSpeakerFragment(PresetRecord preset) {
        Fragment fragment = new SingleSpeakerSettingsFragment();
        Bundle extras = new Bundle();
        extras.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_preset", preset);
        fragment.setArguments(extras);
        replaceFragment(fragment, "preset.ui.SettingsSingleSpeakerFragment", false);
    }

    final void openHardwarePreset(PresetRecord preset, boolean sendMode) {
        showHardwarePresetFragment(preset, sendMode);
    }

    /**
     * Builds the root PresetSettingsFragment, passing the preset on under the same key it arrived
     * with in the intent extras.
     */
    private void openMainActivity(PresetRecord preset) {
        Fragment fragment = new PresetSettingsFragment();
        Bundle extras = new Bundle();
        extras.putSerializable("com.solrovia.playfi.preset.ui.preset_settings_fragment.preset_extra", preset);
        fragment.setArguments(extras);
        replaceFragment(fragment, "preset.ui.PresetSettingsFragment", false);
    }

    /**
     * Replaces whatever is in the container and always records a back stack entry named by tag,
     * which onBackPressed relies on to find the fragment. The addToBackStack flag only decides
     * whether the slide animations are applied; every caller here passes false, so they always
     * are.
     */
    private void replaceFragment(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!addToBackStack) {
            TransitionUtils.applyFragmentTransition(transaction, TransitionUtils.TransitionType.SLIDE_RIGHT, TransitionUtils.TransitionType.SLIDE_LEFT);
        }
        transaction.replace(R.id.fragment_container, fragment, tag);
        transaction.addToBackStack(tag);
        // Zero means no standard transition, leaving only the custom slide animations set above.
        transaction.setTransition(0);
        // commit schedules the transaction asynchronously, so the new fragment is not yet in place
        // when this method returns.
        transaction.commit();
    }
}
