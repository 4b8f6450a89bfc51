/*
 * Runs the screen that moves a playback session onto a zone of speakers, switching between a
 * transfer dialog, a login dialog, an instructions dialog and a failure alert. On first creation
 * it copies the session data and zone from the arguments into a SlingViewModel and starts the
 * transfer. The model then reports the first response through LiveData observed in onResume, and
 * polling results through the LiveData started in handleSlingData. Local broadcasts drive the
 * login steps and dialog changes. While the fragment is not resumed, those broadcasts are queued
 * in pendingIntents, saved across recreation and re-sent on resume. A transition on the sling
 * dialog ends the flow by broadcasting the remove-blur and exit actions.
 */
package com.solrovia.playfi.slinging.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiApplication;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerControl;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerFeatures;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.sling.ui.SlingDialogHelper;
import com.solrovia.playfi.sling.viewmodel.SlingViewModel;
import com.solrovia.playfi.widget.BaseActionBarFragment;
import com.transitionseverywhere.Transition;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class TransferPlaybackFragment extends BaseActionBarFragment implements Transition.TransitionListener {

    /**
     * Keys for the saved-instance Bundle: four flags recording which dialog was up, and the queue
     * of broadcasts not yet handled.
     */
    private static final String TRANSFER_FAILED_DIALOG = "transfer_failed_dialog";
    private static final String SLING_DIALOG = "sling_dialog";
    private static final String INSTRUCTIONS_DIALOG = "sling_instructions_dialog";
    private static final String LOGIN_DIALOG = "sling_login_dialog";
    private static final String PENDING_INTENTS = "pending_intents_queue";

    private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
    private BroadcastReceiver actionReceiver;
    SlingViewModel transferViewModel;

    /**
     * True only between onResume and onPause; while it is false, the receiver queues each
     * broadcast instead of acting on it.
     */
    boolean isResumed;
    /**
     * Broadcasts received while paused, kept in arrival order; saved in onSaveInstanceState,
     * restored in onViewStateRestored, and re-sent then cleared in onResume.
     */
    ArrayList<Intent> pendingIntents = new ArrayList<>();

    /**
     * Handles to the four dialogs; each show method either creates its dialog or reattaches to one
     * the activity's FragmentManager already holds under its tag.
     */
    private AlertDialog alertDialog;
    SlingDialogFragment slingDialog;
    private SlingDialogInstructionsFragment instructionsDialog;
    private SlingDialogLoginFragment loginDialog;

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Brandable_Fragment;
    }

    @Override
    protected int getActionBarTitleColor() {
        return R.color.settings_action_bar_text_color;
    }

    @Override
    protected boolean isCustomActionBar() {
        return true;
    }

    @Override
    protected boolean hasActionBarBackground() {
        return true;
    }

    @Override
    protected String getTagName() {
        return "TransferPlaybackFragment";
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected Drawable createActionBarBackground() {
        return new ColorDrawable(ContextCompat.getColor(getThemedContext(), R.color.settings_action_bar_background));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fetched here because the receiver is registered in onCreate, which runs after onAttach.
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        // A ViewModel from ViewModelProviders survives configuration changes, so on recreation it
        // still holds the state set below and the transfer is not started a second time.
        transferViewModel = ViewModelProviders.of(this).get(SlingViewModel.class);

        // First creation only; both arguments are expected, and a null sling data throws when its
        // source label is read.
        if (savedInstanceState == null) {
            final AppSession localAppSession = AppSession.getInstance();
            final SlingData slingData = (SlingData) arguments.get("extra_sling_data");
            final ZoneId zoneEnum = (ZoneId) arguments.get("extra_zone");
            Logger.debug(tag, String.format("onCreate - mSlingData: %s, mZoneEnum: %s", slingData, zoneEnum));
            final String speakerNames = localAppSession.joinSpeakerNames(PlayFiController.getInstance().getZoneDevicesSorted(zoneEnum, SortOrder.CONNECTED_TO_ZONE));

            // Uses the player's ready album art for this zone, falling back to the default art for
            // the session's source type when none is ready.
            Bitmap albumArt = PlayerManager.getInstance().getBitmapIfReady(false, zoneEnum);
            if (albumArt == null) {
                albumArt = BitmapFactory.decodeResource(getResources(),
                        AppSession.getDefaultAlbumArt(MediaSourceType.fromLabel(slingData.getSourceLabel())));
            }

            transferViewModel.setAlbumArt(albumArt);
            transferViewModel.setTitle(speakerNames);
            transferViewModel.setSession(slingData);
            transferViewModel.setZone(zoneEnum);
            // Position holds the source-type icon resource id, which every dialog later receives
            // as service_icon_drawable_res.
            transferViewModel.setPosition(localAppSession.getSourceIconResId(MediaSourceType.fromLabel(slingData.getSourceLabel())));

            localAppSession.setLaunchedExternally(true);
            transferViewModel.startTransfer();
        }

        // Registered on every creation, recreation included, and removed in onDestroy, so each
        // instance has one live receiver.
        final IntentFilter actionIntentFilter = new IntentFilter();
        actionIntentFilter.addAction("com.solrovia.playfi.pandora_caprica_service_login_dialog_shown");
        actionIntentFilter.addAction("com.solrovia.playfi.pandora_caprica_service_login_dialog_cancelled");
        actionIntentFilter.addAction("com.solrovia.playfi.pandora_caprica_service_login_dialog_complete");
        actionIntentFilter.addAction("com.solrovia.playfi.slinging.ui.show_transfer_dialog");
        actionIntentFilter.addAction("com.solrovia.playfi.sling_caprica_service_login_shown");
        actionIntentFilter.addAction("com.solrovia.playfi.slinging.ui.show_instructions_dialog");
        actionIntentFilter.addAction("com.solrovia.playfi.slinging.ui.close_instructions_dialog");
        actionIntentFilter.addAction("com.solrovia.playfi.slinging.ui.caprica_login_activity");

        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Queuing instead of acting keeps dialog changes from happening while paused;
                // onResume re-sends these intents.
                if (!isResumed) {
                    pendingIntents.add(intent);
                    return;
                }
                final String action = intent.getAction();
                Logger.debug(tag, "action: " + action);
                // Each delivered intent matched the filter above, so action is one of its eight
                // strings and never null here.
                switch (action) {
                    case "com.solrovia.playfi.pandora_caprica_service_login_dialog_shown":
                        // Service login shown: our login dialog goes away and the transfer pauses
                        // until completion or cancellation arrives.
                        dismissLoginDialog();
                        transferViewModel.pauseTransfer();
                        break;

                    case "com.solrovia.playfi.sling_caprica_service_login_shown":
                        transferViewModel.delayTransfer();
                        break;

                    case "com.solrovia.playfi.pandora_caprica_service_login_dialog_cancelled":
                        dismissLoginDialog();
                        // Cancelling ends the transfer and shows the failure alert, whose button
                        // finishes the flow.
                        transferViewModel.cancelTransfer();
                        showTransferFailedDialog();
                        break;

                    case "com.solrovia.playfi.pandora_caprica_service_login_dialog_complete":
                        // Login complete shows the login dialog with the logging-in title; no
                        // transfer call is made on this action.
                        showLoginDialog(true);
                        break;

                    case "com.solrovia.playfi.slinging.ui.show_transfer_dialog":
                        // Both other dialogs close before the sling dialog appears, then the
                        // paused transfer resumes.
                        dismissInstructionsDialog();
                        dismissLoginDialog();
                        showSlingDialog();
                        transferViewModel.resumeTransfer();
                        break;
                    case "com.solrovia.playfi.slinging.ui.show_instructions_dialog":
                        MediaSourceType mediaSourceType =
                                (MediaSourceType) intent.getSerializableExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.source_extra");
                        String username = intent.getStringExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.username_extra");
                        ZoneId zoneId = (ZoneId) intent.getSerializableExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.zone_extra");
                        String comboDeviceId =
                                intent.getStringExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.combo_device_id_extra");
                        // Source info from the extras is stored before the instructions dialog
                        // shows, so startCapricaLogin can read it later; missing extras are stored
                        // as nulls.
                        if (transferViewModel != null) {
                            transferViewModel.setSourceInfo(username, zoneId, mediaSourceType, comboDeviceId);
                            dismissLoginDialog();
                            showInstructionsDialog();
                        }
                        break;
                    case "com.solrovia.playfi.slinging.ui.close_instructions_dialog":
                        // Closing the instructions returns to the login dialog with the logging-in
                        // title.
                        dismissInstructionsDialog();
                        showLoginDialog(true);
                        break;
                    case "com.solrovia.playfi.slinging.ui.caprica_login_activity":
                        // Launches the service's own login, then shows the checking-login dialog;
                        // as the last case it needs no break.
                        startCapricaLogin();
                        showLoginDialog(false);
                }
            }
        };

        // Register the broadcast receiver to receive the actions specified by the intent filter.
        broadcastManager.registerReceiver(actionReceiver, actionIntentFilter);
    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        final LayoutInflater localLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return localLayoutInflater.inflate(R.layout.sling_fragment_transfer_playback, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first dialog is chosen only on first creation, because after recreation
        // onViewStateRestored reopens the saved one. If the capability is not a PlayerFeatures, no
        // dialog is shown here.
        if (savedInstanceState == null) {
            final MediaSourceType mediaSourceType = MediaSourceType.fromLabel(transferViewModel.getSession().getSourceLabel());
            final PlayerControl musicService = AppSession.getInstance().getMusicServiceCapability(mediaSourceType, false);
            if (musicService instanceof PlayerFeatures) {
                // Services with no auth go straight to the transfer dialog; all others show the
                // checking-login dialog first.
                if (((PlayerFeatures) musicService).getAuthType() == PlayerFeatures.AuthType.NONE) {
                    showSlingDialog();
                } else {
                    showLoginDialog(false);
                }
            }
        }
    }

    /**
     * Picks the login to launch from the player type, session, zone and source id stored by the
     * show-instructions broadcast.
     */
    void startCapricaLogin() {
        if (transferViewModel != null) {
            final String sessionName = transferViewModel.getSessionName();
            final ZoneId zoneEnum = transferViewModel.getTargetZone();
            final MediaSourceType sourceType = transferViewModel.getPlayerType();
            final String comboDeviceId = transferViewModel.getSourceId();
            final PlayFiApplication app = (PlayFiApplication) getActivity().getApplication();

            // Only the listed source types launch a login; any other type matches no case and
            // nothing happens.
            switch (sourceType) {
                case AMAZON_TRACK:
                case AMAZON_RADIO:
                    app.launchAmazonLogin(sessionName, zoneEnum, sourceType, comboDeviceId);
                    break;
                case IHEARTRADIO_CUSTOM_RADIO:
                case IHEARTRADIO_CUSTOM_TALK:
                case IHEARTRADIO_PLAYLIST:
                case IHEARTRADIO_LIVE_RADIO:
                    app.launchIHeartRadioLogin(sessionName, zoneEnum, sourceType, comboDeviceId);
                    break;
                case TIDAL_MEDIA:
                    app.launchTidalLogin(sessionName, zoneEnum, sourceType, comboDeviceId);
                    break;
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Restores the queued broadcasts and reopens each dialog whose flag was saved. The show
        // methods reattach to a dialog the FragmentManager already restored rather than adding a
        // second one.
        if (savedInstanceState != null) {
            ArrayList<Intent> savedIntents = savedInstanceState.getParcelableArrayList(PENDING_INTENTS);
            if (savedIntents != null) {
                pendingIntents.addAll(savedIntents);
            }
            if (savedInstanceState.getBoolean(TRANSFER_FAILED_DIALOG, false)) {
                showTransferFailedDialog();
            }
            if (savedInstanceState.getBoolean(SLING_DIALOG, false)) {
                showSlingDialog();
            }
            if (savedInstanceState.getBoolean(LOGIN_DIALOG, false)) {
                showLoginDialog(false);
            }
            if (savedInstanceState.getBoolean(INSTRUCTIONS_DIALOG, false)) {
                showInstructionsDialog();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // At most one flag is written, from the first non-null field in this order. For example,
        // with both the failure alert and the sling dialog set, only TRANSFER_FAILED_DIALOG is
        // saved. The values are Booleans, which getBoolean reads back.
        if (alertDialog != null) {
            outState.putSerializable(TRANSFER_FAILED_DIALOG, alertDialog.isShowing());
        } else if (slingDialog != null) {
            outState.putSerializable(SLING_DIALOG, slingDialog.isVisible());
        } else if (instructionsDialog != null) {
            outState.putSerializable(INSTRUCTIONS_DIALOG, instructionsDialog.isVisible());
        } else if (loginDialog != null) {
            outState.putSerializable(LOGIN_DIALOG, loginDialog.isVisible());
        }

        // Saving the queue keeps broadcasts received while paused from being lost if the fragment
        // is recreated before it resumes.
        if (pendingIntents != null) {
            outState.putParcelableArrayList(PENDING_INTENTS, pendingIntents);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here on the receiver queues broadcasts until onResume.
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        isResumed = true;
        // LocalBroadcastManager.sendBroadcast queues delivery on the main thread instead of
        // calling the receiver now. So the list is not changed during this loop, and clearing it
        // afterwards drops nothing. By the time delivery happens, isResumed is true and each
        // intent is acted on.
        for (Intent intent : pendingIntents) {
            Logger.debug(tag, "onResume() - Process pending intent [" + intent + "]");
            broadcastManager.sendBroadcast(intent);
        }
        pendingIntents.clear();

        LiveData<Integer> searchResult = transferViewModel.getSearchResult();
        if (searchResult != null) {
            // Removing the old observers first keeps repeated resumes from attaching a second
            // observer and handling each result twice.
            searchResult.removeObservers(this);
            searchResult.observe(this, new Observer<Integer>() {
                @Override
                public void onChanged(Integer result) {
                    Logger.debug(tag, String.format(Locale.getDefault(), "transferSlingData - onChanged %d", result));
                    handleSlingData(result);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //Remove the broadcast receiver
        if (broadcastManager != null) {
            // Matches the registration in onCreate so the receiver stops getting broadcasts for a
            // destroyed fragment.
            broadcastManager.unregisterReceiver(actionReceiver);
        }

        // An AlertDialog still showing when its activity goes away leaks its window, so it is
        // closed and released here.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Handles the first transfer response. A value of -666 counts as failure: the sling dialog
     * shows its error state, the login dialog closes and the failure alert appears. Any other
     * value, null included, starts metadata polling, whose result goes to handleTransferResult.
     */
    private void handleSlingData(Integer initialResponse) {
        transferViewModel.clearSearchResult();

        if (initialResponse != null && initialResponse.intValue() == -666) {
            if (slingDialog != null) {
                slingDialog.showErrorState();
            }
            if (loginDialog != null) {
                loginDialog.dismissAllowingStateLoss();
            }
            showTransferFailedDialog();
        } else {
            final LiveData<Integer> statusResult = transferViewModel.startMetadataPolling();
            if (statusResult != null) {
                // Each call adds another observer on the polling LiveData, tied to this fragment's
                // lifecycle.
                statusResult.observe(this, result -> handleTransferResult(result));
            }
        }
    }

    /**
     * Uses the same -666 failure check. Anything else counts as success, e.g. null or 0: the
     * preset is persisted when an activity is attached and the sling dialog shows its success
     * state.
     */
    private void handleTransferResult(Integer statusResult) {
        //Handle the result of the metadata polling result
        if (statusResult != null && statusResult.intValue() == -666) {
            if (slingDialog != null) {
                slingDialog.showErrorState();
            }
            showTransferFailedDialog();
        } else {
            if (getActivity() != null) {
                //Persist the preset
                transferViewModel.persistPreset(getActivity().getApplication());
            }

            if (slingDialog != null) {
                slingDialog.showSuccessState();
            }
        }

        // Cleared on both paths once the result has been handled.
        transferViewModel.clearMetadataReady();
    }

    @Override
    public void onTransitionStart(Transition transition) {

        final android.os.Handler handler = new android.os.Handler(Looper.getMainLooper()); //Make sure this will execute on the main thread
        // One second after the transition starts, the sling dialog is closed;
        // dismissAllowingStateLoss still works if state was already saved.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (slingDialog != null) {
                    slingDialog.dismissAllowingStateLoss();
                }

                // Scroll the sling dialog to the bottom, then finish the transfer
                final Intent successIntent = new Intent("com.solrovia.playfi.sling_succes_scroll_to_bottom");
                getLocalBroadcastManager().sendBroadcast(successIntent);
                finishTransfer();
            }
        }, 1000);
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        // Don't care
    }

    @Override
    public void onTransitionCancel(Transition transition) {
        // Don't care
    }

    @Override
    public void onTransitionPause(Transition transition) {
        // Don't care
    }

    @Override
    public void onTransitionResume(Transition transition) {
        // Don't care
    }

    /**
     * Both broadcasts go through the same local manager, so they are queued in this order: remove
     * blur, then exit.
     */
    void finishTransfer() {
        final Intent removeBlurLayerIntent = new Intent("com.solrovia.playfi.remove_blur_layer");
        getLocalBroadcastManager().sendBroadcast(removeBlurLayerIntent);
        final Intent finishActivityIntent = new Intent("com.solrovia.playfi.slinging.ui.exit_sling_activity");
        getLocalBroadcastManager().sendBroadcast(finishActivityIntent);
    }

    /**
     * Add and show a {@link SlingDialogFragment}.
     */
    void showSlingDialog() {
        if (getActivity() != null) {
            // The tag lookup finds a dialog that survived recreation; reusing it avoids showing a
            // second copy.
            final Fragment currentDialog = getActivity().getSupportFragmentManager().findFragmentByTag("SlingDialogFragment");
            if (currentDialog == null) {
                slingDialog = new SlingDialogFragment();

                final Bundle pragmasArguments = new Bundle();
                pragmasArguments.putSerializable("audio_content_source_enum",
                        MediaSourceType.fromLabel(transferViewModel.getSession().getSourceLabel()));

                // Album art is passed as PNG bytes, a lossless format that ignores the quality
                // value; it relies on onCreate having set a non-null bitmap.
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                transferViewModel.getAlbumArt().compress(Bitmap.CompressFormat.PNG, 100, baos);
                final byte[] bArray = baos.toByteArray();
                pragmasArguments.putByteArray("album_art_byte_array", bArray);

                pragmasArguments.putInt("service_icon_drawable_res", transferViewModel.getPosition());

                String titleText = transferViewModel.getSession().getContainerName();
                // Falls back to the source label when the container name is null or empty; e.g. a
                // container name of "" gives the source label as the title.
                if (org.apache.commons.lang3.StringUtils.isEmpty(titleText)) {
                    titleText =
                            transferViewModel.getSession().getSourceLabel();
                }

                pragmasArguments.putString("title_text_string", titleText);
                // The subtitle is the joined speaker names that onCreate stored as the model's
                // title.
                pragmasArguments.putString("sub_text_string", transferViewModel.getTitle());
                slingDialog.setArguments(pragmasArguments);

                slingDialog.show(getFragmentManager(), "SlingDialogFragment");
            } else {
                slingDialog = (SlingDialogFragment) currentDialog;
            }

            // Set on both paths so a reused dialog also reports its transition here, which ends
            // the flow in onTransitionStart.
            slingDialog.setTransitionListener(this);
        }
    }

    /**
     * Dismiss the {@link SlingDialogInstructionsFragment}.
     */
    void dismissInstructionsDialog() {
        if (instructionsDialog != null) {
            instructionsDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Dismiss the {@link SlingDialogLoginFragment}.
     */
    void dismissLoginDialog() {
        if (loginDialog != null) {
            loginDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Add and show a {@link SlingDialogInstructionsFragment}.
     */
    void showInstructionsDialog() {
        if (getActivity() != null) {
            // Reuses a dialog already held under this tag instead of adding another.
            final Fragment currentDialog = getActivity().getSupportFragmentManager().findFragmentByTag("SlingDialogInstructionsFragment");
            if (currentDialog == null) {
                instructionsDialog = new SlingDialogInstructionsFragment();

                final Bundle pragmasArguments = new Bundle();
                pragmasArguments.putInt("service_icon_drawable_res",
                        transferViewModel.getPosition());
                pragmasArguments.putString("title_text_string",
                        getString(R.string.Sling_Transfer_Logging_Instructions));
                // Passes along the player type stored by the show-instructions broadcast.
                pragmasArguments.putSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.source_extra",
                        transferViewModel.getPlayerType());
                instructionsDialog.setArguments(pragmasArguments);

                instructionsDialog.show(getFragmentManager(), "SlingDialogInstructionsFragment");
            } else {
                instructionsDialog = (SlingDialogInstructionsFragment) currentDialog;
            }
        }
    }

    /**
     * Add and show the {@link SlingDialogLoginFragment} dialog.
     */
    void showLoginDialog(boolean fromInstructions) {
        if (getActivity() != null) {
            // When a login dialog already exists it is reused with its old title, and
            // fromInstructions has no effect.
            Fragment currentDialog = getActivity().getSupportFragmentManager().findFragmentByTag("SlingDialogLoginFragment");
            if (currentDialog == null) {
                loginDialog = new SlingDialogLoginFragment();

                final Bundle pragmasArguments = new Bundle();
                pragmasArguments.putInt("service_icon_drawable_res",
                        transferViewModel.getPosition());

                final String checkingLoginTitle = getString(R.string.Sling_Transfer_Checking_Login);
                // True gives the logging-in title; false gives the checking-login title.
                pragmasArguments.putString("title_text_string",
                        fromInstructions ? getString(R.string.Sling_Transfer_Logging_In) : checkingLoginTitle);

                loginDialog.setArguments(pragmasArguments);

                loginDialog.show(getFragmentManager(), "SlingDialogLoginFragment");
            } else {
                loginDialog = (SlingDialogLoginFragment) currentDialog;
            }
        }
    }

    /**
     * Show the transfer failed dialog; its button finishes the transfer.
     */
    void showTransferFailedDialog() {
        //Only one dialog should be active at one point in time.
        if (alertDialog != null) {
            // Dismissing and clearing the previous alert keeps a single failure alert on screen.
            alertDialog.dismiss();
            alertDialog = null;
        }
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            // With no activity attached nothing is shown and alertDialog stays null; the helper's
            // click callback runs finishTransfer.
            alertDialog = SlingDialogHelper.createTransferFailedDialog(activity,
                    (dialog, which) -> finishTransfer());

            alertDialog.show();
        }
    }
}
