/*
 * Runs a timed setup screen that connects a selected device group's rear channel and then plays a
 * setup track to confirm it. onCreate starts a PairingTask that requests the rear channel source
 * and polls pairing once a second. Meanwhile timeoutRunnable advances currentState along
 * nextStates on the stateDelays timer. Controller events, device-list updates and playback
 * callbacks go through handleStateChange, handleRearChannelState and completeSetup, which change
 * currentState. applyStateUi draws each state's texts, icon animation and 0–900 progress
 * animation; while the fragment is not resumed, that drawing and some dialogs wait in
 * pendingActions until onResume. Subclasses supply resources, required device names, the speaker
 * list and the selected device.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.ChannelConfig;
import com.solrovia.playfi.sdk.controller.ChannelKind;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.DeviceListListener;
import com.solrovia.playfi.sdk.controller.EventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.SpeakerSetupConfig;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaErrorCode;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlaybackMetadataListener;
import com.solrovia.playfi.sdk.player.PlaybackStateListener;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.surroundsound.SpeakerType;
import com.solrovia.playfi.surroundsound.SurroundSettings;
import com.solrovia.playfi.surroundsound.SurroundSettings.SetupDialog;
import com.solrovia.playfi.widget.ActionBarFragment;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.Toggleable;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class RearChannelSetupFragment2 extends ActionBarFragment implements EventListener, DeviceListListener, PlaybackMetadataListener, PlaybackStateListener, Toggleable {
    /**
     * Computed while the object is being constructed, before any subclass field initializers run,
     * so a subclass's getLogTag must not depend on its own instance fields.
     */
    final String logTag = getLogTag();

    private PlayFiController deviceController;
    private PlayerManager playbackManager;
    private LocalBroadcastManager navigator;
    /**
     * Holds at most one running task: startPairing cancels the previous one first, and
     * cancelPairingTask sets this back to null.
     */
    private PairingTask pairingTask;

    private ObjectAnimator progressAnimator;
    private ActionBar actionBar;
    /**
     * Bound to the main looper; only timeoutRunnable is posted here, while the icon runnables are
     * posted on setupImage instead.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A themed wrapper created in onCreateView, used for toasts, drawables and theme lookups; it
     * stays null until the view is first created.
     */
    Context context;
    /**
     * Work that needs a resumed fragment (navigation, dialogs) is queued here while paused, then
     * run once and cleared in onResume.
     */
    private List<Runnable> pendingActions = new ArrayList<>();

    /**
     * Slot 0 holds the plain rear icon, set in onCreateView; slot 1 holds a tinted copy that
     * FrameAnimationRunnable creates on first use; the two form each pulse transition.
     */
    Drawable[] iconDrawables = new Drawable[2];
    List<SpeakerType> speakers;

    // Active dialog
    private AlertDialog dialog;
    /**
     * Saved in onSaveInstanceState with the dialog's showing flag, so onViewStateRestored can show
     * the same dialog again.
     */
    private SetupDialog dialogType;

    // Setup progress view
    ImageView setupImage;
    private TextView setupText;
    private TextView setupBottomText;
    private View progressBarContainer;
    private ProgressBar progressBar;
    Button doneButton;
    private View buttonCheckContainer;
    private View doneCheckMark;
    /**
     * Resolved in onCreateView from the theme attribute pulse_color and used to tint the pulsing
     * icon.
     */
    int pulseColor;

    // Progress saving
    private int savedProgress;
    /**
     * Remaining length of the progress animation in milliseconds; it starts at 60000 and is
     * reduced by the saved play time when the animator is rebuilt after a restore.
     */
    private long pendingDuration;
    /**
     * Play time of the running progress animator at save time, or -1 when nothing was running;
     * onResume consumes it once and then resets it to -1.
     */
    private long savedPlayTime;

    /**
     * True from the first pairing request until clearCallbacks; while it is set, back presses are
     * refused with a toast.
     */
    private boolean setupInProgress;
    /**
     * Set when a TAKEN_OVER_MCU event arrives during a progress state; consumed on entering
     * SETUP_FAIL_REAR_RESET_STATE, which shows the source-switch warning once.
     */
    private boolean sourceSwitchPending;

    /**
     * Also the key used in stateDelays and nextStates; StateTransitionRunnable and the event
     * handlers write it, and applyStateUi reads it.
     */
    SetupState currentState = SetupState.SETUP_INITIAL_0_90_PROGRESS_STATE;

    /**
     * Filled on entering SETUP_FAIL_REAR_RESET_STATE with one pulse TransitionDrawable per
     * speaker, which TransitionToggleRunnable then flips back and forth.
     */
    Map<SpeakerType, Drawable> speakerDrawables = new HashMap<>();
    
    /**
     * Requests pairing with the device and checks once a second until it is paired or the attempts run out.
     */
    private class PairingTask extends PriorityTask<Void, Void, Void> {
        /**
         * onPreExecute sets attempts to this value when the request fails, so the polling loop in
         * doInBackground never runs.
         */
        private final int maxAttempts;
        private final ChannelKind source;
        private DeviceGroup device;
        private int attempts = 0;

        /**
         * The attempts argument is the polling limit: 25 for the rear channel gives about 25
         * one-second checks, and 6 for PLAY_FI about 6.
         */
        PairingTask(DeviceGroup device, ChannelKind source, int attempts) {
            this.device = device;
            this.source = source;
            this.maxAttempts = attempts;
        }

        @Override
        protected void onPreExecute() {
            setupInProgress = true;
            Logger.verbose(logTag, "Pair request for Source [" + source + "], Device [" + device.getGroupLabel() + "]");
            try {
                // REAR_CHANNEL switches the device's source, and PLAY_FI plays that source on
                // ZONE_3. Any other kind throws UnsupportedOperationException, which the
                // GroupException catch below does not handle.
                switch (source) {
                    case REAR_CHANNEL:
                        deviceController.setDeviceSource(device, ChannelKind.REAR_CHANNEL);
                        break;
                    case PLAY_FI:
                        deviceController.playSourceOnZone(device, ZoneId.ZONE_3, ChannelKind.PLAY_FI);
                        break;
                    default:
                        throw new UnsupportedOperationException("Source [" + source + "not supported");
                }
            } catch (DeviceGroup.GroupException e) {
                Logger.error(logTag, "Pair request failed [" + e + "]");
                attempts = maxAttempts;
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Each pass sleeps before it checks, so a limit of 25 means at most 25 checks spread
            // over about 25 seconds. The empty catch means an interrupted sleep still goes on to
            // the pairing check.
            while ( ! isCancelled() && attempts < maxAttempts) {
                try {
                    Logger.debug(logTag, "PairingCounterTask - Source [" + source + "] Counter [" + attempts + "]");
                    Thread.sleep(1000L);
                } catch (InterruptedException e) { }

                final boolean paired;
                switch (source) {
                    case REAR_CHANNEL:
                        paired = deviceController.isZonePaired(ZoneId.REAR_CHANNEL_ZONE);
                        break;
                    case PLAY_FI:
                        paired = deviceController.isZonePaired(ZoneId.ZONE_3);
                        break;
                    default:
                        paired = false;
                }
                // Success cancels the task, and the isCancelled check then ends the loop. The
                // attempt counter is still incremented after this.
                if (paired) {
                    Logger.debug(logTag, "Paired to device [" + device + "] Source [" + source + "] Cancel PairingCounterTask");
                    this.cancel(true);
                }

                ++attempts;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Resets the counter and drops the task reference. A rear-channel failure shows a
            // toast, unpairs the rear zone, returns to the speaker list and stops the timers. A
            // PLAY_FI failure still finishes setup, because that pairing is only started after the
            // rear connect has succeeded.
            Logger.debug(logTag, "Pairing failed [" + this + "]");
            attempts = 0;
            cancelPairingTask();

            switch (source) {
                case REAR_CHANNEL:
                    Toast.makeText(context, R.string.Pairing_Failed, Toast.LENGTH_SHORT).show();
                    unpairZoneSilently(ZoneId.REAR_CHANNEL_ZONE);
                    popToSpeakerList();
                    clearCallbacks();
                    break;
                case PLAY_FI:
                    Logger.debug(logTag, "Pair to Play failed, move to final state");
                    completeSetup();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Called from onCreate, before any view exists. It begins rear-channel pairing with 25
     * attempts and arms the state timer; the initial state's 60 seconds becomes a 60000 ms delay.
     */
    final void startSetup() {
        currentState = SetupState.SETUP_INITIAL_0_90_PROGRESS_STATE;

        startPairing(getSelectedDevice(), ChannelKind.REAR_CHANNEL, 25);

        final int delay = stateDelays.get(currentState);
        handler.postDelayed(timeoutRunnable, delay * 1000);
    }

    /**
     * Safe to call repeatedly; after the first call the null reference makes later calls do
     * nothing.
     */
    private void cancelPairingTask() {
       if (pairingTask != null) {
           pairingTask.cancel(true);
           pairingTask = null;
       }
    }

    /**
     * Triggered by the ZONE_3 STATE_PAIRED event. It pauses the zone first, then registers both
     * listeners so that end of track or a playback error reaches completeSetup, then plays the
     * local setup file from AppSession. Any check result other than NO_ERROR finishes setup at
     * once.
     */
    private void startPlayback() {
        playbackManager.pause(ZoneId.ZONE_3);
        playbackManager.addMetadataListener(this, ZoneId.ZONE_3);
        playbackManager.addStatusListener(this, ZoneId.ZONE_3);

        final String title = getString(R.string.Surround_Setup);
        SongMetadata song = new SongMetadata(title, null, "", null, "", null, null, 1L, title, AppSession.getInstance().getRearChannelSetupPath());
        FileCheckError check = playbackManager.playLocalMedia(song, ZoneId.ZONE_3);

        if (check != FileCheckError.NO_ERROR) {
            Logger.error(logTag, "Playback failed due to [" + check + "]");
            completeSetup();
        }
    }

    /**
     * Moves to the final state. The UI is drawn now if the fragment is resumed, and otherwise by
     * onResume from currentState. It then detaches the playback listeners, unpairs ZONE_3 and
     * stops the timers. Several callbacks lead here: end of track, a playback error, a lost zone
     * and a PLAY_FI pairing failure.
     */
    private void completeSetup() {
        currentState = SetupState.SETUP_COMPLETE_STATE;
        if (isResumed()) {
            applyStateUi(currentState, -1, false);
        }

        playbackManager.removeMetadataListener(this, ZoneId.ZONE_3);
        playbackManager.removeStatusListener(this, ZoneId.ZONE_3);
        unpairZoneSilently(ZoneId.ZONE_3);

        clearCallbacks();
    }

    /**
     * Re-enables back navigation and stops the icon pulse and the state timer; the reset toggle
     * runnable is removed elsewhere, in onPause and in applyStateUi.
     */
    private void clearCallbacks() {
        setupInProgress = false;
        setupImage.removeCallbacks(progressRunnable);
        handler.removeCallbacks(timeoutRunnable);
    }

    /**
     * Collects the group ids of the devices now on the PLAY_FI source. If every required name is
     * among them, it reports the rear channel as restored, which moves setup to
     * SETUP_FAIL_ABORT_RETRY_STATE. The return value tells onEnterState that the state has already
     * changed.
     */
    private boolean tryRestoreRearChannel() {
        final List<String> sids = new ArrayList<>();
        for (DeviceGroup device : deviceController.getDevicesForSource(ChannelKind.PLAY_FI)) {
            sids.add(device.getGroupId());
        }

        boolean allFound = allRequiredDevicesFound(sids);
        if (allFound) {
            handleRearChannelState(ControllerEvent.STATE_REAR_CHANNEL_CONNECT_REAR_RESTORED);
        }

        return allFound;
    }
    /**
     * Unpairs the rear zone and stops the timers. It returns to the list now if the fragment is
     * resumed; otherwise it queues a ListLaunchRunnable for onResume.
     */
    private void leaveSetup() {
        unpairZoneSilently(ZoneId.REAR_CHANNEL_ZONE);

        clearCallbacks();
        if (isResumed()) {
            popToSpeakerList();
        } else {
            pendingActions.add(new ListLaunchRunnable(this));
        }
    }

    /**
     * Sends a local broadcast whose extra names SurroundSoundListFragment as the back-stack tag to
     * pop to.
     */
    final void popToSpeakerList() {
        Intent i = new Intent();
        i.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        i.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "SurroundSoundListFragment");
        navigator.sendBroadcast(i);
    }

    /**
     * Clearing the animator makes the next applyStateUi build a new one from 0 over the full 60000
     * ms instead of continuing the old one.
     */
    final void resetProgress() {
        progressAnimator = null;
        progressBar.setProgress(0);
        savedProgress = 0;
        savedPlayTime = -1;
        pendingDuration = 60000L;
    }

    @Override
    public void onDestroy() {
        Logger.debug(logTag, "onDestroy [" + this + "]");
        super.onDestroy();

        // Stops the state timer and the pairing task, then detaches this fragment from the
        // controller and from both ZONE_3 player listeners.
        handler.removeCallbacks(timeoutRunnable);
        cancelPairingTask();
        deviceController.removeSubscriber(this);
        deviceController.isFeatureEnabled(this);

        playbackManager.removeStatusListener(this, ZoneId.ZONE_3);
        playbackManager.removeMetadataListener(this, ZoneId.ZONE_3);
    }


    @Override
    public void onDestroyView() {
        Logger.debug(logTag, "onDestroyView [" + this + "]");

        // A running progress animator is cancelled and the dialog is dismissed before the view
        // hierarchy goes away; both references are cleared.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
            progressAnimator = null;
        }

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(logTag, "onPause [" + this + "]");

        // Both icon runnables re-post themselves, so they are removed here; onResume posts them
        // again through applyStateUi.
        setupImage.removeCallbacks(progressRunnable);
        setupImage.removeCallbacks(resetRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(logTag, "onResume [" + this + "]");

        // Deferred actions run before the state is drawn, so a queued navigation or dialog happens
        // first.
        for (Runnable r : pendingActions) {
            r.run();
        }
        pendingActions.clear();

        // Passing true makes the later progress states post progressRunnable again, because
        // onPause removed it. The saved play time is used once and then cleared.
        applyStateUi(currentState, savedPlayTime, true);
        savedPlayTime = -1;
    }

    /**
     * Handles back navigation and returns true only when it popped to the speaker list. During
     * pairing it only shows a toast. In the abort-retry state it asks for confirmation through the
     * leave-setup dialog.
     */
    @Override
    public final boolean isToggled() {
        Logger.debug(logTag, "onBackPressed [" + this + "]");
        boolean backHandled = false;

        if (setupInProgress) {
            Toast.makeText(context, R.string.Setup_In_Progress, Toast.LENGTH_SHORT).show();
        } else if (currentState == SetupState.SETUP_FAIL_ABORT_RETRY_STATE) {
            showDialog(SetupDialog.LEAVE_SETUP_DIALOG);
        } else {
            popToSpeakerList();
            backHandled = true;
        }
        return backHandled;
    }

    /**
     * Only the first config whose group id matches the selected device is checked. The labelled
     * break stops the scan after it whether or not it succeeds. A success records the full rear
     * connection through handleRearChannelState and returns true.
     */
    private boolean checkPairedDevices(final List<SpeakerSetupConfig> configList) {
        manual:
        for (SpeakerSetupConfig config : configList) {
            // Ensure same configuration surround group
            final boolean matchingGroup = config.getGroupId().equals(getSelectedDevice().getGroupId());
            if ( ! matchingGroup) {
                continue;
            }
            final List<String> sids = new ArrayList<>();
            for (ChannelConfig channel : config.getFirstStereoId()) {
                sids.add(channel.getFullName());
            }
            if (allRequiredDevicesFound(sids)) {
                deviceController.isFeatureEnabled(this);
                handleRearChannelState(ControllerEvent.STATE_REAR_CHANNEL_CONNECT_SUCCEED);
                return true;
            }
            break manual;
        }

        return false;
    }

    /**
     * Counts the required names present in the list and succeeds only when that count is above
     * zero and equals the number of required names. For example, required [A, B] against [A] gives
     * 1 of 2, so the result is false. An empty required list never matches.
     */
    private boolean allRequiredDevicesFound(List<String> devices) {
        final List<String> savedRearNames = getRequiredDeviceNames();
        int names = 0;

        for (String name : savedRearNames) {
            names += devices.contains(name) ? 1 : 0;
        }
        return ((names > 0) && (names == savedRearNames.size()));
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Logger.debug(logTag, "onCreate [" + this + "]");

        super.onCreate(savedInstanceState);

        // Subclass arguments are restored first, because startSetup calls getSelectedDevice.
        restoreArguments(savedInstanceState);

        setHasOptionsMenu(true);

        playbackManager = PlayerManager.getInstance();
        deviceController = PlayFiController.getInstance();
        // Subscribing before startSetup lets pairing events reach onEvent from the first request.
        deviceController.setSubscriber(this);

        speakers = getSpeakerList();

        startSetup();
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.debug(logTag, "onAttach [" + this + "]");

        // Obtained on attach, before onCreate, so popToSpeakerList has a broadcast manager from
        // then on.
        navigator = LocalBroadcastManager.getInstance(activity);

        super.onAttach(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Logger.debug(logTag, "onSaveInstanceState [" + this + "]");

        // Saves the running animator's play time (or -1), the bar's current progress and the
        // duration the animator was given. Together these let the animation continue from where it
        // stopped.
        final boolean playing = (progressAnimator != null && progressAnimator.isRunning());
        final long saved = playing ? progressAnimator.getCurrentPlayTime() : -1;

        outState.putLong("RearChannelSetupProgressPlayAnimationKey", saved);
        outState.putInt("RearChannelSetupProgressBarKey", progressBar.getProgress());
        outState.putLong("RearChannelSetupPendingDurationAnimationKey", pendingDuration);

        if (dialog != null) {
            outState.putBoolean("ActiveDialog", dialog.isShowing());
            outState.putSerializable("DialogType", dialogType);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Logger.debug(logTag, "onViewStateRestored [" + this + "]");

        // The dialog is shown again only if it was showing at save time; a saved false flag leaves
        // it closed.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("ActiveDialog", false)) {
                dialogType = (SetupDialog) savedInstanceState.getSerializable("DialogType");
                showDialog(dialogType);
            }
        }
    }

    @Override
    final public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(logTag, "onCreateView [" + this + "]");
        // Restored values feed the animator that applyStateUi rebuilds. For example, saving at
        // 20000 ms of 60000 with progress 300 gives a new animator running from 300 to 900 over
        // 60000 − 20000 = 40000 ms.
        if (savedInstanceState != null) {
            savedPlayTime = savedInstanceState.getLong("RearChannelSetupProgressPlayAnimationKey");
            savedProgress = savedInstanceState.getInt("RearChannelSetupProgressBarKey");
            pendingDuration = savedInstanceState.getLong("RearChannelSetupPendingDurationAnimationKey");
        } else {
            savedPlayTime = -1;
            savedProgress = 0;
            pendingDuration = 60000L;
        }

        // Inflation and every later drawable or theme lookup go through this wrapper, so they use
        // Theme_RearChannel.
        context = new ContextThemeWrapper(inflater.getContext(), R.style.Theme_RearChannel);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View v = inflater.inflate(R.layout.rearchannel_surround_setup_progress_layout, container, false);
        setupImage = ((ImageView) v.findViewById(R.id.setup_image));
        setupText = ((TextView) v.findViewById(R.id.setup_text));
        setupBottomText = ((TextView) v.findViewById(R.id.setup_bottom_text));
        progressBarContainer = v.findViewById(R.id.progress_bar_container);
        progressBar = ((ProgressBar) v.findViewById(R.id.setup_progress_bar));
        doneButton = ((Button) v.findViewById(R.id.done_button));
        buttonCheckContainer = v.findViewById(R.id.button_check_container);
        doneCheckMark = v.findViewById(R.id.done_check_mark);

        TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.pulse_color, tv, true);
        // The theme attribute resolves to a resource id, and that id is then read as a color.
        pulseColor = getResources().getColor(tv.resourceId);

        iconDrawables[0] = ContextCompat.getDrawable(context, getRearIconResId());

        // Set title
        final FragmentActivity parent = getActivity();
        if (parent instanceof AppCompatActivity) {
            actionBar = ((AppCompatActivity) parent).getSupportActionBar();
        }
        // The screen needs an AppCompat ActionBar and fails fast without one. A text color other
        // than -1 recolors the current title with a span across its whole length.
        if (actionBar == null) {
            throw new UnsupportedOperationException("Fragment not supported without ActionBar");
        } else if (getActionBarTextColor() != -1) {
            SpannableString s = new SpannableString(actionBar.getTitle());
            s.setSpan(new ForegroundColorSpan(getResources().getColor(getActionBarTextColor())), 0, s.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            actionBar.setTitle(s);
        }
        if (hasActionBarSeparator()) {
            actionBar.setBackgroundDrawable(createActionBarBackground());
        }

        // Done button
        doneButton.setOnClickListener(new SetupButtonClickListener(this));

        return v;
    }

    private void unpairZoneSilently(ZoneId zone) {
       unpairZone(zone, true);
    }

    /**
     * Mutes the zone and stops any pairing poll. Only when the flag is true and no paired zones
     * remain does it also pause the device search. The rear-connect success path passes false, so
     * the search check is skipped there.
     */
    private void unpairZone(ZoneId zone, boolean clearCallbacks) {
        deviceController.muteZone(zone);
        cancelPairingTask();
        if (clearCallbacks && deviceController.getNumberOfPairedZones() == 0) {
            Logger.debug(logTag, "Unpair request for [" + zone + "] startSearchingForPlayFiDevices");
            deviceController.pauseSearch();
        }
    }

    @Override
    public void onDevicesUpdated(List<SpeakerSetupConfig> configList) {
        checkPairedDevices(configList);
    }

    @Override
    public void onDevicesAdded(List<SpeakerSetupConfig> configList) { }

    @Override
    public void onDevicesRemoved(List<SpeakerSetupConfig> configList) { }

    @Override
    public void onDevicesChanged(List<SpeakerSetupConfig> configList) { }

    @Override
    public void onMetadataChanged(ZoneId zoneId, MediaSourceType mediaSource, PlayerEvent state) {
        switch (zoneId) {
            case ZONE_3:
                Logger.debug(logTag, "onSystemStateChanged [" + state + "]");
                switch(state) {
                    case END_OF_TRACK:
                        Logger.debug(logTag, "Playback finished");
                        completeSetup();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStateChanged(ZoneId zoneId, MediaSourceType mediaSource, MediaErrorCode error) {
        switch (zoneId) {
            case ZONE_3:
                Logger.error(logTag, "Playback failed due to [" + error + "]");
                completeSetup();
                break;
            default:
                break;
        }
    }

    @Override
    public void onEvent(ControllerEvent event, String ip, ZoneId zoneId) {
        switch (zoneId) {
            case ZONE_3:
                switch (event) {
                    case COMMUNICATION_LOST:
                    case STATE_UNPAIRED:
                    case TAKEN_OVER_MCU:
                    case TAKEN_OVER:
                    case POWER_OFF:
                        Logger.debug(logTag, "Zone3 - Connection lost [" + event + "]");
                        completeSetup();
                        break;
                    case STATE_PAIRED:
                        Logger.debug(logTag, "Zone3 - Pair Successful, Start Audio Playback");
                        startPlayback();
                        break;
                    default:
                        // Ignore
                        break;
                }
                break;
            case REAR_CHANNEL_ZONE:
                switch (event) {
                    case POWER_OFF:
                        Logger.debug(logTag, "Device Powered Off");
                        Toast.makeText(context, R.string.Speaker_Powered_Off, Toast.LENGTH_SHORT).show();
                        leaveSetup();
                        break;
                    case STATE_PAIRED:
                        Logger.debug(logTag, "Device Paired");
                        cancelPairingTask();
                        // Pairing has been confirmed by event, so the polling task is cancelled
                        // before the subclass continues with the controller.
                        onControllerReady(deviceController);
                        break;
                    case COMMUNICATION_LOST:
                    case STATE_UNPAIRED:
                        handleStateChange(event);
                        break;
                    case STATE_REAR_CHANNEL_CONNECT_SUCCEED:
                    case STATE_REAR_CHANNEL_CONNECT_FAILED:
                    case STATE_REAR_CHANNEL_CONNECT_REAR_RESTORED:
                        Logger.debug(logTag, "RCN Connect Status [" + event + "]");
                        handleRearChannelState(event);
                        break;
                    case TAKEN_OVER:
                        final DeviceGroup device = getSelectedDevice();

                        Logger.debug(logTag, "Device Taken Over, Master while being setup can't be taken over");
                        // A takeover of the rear channel during setup is treated as unrecoverable,
                        // so it is recorded and setup is left.
                        Logger.recordException2(new IllegalStateException("Master while being setup can't be taken over, Caprica Version [" + device.getLowestRankedName() + "] Redist Status [" + device.getConcatenatedTokens() + "]"));
                        leaveSetup();
                        break;
                    case TAKEN_OVER_MCU:
                        Logger.recordException2(new Throwable("Source switch during setup"));
                        handleStateChange(event);
                        break;
                    default:
                        // Ignore
                        break;
                }
                break;
            default:
                switch (event) {
                    case NETWORK_HAS_CHANGED:
                    case FOUND_DEVICES:
                        if ( ! deviceController.isZonePaired(ZoneId.REAR_CHANNEL_ZONE)) {
                            if (currentState == SetupState.SETUP_FAIL_REAR_RESET_STATE) {
                                tryRestoreRearChannel();
                            }
                        }
                        break;
                }
                break;
        }
    }

    /**
     * A matching paired configuration ends here with success. Otherwise, in the failure states an
     * MCU takeover shows the source-switch warning once, then a restore is attempted. In the
     * progress states the takeover is only noted for later and the controller gets a broadcast
     * listener.
     */
    private void handleStateChange(ControllerEvent event) {
        Logger.debug(logTag, "State change to [" + event + "] during [" + currentState + "] ");

        final List<SpeakerSetupConfig> configList = deviceController.getSpeakerSetupConfigs();
        if (checkPairedDevices(configList)) {
            // Done
            return;
        }

        final boolean takeOver = (event == ControllerEvent.TAKEN_OVER_MCU);
        switch (currentState) {
            case SETUP_TROUBLESHOOT_STATE:
            case SETUP_FAIL_ABORT_RETRY_STATE:
            case SETUP_FAIL_REAR_RESET_STATE:
                if ( ! sourceWarningShown) {
                    if (takeOver) {
                        if (isResumed()) {
                            showDialog(SetupDialog.SOURCE_SWITCH_WARNING_DIALOG);
                        } else {
                            pendingActions.add(new SourceSwitchWarningRunnable(this));
                        }
                    }
                }
                tryRestoreRearChannel();
                break;
            case SETUP_INITIAL_0_90_PROGRESS_STATE:
            case SETUP_INITIAL_90_PROGRESS_STATE:
            case SETUP_CONGESTED_STATE:
            case SETUP_RETRY_STATE_0_90_STATE:
                if (takeOver) {
                    // Flag transient source switch for later
                    sourceSwitchPending = true;
                }
                deviceController.addBroadcastListener(this);
                break;
            default:
                break;
        }
    }

    /**
     * The timed order of these states is set by nextStates, not by the order they are declared in.
     */
    enum SetupState {
        SETUP_INITIAL_0_90_PROGRESS_STATE,
        SETUP_INITIAL_90_PROGRESS_STATE,
        SETUP_CONGESTED_STATE,
        SETUP_RETRY_STATE_0_90_STATE,
        SETUP_FAIL_REAR_RESET_STATE,
        SETUP_TROUBLESHOOT_STATE,
        SETUP_COMPLETE_STATE,
        SETUP_FAIL_ABORT_RETRY_STATE,
    }

    /**
     * A connect success stops the timer and unpairs the rear zone without pausing the search. It
     * then finishes setup directly if hasAnyHaDevice is true; otherwise it pairs for PLAY_FI with
     * 6 attempts. A restore ends in the abort-retry state with the rear zone unpaired and the
     * timers stopped.
     */
    private void handleRearChannelState(ControllerEvent event) {
        boolean connectionLost = false;
        switch (event) {
            case STATE_REAR_CHANNEL_CONNECT_SUCCEED:
                Logger.debug(logTag, "RCN Connect Successful");
                handler.removeCallbacks(timeoutRunnable);
                Logger.debug(logTag, "Unpair from rear channel zone");
                unpairZone(ZoneId.REAR_CHANNEL_ZONE, false);
                Logger.debug(logTag, "Attempt to pair & play setup done");
                if (getSelectedDevice().hasAnyHaDevice()) {
                    completeSetup();
                } else {
                    startPairing(getSelectedDevice(), ChannelKind.PLAY_FI, 6);
                }
                break;
            case STATE_REAR_CHANNEL_CONNECT_FAILED:
                Logger.debug(logTag, "RCN Connect Failed in State [" + currentState + "]");
                // A failure counts only during the retry state. Removing the callback and then
                // posting it runs the timer step at once, moving to SETUP_FAIL_REAR_RESET_STATE
                // instead of waiting the remaining part of 60 seconds.
                if (currentState == SetupState.SETUP_RETRY_STATE_0_90_STATE) {
                    handler.removeCallbacks(timeoutRunnable);
                    handler.post(timeoutRunnable);
                }
                break;
            case STATE_REAR_CHANNEL_CONNECT_REAR_RESTORED:
                Logger.debug(logTag, "RCN Connect Restored in State [" + currentState + "]");
                handler.removeCallbacks(timeoutRunnable);
                currentState = SetupState.SETUP_FAIL_ABORT_RETRY_STATE;
                if (isResumed()) {
                    applyStateUi(currentState, -1, false);
                }
                connectionLost = true;
                break;
        }

        if (connectionLost) {
            unpairZoneSilently(ZoneId.REAR_CHANNEL_ZONE);
            clearCallbacks();
        }
    }

    /**
     * Any earlier task is cancelled first, so only one source is ever polled at a time.
     */
    private void startPairing(DeviceGroup device, ChannelKind source, int attempts) {
        cancelPairingTask();
        pairingTask = new PairingTask(device, source, attempts);
        pairingTask.execute();
    }

    /**
     * Delays in seconds before timeoutRunnable advances each state; -1 means no timer. The full
     * timed chain takes 60 + 15 + 15 + 60 + 60 = 210 seconds before reaching troubleshooting.
     */
    static final Map<SetupState, Integer> stateDelays = new HashMap<>();

    static {
        stateDelays.put(SetupState.SETUP_INITIAL_0_90_PROGRESS_STATE, 60);
        stateDelays.put(SetupState.SETUP_INITIAL_90_PROGRESS_STATE, 15);
        stateDelays.put(SetupState.SETUP_CONGESTED_STATE, 15);
        stateDelays.put(SetupState.SETUP_RETRY_STATE_0_90_STATE, 60);
        stateDelays.put(SetupState.SETUP_FAIL_REAR_RESET_STATE, 60);
        stateDelays.put(SetupState.SETUP_COMPLETE_STATE, -1);
        stateDelays.put(SetupState.SETUP_FAIL_ABORT_RETRY_STATE, -1);
        stateDelays.put(SetupState.SETUP_TROUBLESHOOT_STATE, -1);
    }


    /**
     * States without an entry here (complete, abort-retry, troubleshoot) end the chain, because
     * StateTransitionRunnable stops when the lookup returns null.
     */
    static final Map<SetupState, SetupState> nextStates = new HashMap<>();

    static {
        nextStates.put(SetupState.SETUP_INITIAL_0_90_PROGRESS_STATE, SetupState.SETUP_INITIAL_90_PROGRESS_STATE);
        nextStates.put(SetupState.SETUP_INITIAL_90_PROGRESS_STATE, SetupState.SETUP_CONGESTED_STATE);
        nextStates.put(SetupState.SETUP_CONGESTED_STATE, SetupState.SETUP_RETRY_STATE_0_90_STATE);
        nextStates.put(SetupState.SETUP_RETRY_STATE_0_90_STATE, SetupState.SETUP_FAIL_REAR_RESET_STATE);
        nextStates.put(SetupState.SETUP_FAIL_REAR_RESET_STATE, SetupState.SETUP_TROUBLESHOOT_STATE);
    }

    /**
     * Pulses the rear speaker icon while setup is in progress.
     */
    private class FrameAnimationRunnable implements Runnable {
        @Override
        public void run() {
            // The tinted copy is built only once, and mutate keeps the tint off the shared base
            // icon. Every 2000 ms a new transition fades from the plain icon to the tinted one
            // over 1000 ms.
            if (iconDrawables[1] == null) {
                Drawable pulse = DrawableCompat.wrap(loadBitmapDrawable(getRearIconResId()).mutate());
                DrawableCompat.setTint(pulse, pulseColor);
                iconDrawables[1] = pulse;
            }
            TransitionDrawable transition = new TransitionDrawable(iconDrawables);
            setupImage.setImageDrawable(transition);
            transition.startTransition(1000);

            setupImage.postDelayed(this, 2000);
        }
    }

    /**
     * Toggles the speaker highlights while the rear speakers reset.
     */
    private class TransitionToggleRunnable implements Runnable {
        @Override
        public void run() {
            // The tag holds a Boolean that applyStateUi sets to false before posting this
            // runnable. Each second it flips, running every speaker's transition forward and then
            // backward over 1000 ms.
            final boolean transitioned = (boolean) setupImage.getTag();
            final boolean stateSwap = !transitioned;
            for (Drawable drawable : speakerDrawables.values()) {
                if (stateSwap) {
                    ((TransitionDrawable) drawable).startTransition(1000);
                } else {
                    ((TransitionDrawable) drawable).reverseTransition(1000);
                }
            }
            setupImage.setTag(stateSwap);

            setupImage.postDelayed(this, 1000);
        }
    }

    /**
     * Moves setup to its next state once the current state has timed out.
     */
    private class StateTransitionRunnable implements Runnable {
        @Override
        public void run() {
            // No next state means the chain has ended, so nothing is redrawn or rescheduled.
            final SetupState next = nextStates.get(currentState);
            if (next == null) {
                return;
            }
            currentState = next;

            // A successful restore has already switched to the abort-retry state, drawn it and
            // removed this timer. Returning here keeps the reset state from being drawn over it or
            // rescheduled.
            if (onEnterState(currentState)) {
                // Rear speakers are back, the state has already moved on
                return;
            }
            if (isResumed()) {
                applyStateUi(currentState, -1, false);
            }

            // Re-arms itself with the new state's delay; a value of -1 stops the chain.
            final int delay = stateDelays.get(currentState);
            if (delay > 0) {
                handler.postDelayed(this, delay * 1000);
            }
        }
    }

    /**
     * Runs entry steps for a timed state and returns true only when a rear restore already moved
     * setup on. The retry state ends the old animator and resets progress so a new 60-second run
     * starts. The reset state tries a restore and shows a pending source-switch warning once. The
     * abort-retry and troubleshoot states unpair the rear zone and stop the timers.
     */
    boolean onEnterState(SetupState next) {
        boolean startNext = false;

        // Handle state entry action
        switch (next) {
            case SETUP_RETRY_STATE_0_90_STATE:
                if (progressAnimator != null) {
                    progressAnimator.end();
                }
                resetProgress();
                break;
            case SETUP_FAIL_REAR_RESET_STATE:
                deviceController.isFeatureEnabled(this);
                if ( ! deviceController.isZonePaired(ZoneId.REAR_CHANNEL_ZONE)) {
                    startNext = tryRestoreRearChannel();
                    if (sourceSwitchPending && ! sourceWarningShown) {
                        if (isResumed()) {
                            showDialog(SetupDialog.SOURCE_SWITCH_WARNING_DIALOG);
                        } else {
                            pendingActions.add(new SourceSwitchWarningRetryRunnable(this));
                        }
                        sourceSwitchPending = false;
                    }
                }
                break;
            case SETUP_FAIL_ABORT_RETRY_STATE:
            case SETUP_TROUBLESHOOT_STATE:
                unpairZoneSilently(ZoneId.REAR_CHANNEL_ZONE);
                clearCallbacks();
                break;
        }

        return startNext;
    }

    /**
     * A soft reference lets the system reclaim the cached bitmap under memory pressure, in which
     * case the next decode starts without a reuse target.
     */
    private SoftReference<Bitmap> cachedBitmap = new SoftReference<>(null);

    BitmapDrawable loadBitmapDrawable(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inBitmap = cachedBitmap.get(); // or null
        options.inMutable = true; // might wanna reuse again on some later stage

        Bitmap withSharedMemory;

        try {
            // BitmapFactory throws IllegalArgumentException when the cached bitmap cannot be
            // reused for this image, so the catch decodes again into new memory.
            withSharedMemory = BitmapFactory.decodeResource(getResources(), resId, options);
        } catch (IllegalArgumentException e)  {
            options.inBitmap = null;
            options.inMutable = true; // might wanna reuse again on some later stage
            withSharedMemory = BitmapFactory.decodeResource(getResources(), resId, options);
        }

        cachedBitmap = new SoftReference<>(withSharedMemory); // replace with new bitmap

        return new BitmapDrawable(withSharedMemory);
    }

    /**
     * Collects per-state settings, with -1 meaning not set, and then applies them. A button text
     * switches the layout from progress to result. A bottom text replaces the progress bar, which
     * happens only for the reset state. The runnable r is posted on setupImage after delay ms.
     */
    void applyStateUi(SetupState next, long savedPlayTime, boolean initialAnimation) {
        int heading = -1;
        int text = -1;
        int bottomText = -1;
        int buttonText = -1;
        int resId = -1;
        Runnable r = null;
        int delay = 0;
        boolean progressComplete = false;
        boolean animate = false;
        boolean showCheck = false;
        boolean setIndeterminate = false;

        switch (next) {
            case SETUP_FAIL_REAR_RESET_STATE:
                // Remove sticky progress runnable
                setupImage.removeCallbacks(progressRunnable);
                r = resetRunnable;
                for (SpeakerType speaker : speakers) {
                    final int speakerResId = getSpeakerResId(speaker);
                    // -1 from the subclass means there is no image for that speaker, and the reset
                    // animation cannot be built without one.
                    if (speakerResId == -1) {
                        throw new IllegalStateException("Speaker Resource Needed for [" + speaker + "]");
                    }
                    final TransitionDrawable drawable = SurroundSettings.createPulseTransition(context, speakerResId);
                    speakerDrawables.put(speaker, drawable);
                }
                // The base icon goes in layer 0 and each speaker's pulse goes above it, in the
                // map's iteration order.
                Drawable[] drawables = new Drawable[speakers.size() + 1];
                drawables[0] = ContextCompat.getDrawable(context, getRearIconResId());
                int index = 1;
                for (Drawable d : speakerDrawables.values()) {
                    drawables[index++ ] = d;
                }
                setupImage.setTag(false);
                setupImage.setImageDrawable(new LayerDrawable(drawables));
                heading = R.string.Resetting_Rear_Speakers_Ellipsis;
                bottomText = R.string.Once_The_Rear_Speakers_Reconnect_To_Your_WiFi_Network_We_Can_Try;
                text = R.string.Setup_Failed_This_Time;

                delay = 1000;
                break;
            case SETUP_INITIAL_0_90_PROGRESS_STATE:
                r = progressRunnable;
                heading = R.string.Setting_Up;
                setIndeterminate = true;
                animate = true;
                text = R.string.Please_Wait_While_We_Setup_Your_Surround_Sound;
                break;
            case SETUP_INITIAL_90_PROGRESS_STATE:
                // The pulse runnable re-posts itself, so it is posted again only when onResume
                // redraws; posting it on every timed step would queue a second copy.
                if (initialAnimation) {
                    r = progressRunnable;
                }
                heading = R.string.Setting_Up;
                setIndeterminate = true;
                text = R.string.Please_Wait_While_We_Setup_Your_Surround_Sound;
                break;
            case SETUP_CONGESTED_STATE:
                if (initialAnimation) {
                    r = progressRunnable;
                }
                heading = R.string.Setting_Up;
                text = R.string.Setup_Is_Taking_Longer_Than_Expected;
                break;
            case SETUP_RETRY_STATE_0_90_STATE:
                if (initialAnimation) {
                    r = progressRunnable;
                }
                heading = R.string.Setting_Up;
                setIndeterminate = true;
                animate = true;
                text = R.string.We_Are_Trying_Something_Else_Please_Wait;
                break;
            case SETUP_TROUBLESHOOT_STATE:
                // Remove sticky reset runnable
                setupImage.removeCallbacks(resetRunnable);
                resId = getRearIconResId();
                text = getTroubleshootTextResId();
                buttonText = R.string.Troubleshooting;
                heading = R.string.Surround_Setup;
                progressComplete = true;
                break;
            case SETUP_FAIL_ABORT_RETRY_STATE:
                // Remove sticky reset runnable
                setupImage.removeCallbacks(resetRunnable);
                resId = getRearIconResId();
                text = getFailTextResId();
                buttonText = R.string.Try_Again;
                heading = R.string.Surround_Setup;
                progressComplete = true;
                break;
            case SETUP_COMPLETE_STATE:
                // Remove sticky progress runnable
                setupImage.removeCallbacks(progressRunnable);
                resId = getCompleteImageResId();
                text = R.string.You_Can_Now_Listen_To_Your_Surround_Speakers;
                buttonText = R.string.Done;
                heading = R.string.Setup_Complete;
                progressComplete = true;
                showCheck = true;
                break;
        }

        // Set icon
        if (resId != -1) {
            setupImage.setImageResource(resId);
        }

        // Run additional stuff
        if (r != null) {
            setupImage.postDelayed(r, delay);
        }

        // Set status
        setupText.setText(text);

        // Set title & back arrow
        actionBar.setTitle(heading);
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable drawable;
        // Result states show a back arrow combined with the surround icon, while progress states
        // show the icon alone; both are tinted with the menu icon color.
        final boolean whiteArrow = progressComplete;
        if (whiteArrow) {
            drawable = AppSession.combineImages(getResources(), AppSession.getThemeResourceId(context, R.attr.ic_arrow_back_small), R.drawable.modular_icon_surround_sound);
        } else {
            drawable = ContextCompat.getDrawable(context, R.drawable.modular_icon_surround_sound);
        }
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawable, getResources().getColor(R.color.modular_menu_icon_color));
        actionBar.setHomeAsUpIndicator(drawable);

        // Set progress
        if (buttonText == -1) {
            // Setup in progress
            progressBarContainer.setVisibility(View.VISIBLE);
            buttonCheckContainer.setVisibility(View.GONE);
            if (bottomText == -1) {
                progressBar.setVisibility(setIndeterminate ? View.VISIBLE : View.GONE);
                setupBottomText.setVisibility(View.GONE);
                if (animate) {
                    // The animator is created only once per run, from savedProgress to 900. On
                    // resume the existing animator is already started, so it is not restarted.
                    if (progressAnimator == null) {
                        progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", savedProgress, 900);
                        if (savedPlayTime != -1) {
                            pendingDuration -= savedPlayTime;
                        }
                        progressAnimator.setDuration(pendingDuration);
                        progressAnimator.setInterpolator(new LinearInterpolator());
                    }
                    if ( ! progressAnimator.isStarted()) {
                        progressAnimator.start();
                    }
                }
            } else {
                setupBottomText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                setupBottomText.setText(bottomText);
            }
        } else {
            // Setup success or fail
            buttonCheckContainer.setVisibility(View.VISIBLE);
            progressBarContainer.setVisibility(View.GONE);
            doneButton.setText(buttonText);
            doneCheckMark.setVisibility(showCheck ? View.VISIBLE : View.GONE);
            // end() moves the bar to its final value of 900 at once rather than leaving it
            // partway.
            if (progressAnimator != null && progressAnimator.isRunning()) {
                // End progress animation
                progressAnimator.end();
            }
        }
    }

    /**
     * Set when the source-switch warning is shown; nothing in this class clears it, so the warning
     * appears at most once per fragment instance.
     */
    private boolean sourceWarningShown;

    /**
     * A -1 button id leaves that button out. Any dialog already held is dismissed first, so only
     * one is tracked and restored.
     */
    private void buildAndShowDialog(SetupDialog type, int titleId, CharSequence text, int button1, DialogInterface.OnClickListener listener1, int button2, DialogInterface.OnClickListener listener2) {
        final FragmentActivity activity = getActivity();

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titleId);
        builder.setMessage(text);
        builder.setCancelable(true);
        builder.setOnKeyListener(new SearchKeyListener2(this));

        if (button1 != -1) {
            builder.setPositiveButton(button1, listener1);
        }

        if (button2 != -1) {
            builder.setNegativeButton(button2, listener2);
        }

        if (dialog != null) {
            // Dismiss orphaned dialog
            dialog.dismiss();
        }
        dialogType = type;
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Both dialog types use the same message. The leave dialog offers Yes and No, while the
     * source-switch warning offers only OK. Any other type leaves titleId at -1, so nothing is
     * shown.
     */
    protected final void showDialog(final SetupDialog type) {
        int titleId = -1;
        int button1 = -1;
        int button2 = -1;
        DialogInterface.OnClickListener listener1 = null;
        String text = null;
        switch (type) {
            case LEAVE_SETUP_DIALOG:
                text = getString(R.string.Leaving_This_Page_Will_Delete_Any_Speaker_Selection);
                titleId = R.string.Leave_Setup;
                listener1 = new WarningOkClickListener(this);
                button1 = R.string.Yes;
                button2 = R.string.No;
                break;
            case SOURCE_SWITCH_WARNING_DIALOG:
                listener1 = new WarningDismissClickListener(this);
                text = getString(R.string.Leaving_This_Page_Will_Delete_Any_Speaker_Selection);
                titleId = R.string.Surround_Setup;
                button1 = R.string.OK;
                button2 = -1;
                sourceWarningShown = true;
                break;
        }

        if (titleId != -1) {
            buildAndShowDialog(type, titleId, text, button1, listener1, button2, null);
        }
    }

    /**
     * Created once, so the removeCallbacks calls throughout the class match the same instances
     * that were posted.
     */
    private final Runnable resetRunnable = new TransitionToggleRunnable();
    private final Runnable progressRunnable = new FrameAnimationRunnable();
    private final Runnable timeoutRunnable = new StateTransitionRunnable();

    protected abstract String getLogTag();

    /**
     * Called when the rear zone reports STATE_PAIRED, after pairing polling has been cancelled.
     */
    protected abstract void onControllerReady(PlayFiController deviceController);

    /**
     * Must return -1 only when the speaker has no image; applyStateUi throws for that speaker on
     * entering the reset state.
     */
    protected abstract int getSpeakerResId(SpeakerType speaker);

    protected abstract int getCompleteImageResId();

    protected abstract int getFailTextResId();

    protected abstract int getTroubleshootTextResId();

    protected abstract int getRearIconResId();

    /**
     * Compared against device group ids and channel full names; an empty list never counts as
     * found.
     */
    protected abstract List<String> getRequiredDeviceNames();

    protected abstract String getRearChannelName();

    protected abstract List<SpeakerType> getSpeakerList();

    /**
     * Called in onCreate before startSetup, with the saved state or null.
     */
    protected abstract void restoreArguments(Bundle savedInstanceState);

    /**
     * Used for pairing, for matching speaker configs by group id and for the hasAnyHaDevice check,
     * so it must be available by the end of restoreArguments.
     */
    protected abstract DeviceGroup getSelectedDevice();
}
