/*
 * Drives the screen shown while a rear-channel surround configuration is deleted, with subclasses
 * supplying the setup, speaker list, images and strings. onCreate subscribes to the shared
 * PlayFiController, starts a background task that assigns the setup's devices to the rear channel
 * and polls each second for the rear zone to pair, and schedules a delayed progress runnable.
 * Controller events then decide the outcome: pairing triggers resetAll, and a reported success or
 * the rear devices reappearing leads to the complete state. A reported failure leads to
 * troubleshoot, and a power-off toasts and pops back to the surround list. Results that arrive
 * while the fragment is detached are drawn, or queued actions run, in onResume. Every exit passes
 * through cleanUp, which removes posted callbacks and, in its full form, mutes the rear zone,
 * stops polling, resets the shared SurroundSettings state and unsubscribes.
 */
package com.solrovia.playfi.surroundsound.delete;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.ChannelKind;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.EventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SpeakerSetupConfig;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.surroundsound.SpeakerType;
import com.solrovia.playfi.surroundsound.SurroundSettings;
import com.solrovia.playfi.widget.ActionBarFragment;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.Toggleable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base UI class for deleting a Rear Channel Surround Sound configuration.
 */
public abstract class RearDeleteFragment extends ActionBarFragment implements EventListener, Toggleable {

    /**
     * Delay in seconds per state. startProgress multiplies the progress entry by 1000, so the
     * progress runnable fires 150 × 1000 = 150000 ms after onCreate. The two terminal states hold
     * -1.
     */
    static final Map<DeleteState, Integer> stateDelays = new HashMap<DeleteState, Integer>();
    /**
     * Successor for each timed state; only the progress state has an entry, mapping to
     * troubleshoot.
     */
    static final Map<DeleteState, DeleteState> nextStates = new HashMap<DeleteState, DeleteState>();

    static {
        stateDelays.put(DeleteState.DELETE_PROGRESS_STATE, 150);
        stateDelays.put(DeleteState.DELETE_TROUBLESHOOT_STATE, -1);
        stateDelays.put(DeleteState.DELETE_COMPLETE_STATE, -1);

        nextStates.put(DeleteState.DELETE_PROGRESS_STATE, DeleteState.DELETE_TROUBLESHOOT_STATE);
    }

    /**
     * Themed wrapper created in onCreateView and used for drawables and toasts, so it is null
     * until the view has been created.
     */
    Context context;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Shared controller fetched in onCreate; every pairing, mute, reset and subscription call goes
     * through it.
     */
    private PlayFiController surroundController;
    ImageView setupImageView;
    private TextView setupText;
    private View buttonCheckContainer;
    private View doneCheckMark;
    private Button doneButton;
    private ActionBar actionBar;

    /**
     * Background poll started by startPairing. It is null whenever no poll is active, which
     * releasePairingTask checks before cancelling.
     */
    private PairingCounterTask pairingTask;

    /**
     * Set during construction through the abstract getLogTag, before subclass fields are assigned,
     * so overrides must return a value that needs no instance state.
     */
    final String tag = getLogTag();

    /**
     * Filled once in onCreate from getSpeakers; updateForState and onPause both iterate it.
     */
    List<SpeakerType> speakers;

    /**
     * Current screen state, changed by startProgress and finishDelete and redrawn in onResume.
     */
    DeleteState state = DeleteState.DELETE_PROGRESS_STATE;

    /**
     * One pulse TransitionDrawable per speaker, rebuilt each time the progress state is drawn;
     * onPause rewinds them.
     */
    Map<SpeakerType, Drawable> speakerDrawables = new HashMap<SpeakerType, Drawable>();

    /**
     * Bound to the main looper so the delayed progress runnable runs on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Work deferred while the fragment is not added; onResume runs it in insertion order and then
     * clears the list.
     */
    private List<Runnable> pendingActions = new ArrayList<Runnable>();
    /**
     * A single final instance, so the runnable posted in startProgress is the same one
     * removeCallbacks later cancels.
     */
    private final Runnable progressRunnable = new StateTransitionTask(this);
    /**
     * Posted on the image view one second after the progress layers are set, and removed again in
     * onPause and cleanUp.
     */
    private Runnable animationRunnable = new BlinkTransitionTask(this);

    /**
     * Called during onCreate() to read the fragment's arguments.
     */
    protected abstract void readArguments(Bundle arguments);

    /**
     * The setup configuration associated with the Rear Surrounds.
     *
     * @return The Rear Surrounds setup config object.
     */
    protected abstract SpeakerSetupConfig getRearSetup();

    /**
     * The speakers that make up the Rear Surrounds.
     *
     * @return The list of SpeakerType's that can be used to get associated resources.
     */
    protected abstract List<SpeakerType> getSpeakers();

    /**
     * The resource for the individual image that will represent this speaker.
     *
     * @return A drawable resource id or -1 if none available.
     */
    protected abstract int getSpeakerImageRes(SpeakerType speaker);

    /**
     * The animation resource that will be shown as the base.
     *
     * @return The animation resource id.
     */
    protected abstract int getAnimationRes();

    /**
     * The string resource to be used to notify the user that Rear Delete is complete.
     *
     * @return The string resource to be used once Rear Delete is complete.
     */
    protected abstract int getDoneMessageRes();

    /**
     * The string resource to be used to as the in progress message to the user while Rear Delete is performed.
     *
     * @return The string resource to be used during Rear Delete.
     */
    protected abstract int getProgressMessageRes();

    /**
     * The string resource to be used to notify the user that Rear Delete has failed.
     *
     * @return The string resource to be used if Rear Delete fails.
     */
    protected abstract int getFailedMessageRes();

    /**
     * Returns the update-entry flag the subclass received in its arguments.
     */
    protected abstract boolean shouldUpdateEntry();

    /**
     * The tag to be used for logging purposes.
     *
     * @return String value of the tag.
     */
    protected abstract String getLogTag();

    /**
     * Mutes the rear zone and stops the polling task, saving its counter. The search is paused
     * only when the controller reports zero paired zones, so other pairings keep it running.
     */
    private void cancelPairing() {
        surroundController.muteZone(ZoneId.REAR_CHANNEL_ZONE);
        releasePairingTask();
        if (surroundController.getNumberOfPairedZones() == 0) {
            surroundController.pauseSearch();
        }
    }

    /**
     * Records the outcome as complete or troubleshoot and tears everything down. It then marks the
     * delete complete in SurroundSettings; that call must come after cleanUp, because cleanUp sets
     * the idle state, which would otherwise stand. When the fragment is detached, the new state is
     * drawn later by onResume.
     */
    private void finishDelete(boolean success) {
        if (success) {
            state = DeleteState.DELETE_COMPLETE_STATE;
        }
        else {
            state = DeleteState.DELETE_TROUBLESHOOT_STATE;
        }
        // cleanUp(false) calls cancelPairing again; by then the task has been released, so the
        // second release does nothing.
        cancelPairing();
        cleanUp(false);
        setSurroundState(SurroundSettings.SetupState.REAR_CHANNEL_DELETE_COMPLETE_STATE);
        if (isAdded()) {
            updateForState(state);
        }
    }

    /**
     * Passing false does the full teardown: cancel pairing, reset the setup state to idle,
     * unsubscribe and clear the surround speaker. Passing true, as on back press and in the
     * complete state, only removes the progress and blink callbacks, which both forms do.
     */
    private void cleanUp(boolean unsubscribe) {
        if (!unsubscribe) {
            cancelPairing();
            setSurroundState(SurroundSettings.SetupState.IDLE_STATE);
            surroundController.removeSubscriber(this);
            SurroundSettings.setSurroundSpeaker(null);
        }
        // removeCallbacks has no effect when the runnable is not queued, so cleanUp may run
        // several times.
        handler.removeCallbacks(progressRunnable);
        setupImageView.removeCallbacks(animationRunnable);
    }

    /**
     * Treats the delete as successful when every non-master device of the rear setup appears again
     * among the group ids of the controller's Play-Fi devices. For example, with two rears both
     * identifiers must be present. Returns true only after finishDelete(true) has run.
     */
    private boolean checkForRestoredRearDevices() {
        boolean result = false;

        List<String> deviceIps = new ArrayList<String>();
        List<DeviceGroup> connected = surroundController.getDevicesForSource(ChannelKind.PLAY_FI);
        for (DeviceGroup dg : connected) {
            deviceIps.add(dg.getGroupId());
        }

        SpeakerSetupConfig setup = getRearSetup();
        if (RearDeviceChecker.containsAllRearDevices(deviceIps, setup)) {
            Logger.debug(tag, "checkForRestoredRearDevices - Rear devices have been restored");
            result = true;
            finishDelete(true);
        }

        return result;
    }

    /**
     * Does the full teardown at once. The toast and the pop back to the surround list need an
     * attached fragment, so when detached they are queued as a runnable for onResume.
     */
    private void handleDeleteFailed() {
        cleanUp(false);
        if (isAdded()) {
            Toast.makeText(context, "Rear Channel Delete Failed", Toast.LENGTH_SHORT).show();
            popToSurroundSoundList();
        }
        else {
            pendingActions.add(new DeleteFailedToastRunnable(this));
        }
    }

    final void popToModuleFragment() {
        popToTag("ModuleFragment");
    }

    final void popToSurroundSoundList() {
        popToTag("SurroundSoundListFragment");
    }

    /**
     * Sends a local broadcast that carries the target tag as an extra. The manager is set in
     * onAttach, so this needs the fragment to have been attached.
     */
    private void popToTag(String tag) {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        intent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", tag);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Pairing starts before the progress runnable is scheduled; with the 150-second entry the post
     * delay is 150000 ms.
     */
    private void startProgress() {
        state = DeleteState.DELETE_PROGRESS_STATE;
        startPairing(getRearSetup());

        Integer delay = stateDelays.get(DeleteState.DELETE_PROGRESS_STATE);
        handler.postDelayed(progressRunnable, delay * 1000);
    }

    /**
     * Saves the task's counter through setPairTimerValue before dropping it. cancel(true) also
     * interrupts the one-second sleep in doInBackground.
     */
    private void releasePairingTask() {
        if (pairingTask != null) {
            pairingTask.cancel(true);
            SurroundSettings.setPairTimerValue(pairingTask.getCounter());
            pairingTask = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.debug(tag, "onDestroy [" + this + "]");

        // Dropping the pending progress runnable and the controller subscription means neither can
        // call back into the fragment after it is destroyed.
        handler.removeCallbacks(progressRunnable);
        surroundController.removeSubscriber(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Logger.debug(tag, "onDestroyView [" + this + "]");

        // Stops the polling task together with the view and saves its counter.
        releasePairingTask();
    }

    @Override
    public void onPause() {
        super.onPause();

        Logger.debug(tag, "onPause [" + this + "]");

        // Stops blinking and sets the image tag back to FALSE, then rewinds every speaker pulse so
        // the next progress drawing starts from its first layer.
        setupImageView.removeCallbacks(animationRunnable);
        setupImageView.setTag(Boolean.FALSE);
        for (SpeakerType type : speakers) {
            Drawable drawable = speakerDrawables.get(type);
            if (drawable instanceof TransitionDrawable) {
                ((TransitionDrawable)drawable).resetTransition();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.debug(tag, "onResume [" + this + "]");

        // Runs work queued while detached, such as the delete-failed toast, before redrawing the
        // current state.
        for (Runnable runnable : pendingActions) {
            runnable.run();
        }
        pendingActions.clear();

        updateForState(state);
    }

    @Override
    public final boolean isToggled() {
        // Back-press hook: only posted callbacks are removed, leaving pairing and the subscription
        // in place, and it returns true.
        Logger.debug(tag, "onBackPressed [" + this + "]");
        cleanUp(true);
        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Logger.debug(tag, "onCreate [" + this + "]");

        super.onCreate(savedInstanceState);

        // Must run before getSpeakers and startProgress, which both depend on the subclass's
        // setup. The subclasses read getArguments() and do not use the passed bundle.
        readArguments(savedInstanceState);

        setHasOptionsMenu(true);

        surroundController = PlayFiController.getInstance();
        // Subscribing before startProgress lets events caused by the new pairing task reach
        // onEvent.
        surroundController.setSubscriber(this);

        speakers = getSpeakers();

        startProgress();
    }

    void updateForState(DeleteState state) {
        // -1 means not set. A visibility left at -1 becomes GONE, and a button text left at -1
        // keeps the button's current text; the title and body text are set in every state.
        int titleRes = -1;
        int textRes = -1;
        int buttonContainer = -1;
        int doneMarkVisibility = -1;
        int doneButtonTextRes = -1;

        switch (state) {
            case DELETE_PROGRESS_STATE:
                textRes = getProgressMessageRes();
                titleRes = R.string.Resetting_Rear_Speakers_Ellipsis;

                // Every listed speaker needs an image. A -1 resource throws, so a subclass's
                // getSpeakerImageRes must cover each type its getSpeakers returns.
                for (SpeakerType type : speakers) {
                    int speakerImageRes = getSpeakerImageRes(type);
                    if (speakerImageRes != -1) {
                        TransitionDrawable drawable = SurroundSettings.createPulseTransition(context,
                                speakerImageRes);
                        speakerDrawables.put(type, drawable);
                    }
                    else {
                        throw new IllegalStateException("Speaker Resource Needed for [" + type + "]");
                    }
                }

                // One slot for the base animation plus one per speaker. With two speakers the
                // array has 3 layers: the base at index 0, then the pulses in the map's iteration
                // order.
                Drawable[] layers = new Drawable[speakers.size() + 1];
                layers[0] = ContextCompat.getDrawable(context, getAnimationRes());

                int index = 1;
                for (Drawable drawable : speakerDrawables.values()) {
                    layers[index++] = drawable;
                }
                LayerDrawable layerDrawable = new LayerDrawable(layers);
                setupImageView.setImageDrawable(layerDrawable);
                setupImageView.setTag(Boolean.FALSE);
                setupImageView.postDelayed(animationRunnable, 1000);
                break;
            case DELETE_COMPLETE_STATE:
                // Only callbacks are removed here; finishDelete has already done the full teardown
                // before this state is drawn.
                cleanUp(true);
                textRes = getDoneMessageRes();
                titleRes = R.string.Done;
                setupImageView.setImageResource(getAnimationRes());
                buttonContainer = View.VISIBLE;
                doneMarkVisibility = View.VISIBLE;
                doneButtonTextRes = R.string.Done;
                break;
            case DELETE_TROUBLESHOOT_STATE:
                // Full teardown, then the case falls through to default, which does nothing more.
                cleanUp(false);
                textRes = getFailedMessageRes();
                titleRes = R.string.Rears_Not_Found;
                setupImageView.setImageResource(getAnimationRes());
                buttonContainer = View.VISIBLE;
                doneMarkVisibility = View.GONE;
                doneButtonTextRes = R.string.Troubleshooting;
            default:
                break;
        }

        // Combines the back arrow with the surround icon. The drawable is mutated before tinting
        // so the tint does not change other users of the same drawable state.
        Drawable backButton = DrawableCompat.wrap(
                AppSession.combineImages(getResources(), AppSession.getThemeResourceId(context,
                        R.attr.ic_arrow_back_small), R.drawable.modular_icon_surround_sound).mutate());
        DrawableCompat.setTint(backButton,
                getResources().getColor(R.color.modular_menu_icon_color));
        actionBar.setHomeAsUpIndicator(backButton);
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setTitle(titleRes);

        setupText.setText(textRes);

        // Anything but VISIBLE, including the -1 default, hides the container.
        buttonCheckContainer.setVisibility(buttonContainer == View.VISIBLE ? View.VISIBLE : View.GONE);

        doneCheckMark.setVisibility(doneMarkVisibility == View.VISIBLE ? View.VISIBLE : View.GONE);
        if (doneButtonTextRes != -1) {
            doneButton.setText(doneButtonTextRes);
        }
    }

    @Override
    public void onAttach(Context context) {
        Logger.debug(tag, "onAttach [" + this + "]");

        // Captured before super.onAttach so popToTag has a broadcast manager as soon as the
        // fragment is attached.
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(tag, "onCreateView [" + this + "]");

        // Stores the themed context in the field used by updateForState and the toasts, and
        // inflates through it so the layout receives Theme_RearChannel.
        this.context = new ContextThemeWrapper(inflater.getContext(), R.style.Theme_RearChannel);
        LayoutInflater overlayInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = overlayInflater.inflate(R.layout.rearchannel_surround_delete_layout, container, false);
        setupImageView = (ImageView) view.findViewById(R.id.setup_image);
        setupText = (TextView) view.findViewById(R.id.setup_text);
        doneButton = (Button) view.findViewById(R.id.done_button);
        buttonCheckContainer = view.findViewById(R.id.button_check_container);
        doneCheckMark = view.findViewById(R.id.done_check_mark);

        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        }

        // updateForState sets the title and home indicator on every redraw, so a host without a
        // support ActionBar is rejected here.
        if (actionBar == null) {
            throw new UnsupportedOperationException("Fragment not supported without ActionBar");
        }

        // A color of -1 leaves the title as it is; otherwise the whole current title is spanned
        // with that color.
        if (getActionBarTextColor() != -1) {
            Spannable text = new SpannableString(actionBar.getTitle());
            text.setSpan(new ForegroundColorSpan(getResources().getColor(getActionBarTextColor())), 0, text.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            actionBar.setTitle(text);
        }

        if (hasActionBarSeparator()) {
            actionBar.setBackgroundDrawable(createActionBarBackground());
        }

        doneButton.setOnClickListener(new DeleteButtonClickListener(this));

        return view;
    }

    @Override
    public void onEvent(ControllerEvent event, String deviceId, ZoneId zoneId) {
        // Rear-zone events decide the delete. Events from other zones matter only while the rear
        // zone is unpaired and the progress state is showing, when a device scan may show the rear
        // devices back on the network.
        switch (zoneId) {
            case REAR_CHANNEL_ZONE:

                switch (event) {
                    case STATE_REAR_CHANNEL_DELETE_FAILED:
                        Logger.debug(tag, "RCN Delete Failed, Setup [" + getRearSetup() + "]");
                        finishDelete(false);
                        break;
                    case STATE_REAR_CHANNEL_DELETE_SUCCEED:
                        Logger.debug(tag, "RCN Delete Successful, Setup [" + getRearSetup() + "]");
                        finishDelete(true);
                        break;
                    case COMMUNICATION_LOST:
                    case STATE_UNPAIRED:
                        Logger.debug(tag, "Communication Lost [" + event + "], Setup [" + getRearSetup()
                                + "] in State [" + state + "]");

                        // Losing the rear zone may mean the rears have come back as separate
                        // devices, so their presence is checked. If they are not found, nothing
                        // changes.
                        checkForRestoredRearDevices();
                        break;
                    case POWER_OFF:
                        Logger.debug(tag, "Device Connection Lost [" + event + "], Setup [" + getRearSetup() + "]");
                        handleDeleteFailed();
                        break;
                    case TAKEN_OVER_MCU:
                        Logger.debug(tag, "MCU Take Over [" + event + "], Setup [" + getRearSetup() + "]");
                        Logger.recordException2(new Throwable("Source switch during delete"));
                        break;
                    case STATE_PAIRED:
                        Logger.debug(tag, "Pairing successfully, Setup [" + getRearSetup() + "]");
                        // Pairing stops the poll and saves its counter, marks the delete as in
                        // progress, then asks the controller to resetAll.
                        releasePairingTask();
                        setSurroundState(SurroundSettings.SetupState.REAR_CHANNEL_DELETE_IN_PROGRESS_STATE);
                        surroundController.resetAll();
                        break;
                    case TAKEN_OVER:
                        // Escapes onEvent as an IllegalStateException.
                        throw new IllegalStateException("Master while being deleted can't be taken over");
                    default:
                        break;
                }

                break;

            default:

                switch (event) {
                    case FOUND_DEVICES:
                    case NETWORK_HAS_CHANGED:
                        if (!surroundController.isZonePaired(ZoneId.REAR_CHANNEL_ZONE)) {
                            switch (state) {
                                case DELETE_PROGRESS_STATE:
                                    checkForRestoredRearDevices();
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }

                break;
        }
    }

    private void startPairing(SpeakerSetupConfig setup) {
        releasePairingTask();

        pairingTask = new PairingCounterTask(setup);
        pairingTask.execute();
    }

    private void setSurroundState(SurroundSettings.SetupState setState) {
        SurroundSettings.setSetupState(setState);
    }

    /**
     * Counts seconds while waiting for the rear zone to pair. The count is written to
     * SurroundSettings whenever the task is released.
     */
    private class PairingCounterTask extends PriorityTask<Void, Void, Void> {
        private int counter = 0;
        private SpeakerSetupConfig setup;

        PairingCounterTask(SpeakerSetupConfig setup) {
            this.setup = setup;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Assigns the setup's devices to the rear channel before polling begins. If this
                // throws GroupException, the pairing-in-progress state is still set.
                surroundController.setDeviceSource(setup, ChannelKind.REAR_CHANNEL);
            } catch (DeviceGroup.GroupException e) { }

            setSurroundState(SurroundSettings.SetupState.PAIRING_IN_PROGRESS_STATE);
        }

        int getCounter() {
            return counter;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Polls once a second, for at most 25 seconds, until the rear zone reports pairing
            while (!isCancelled() && counter < 25) {
                try {
                    Logger.verbose(tag, "PairingCounterTask - Counter [" + counter + "]");
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) { }

                // cancel(true) ends the loop only at the next isCancelled check, and the counter
                // is still incremented. For example, pairing seen on the third poll ends with
                // counter 3.
                if (surroundController.isZonePaired(ZoneId.REAR_CHANNEL_ZONE)) {
                    Logger.debug(tag, "Paired to device [" + setup + "], Cancel PairingCounterTask");
                    cancel(true);
                }
                counter++;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Pairing-failure path. The counter is zeroed first, so the release inside
            // cancelPairing saves 0 as the pair timer value. Then comes the full teardown and the
            // pop to the surround list.
            Logger.debug(tag, "Pairing failed [" + this + "]");
            Toast.makeText(context, R.string.Pairing_Failed, Toast.LENGTH_SHORT).show();
            counter = 0;
            cancelPairing();
            cleanUp(false);

            releasePairingTask();

            popToSurroundSoundList();
        }
    }

    /**
     * Does the full cleanUp(false) teardown for the two terminal states and nothing for progress.
     * The value returned is false for every step.
     */
    boolean handleTerminalState(DeleteState step) {
        boolean result = false;
        switch (step) {
            case DELETE_COMPLETE_STATE:
            case DELETE_TROUBLESHOOT_STATE:
                cleanUp(false);
                break;
            default:
                break;
        }
        return result;
    }

    enum DeleteState {
        DELETE_PROGRESS_STATE,
        DELETE_TROUBLESHOOT_STATE,
        DELETE_COMPLETE_STATE,
    }
}
