/*
 * Runs the bottom-sheet speaker panel of one zone, or of a redistribution session in group mode,
 * where the user links, unlinks or switches the primary speaker. Taps arrive in onItemChecked and
 * the switch button, and controller news arrives in onEvent and onSessionsAdded. Both paths edit
 * shared lists (pendingLinkDevices, linkedDevices, pendingRemoteUnlinks, groupDevices) and flags,
 * then call refreshPanel, which restyles the sheet and rebuilds the rows through
 * updateSpeakerList. initViews has to run before the methods that touch views. Remote requests
 * start a sixty-second timer that drops unanswered requests. release detaches listeners and clears
 * the context, after which onEvent ignores events.
 */
package com.solrovia.playfi.speaker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.ChannelKind;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.DeviceGroup2;
import com.solrovia.playfi.sdk.controller.EventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.PlayFiSessionListener;
import com.solrovia.playfi.sdk.controller.ServiceAccount;
import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.AlbumArtListener;
import com.solrovia.playfi.sdk.player.AudioQuality;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlaybackMetadataListener;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.update.UpdateAvailability2;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.speaker.list.CheckboxItemAdapter;
import com.solrovia.playfi.speaker.list.ListeningZone;
import com.solrovia.playfi.speaker.list.SpeakerItemAdapter;
import com.solrovia.playfi.speaker.list.SpeakerItemType;
import com.solrovia.playfi.speaker.list.SpeakerListItem;
import com.solrovia.playfi.speaker.list.SpeakerListItem.SpeakerItemState;
import com.solrovia.playfi.speaker.util.ConnectionState;
import com.solrovia.playfi.speaker.util.SpeakerHelper;
import com.solrovia.playfi.update.ExpansionFileChecker;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class responsible for handling panel expansion/collapse and speaker switching/selection for a single Zone
 * that contains the panel.
 */
public class AddRemoveSwitchSpeakersPanel implements SpeakerItemAdapter.ItemCheckListener, EventListener, SpeakerDialogs.GroupSaveListener, PlayFiSessionListener, SpeakerDialogs.SpeakerSelectionListener, SpeakerDialogs.SpeakerDialogCallbacks, SpeakerSwitchHandler.SwitchListener, PlaybackMetadataListener, AlbumArtListener {

    /**
     * Set to null by release. onEvent checks it to ignore events that come after release, and the
     * runnables posted by the save threads read it when they build their toasts.
     */
    private Context context;

    private static final String TAG = "AddRemoveSwitchSpeakersPanel";

    private final PlayFiController playfiController;

    private final UpdateManager updateManager;

    /**
     * Zone whose devices are listed. It starts as ZONE_0, showForZone replaces it, and
     * updateRedistributionZone sets it to REDISTRIBUTION_ZONE when entering group mode.
     */
    ZoneId zone;

    /**
     * Told when the sheet expands in showPanel or collapses in hidePanel. Set to null by release.
     */
    PanelStateListener listener;

    /**
     * Created without an explicit looper, so it posts to the constructing thread. The background
     * threads in createGroup and overwriteGroup post their toasts and hidePanel calls through it.
     */
    private final Handler handler;

    /**
     * Device chosen as the new primary speaker of a switch.
     */
    private DeviceGroup selectedDevice;

    /**
     * Devices of the redistribution session. In group mode this list replaces the zone's connected
     * list when deciding which rows count as linked. updateRedistributionZone and onSessionsAdded
     * replace the reference; they do not copy the list.
     */
    List<DeviceGroup> groupDevices;

    /**
     * True from updateRedistributionZone entering a session until hidePanel or showForZone leaves
     * it. While true, getPrimaryDevice returns sessionPrimaryDevice and taps on secondary rows use
     * the remote link and unlink calls.
     */
    private boolean groupMode;

    /**
     * Shows every dialog of the panel. The answers come back through this object's listener
     * interfaces or through the small callback objects handed to it.
     */
    private final SpeakerDialogs panelNavigator;

    private final ModuleRegistry speakerStateManager;

    private final PlayerManager playerManager;

    private final AppSession zoneStatusManager;

    /**
     * Snapshot of the zone's connected devices, taken on each refreshPanel. createGroup and
     * overwriteGroup save from it. hidePanel and a successful save clear it.
     */
    final List<DeviceGroup> savedGroupDevices;

    /**
     * Devices asked to join whose arrival has not yet been seen. They leave the list when they
     * report as connected, when a session update lists them, or when the timer ends. When this
     * list and pendingRemoteUnlinks are both empty, no request is outstanding.
     */
    final List<DeviceGroup> linkedDevices;

    /**
     * Gates the switch button, whose click does nothing while this is false. It is cleared when a
     * primary switch has nothing queued, and it is restored by resetSelection or by re-selecting
     * the primary.
     */
    boolean linkEnabled;

    /**
     * True while the user has deselected the primary and is choosing devices for a switch, and
     * also forced on in a source session. Taps on secondary rows then only edit the pending lists,
     * and onEvent skips most redraws while it is true.
     */
    boolean primarySwitchInProgress;

    /**
     * When false, hidePanel does not collapse. It calls resetSelection instead, which sets this to
     * true, drops queued links and calls hidePanel again, so the second pass collapses the sheet.
     */
    boolean canCollapse;

    /**
     * Whether progress rows are highlighted. It is turned off once no link and no remote unlink is
     * left outstanding.
     */
    boolean progressVisible;

    /**
     * Devices chosen during a primary switch, to be linked once the new primary pairs.
     * getCandidateDevice takes the switch target from this list, and linkRemoteSessions links the
     * remaining devices and then clears it.
     */
    final List<DeviceGroup> pendingLinkDevices;

    /**
     * Set when the user turns off the critical-listening switch. While set, the next pairing keeps
     * the zone type and pairWithDevice keeps the PLAY_FI channel. The switch button click clears
     * it.
     */
    private boolean criticalListeningPending;

    /**
     * True from a requested critical-listening switch until STATE_PAIRED. While it is set every
     * row is disabled, and pairing does not reset the zone type.
     */
    private boolean pairingRequested;

    /**
     * Devices unchecked during a primary switch. They are unlinked asynchronously when the primary
     * row is tapped again, and pruneDevices drops the ones that no longer report as connected.
     */
    private final List<DeviceGroup> pendingUnlinkDevices;

    /**
     * Performs the actual switch. It is built with this panel as its SwitchListener. release
     * releases it and sets it to null.
     */
    private SpeakerSwitchHandler deviceLinker;

    /**
     * Sends the remote and asynchronous link and unlink requests and marks devices as linked or
     * unlinked. updateSpeakerList asks it, through isTracked, whether a device is still tracked.
     */
    private final SpeakerLinkUnlinkHandler remoteLinkManager;

    /**
     * Are we currently in Redistribution Mode?
     */
    boolean redistributing;

    /**
     * While true, the primary device's row does not get the PRIMARY_DEVICE state. Each handled
     * controller event, each session entry and showForZone reset it to false.
     */
    boolean ackPending;

    /**
     * Devices currently being unlinked from a distribution.
     */
    final List<DeviceGroup> pendingRemoteUnlinks;

    /**
     * Is a SOURCE redistribution session active
     */
    private boolean isSourceSession;

    /**
     * Defines if current active session is an AirPlay one
     */
    private boolean isAirplaySession;

    /**
     * Holds the bottom sheet. Its global visible rectangle decides what counts as outside in
     * onTouchOutside.
     */
    private final View rootView;

    private LinearLayout constraintLayout;

    LinearLayout switchButtonContainer;

    private TextView panelTitle;

    private ImageView leftImageView;

    private ImageView rightImageView;

    private BottomSheetBehavior<View> bottomSheetBehavior;

    private RecyclerView recyclerView;

    Button switchButton;

    private View divider;

    private View dividerFooter;

    private SpeakerItemAdapter speakerAdapter;

    private Switch speakerSwitch;

    LocalBroadcastManager localBroadcastManager;

    /**
     * startLinkTimer stops any running task before it starts a new one, so only one task runs at a
     * time.
     */
    private LinkUnlinkTimerTask linkTimerTask;

    /**
     * Module state captured by linkDevice before a switch. pairWithDevice, and release when a
     * critical switch is pending, write it back to the zone.
     */
    private SpeakerPanelState connectionState;

    /**
     * Udn of the current redistribution session. onSessionsAdded reacts only to the session whose
     * udn equals it. It starts as an empty string.
     */
    String sessionId = "";

    /**
     * Set by enterRedistributionZone. Code that runs in group mode reads its session type, so
     * group mode needs it to be set first.
     */
    private PlayFiSession session;

    /**
     * Primary device reported for the session. getPrimaryDevice returns it while in group mode.
     */
    private DeviceGroup sessionPrimaryDevice;

    /**
     * Only fills fields. Views are bound later by initViews, and controller listeners are added
     * only when showPanel runs.
     */
    public AddRemoveSwitchSpeakersPanel(Context context, View rootView, PanelStateListener listener) {
        this.context = context;
        this.rootView = rootView;
        playfiController = PlayFiController.getInstance();
        updateManager = UpdateManager.getInstance();
        zone = ZoneId.ZONE_0;
        this.listener = listener;
        handler = new Handler();
        selectedDevice = null;
        groupDevices = new ArrayList<>();
        groupMode = false;
        panelNavigator = new SpeakerDialogs(this.context);
        speakerStateManager = ModuleRegistry.getInstance();
        playerManager = PlayerManager.getInstance();
        zoneStatusManager = AppSession.getInstance();
        savedGroupDevices = new ArrayList<>();
        linkedDevices = new ArrayList<>();
        linkEnabled = true;
        primarySwitchInProgress = false;
        canCollapse = true;
        progressVisible = false;
        pendingLinkDevices = new ArrayList<>();
        criticalListeningPending = false;
        pairingRequested = false;
        pendingUnlinkDevices = new ArrayList<>();
        deviceLinker = new SpeakerSwitchHandler(this.context, this);
        remoteLinkManager = new SpeakerLinkUnlinkHandler();
        redistributing = false;
        ackPending = false;
        pendingRemoteUnlinks = new ArrayList<>();
        isSourceSession = false;
        isAirplaySession = false;
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }


    /**
     * Restarts the acknowledgement window. Stopping the old task first means a new request extends
     * the wait instead of running two timers side by side.
     */
    private void startLinkTimer() {
        Logger.debug(TAG, "Start Link/Unlink Timer Session Id [" + sessionId + "] Instance [" + this + "]");
        stopLinkTimer();
        linkTimerTask = new LinkUnlinkTimerTask();
        linkTimerTask.execute();
    }


    /**
     * cancel(true) makes isCancelled return true, which ends the counting loop in doInBackground
     * at its next check. Clearing the field lets the next startLinkTimer create a fresh task.
     */
    private void stopLinkTimer() {
        if (linkTimerTask != null) {
            Logger.debug(TAG, "Stop Link/Unlink Timer Session Id [" + sessionId + "] at [" + linkTimerTask.getHandler() + "] Instance[ " + this + " ]");
            linkTimerTask.cancel(true);
            linkTimerTask = null;
        }
    }


    /**
     * Updates the switch button tint of a source session.
     */
    private void updateButtonTint() {
        // In a source session the tint shows whether any device is queued in pendingLinkDevices.
        // In other sessions the rounded drawable and the list-item tint are restored.
        if (isSourceSession) {
            if (pendingLinkDevices.size() == 0) {
                switchButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.modular_remote_zone_add_remove_panel_primary_speaker_checkbox_tint_color)));
            } else {
                switchButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.linein_material_colorPrimary)));
            }
        } else {
            switchButton.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.next_button_rounded_rectangle_drawable));
            switchButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.modular_list_item_background_color)));
        }
    }


    /**
     * Restyles the sheet for one of three looks (critical listening or redistributing, normal, or
     * a PLAYFI_SPOTIFY_SESSION group), sets up the switch button, takes the connected-device
     * snapshot and rebuilds the rows. Almost every state change ends here. The views must already
     * be bound.
     */
    final void refreshPanel() {
        List<DeviceGroup> sortedBySpeakerName;
        List<DeviceGroup> sortedByZoneDevices;

        // Critical listening and redistribution share one dark style. The close and menu icons are
        // hidden and the critical-listening switch takes their place.
        if (SpeakerHelper.isCriticalListening(zone) || redistributing) {
            Drawable d = ContextCompat.getDrawable(context, R.drawable.top_rounded_corner_background_gray);
            // The level is 0 here, 1 in the normal style and 2 in the PLAYFI_SPOTIFY_SESSION group
            // style. The drawable resource decides what each level shows.
            d.setLevel(0);
            constraintLayout.setBackgroundDrawable(d);

            recyclerView.setBackgroundColor(ContextCompat.getColor(context, R.color.generic_footer_critical_listening_mode_background_color));
            switchButtonContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.generic_footer_critical_listening_mode_background_color));
            panelTitle.setTextColor(ContextCompat.getColor(context, R.color.modular_zone_volume_panel_bg_color));
            divider.setBackgroundColor(ContextCompat.getColor(context, R.color.modular_add_remove_panel_divider_bg_color));
            leftImageView.setVisibility(View.INVISIBLE);
            panelTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.critical_listening_mode_full_color, 0, 0, 0);
            speakerSwitch.setVisibility(View.VISIBLE);
            rightImageView.setVisibility(View.INVISIBLE);
        } else {
            Drawable d = ContextCompat.getDrawable(context, R.drawable.top_rounded_corner_background_gray);
            d.setLevel(1);
            constraintLayout.setBackgroundDrawable(d);

            recyclerView.setBackgroundColor(ContextCompat.getColor(context, R.color.add_remove_panel_list_background_color));
            switchButtonContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.add_remove_panel_list_background_color));
            panelTitle.setTextColor(ContextCompat.getColor(context, R.color.add_remove_panel_header_text_color));
            divider.setBackgroundColor(ContextCompat.getColor(context, R.color.modular_separator_background_color));
            // Depends only on orientation and the button's current visibility, so it reflects the
            // visibility left by the previous call.
            updateDividerFooter();
            Drawable drawableClose = ContextCompat.getDrawable(context, R.drawable.bottom_sheet_close);
            if (drawableClose != null) {
                DrawableCompat.setTint(drawableClose, ContextCompat.getColor(context, R.color.modular_list_item_circle_shape_color));

                leftImageView.setImageDrawable(drawableClose);
            }
            Drawable drawableMenu = ContextCompat.getDrawable(context, R.drawable.generic_ic_action_overflow);
            if (drawableMenu != null) {
                DrawableCompat.setTint(drawableMenu, ContextCompat.getColor(context, R.color.modular_list_item_circle_shape_color));

                rightImageView.setImageDrawable(drawableMenu);
            }

            panelTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            speakerSwitch.setVisibility(View.GONE);
            leftImageView.setVisibility(View.VISIBLE);
            rightImageView.setVisibility(View.VISIBLE);
        }

        // Alphabetical order gives the row order, and connected-to-zone order decides which rows
        // count as linked. If either list is null, the rows are not rebuilt.
        sortedBySpeakerName = playfiController.getZoneDevicesSorted(zone, SortOrder.ALPHABETICAL);
        sortedByZoneDevices = playfiController.getZoneDevicesSorted(zone, SortOrder.CONNECTED_TO_ZONE);
        updateTitle();

        if (groupMode) {

            // Reads session, which enterRedistributionZone sets before group mode starts. This
            // style replaces the one chosen above.
            if (session.getSessionType().equals(SessionType.PLAYFI_SPOTIFY_SESSION)) {
                Drawable d = ContextCompat.getDrawable(context, R.drawable.top_rounded_corner_background_gray);
                d.setLevel(2);
                constraintLayout.setBackgroundDrawable(d);

                recyclerView.setBackgroundColor(ContextCompat.getColor(context, R.color.modular_spotify_background_color));
                switchButtonContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.modular_spotify_background_color));
                panelTitle.setTextColor(ContextCompat.getColor(context, R.color.spotify_green_color));
                leftImageView.setVisibility(View.INVISIBLE);
                Drawable drawableMenu = ContextCompat.getDrawable(context, R.drawable.generic_ic_action_overflow);
                DrawableCompat.setTint(drawableMenu, ContextCompat.getColor(context, R.color.module_background_color));
                rightImageView.setImageDrawable(drawableMenu);
                divider.setBackgroundColor(ContextCompat.getColor(context, R.color.modular_spotify_header_divider_color));

            }

            // A source session turns the button into a visible Save button. Other group sessions
            // return it to its resting visibility.
            if (isSourceSession) {
                // Forcing a switch in progress makes the rows render undimmed. It also makes taps
                // on secondary rows only edit pendingLinkDevices until the Save button is pressed.
                primarySwitchInProgress = isSourceSession;
                updateTitle();
                switchButton.setVisibility(View.VISIBLE);
                switchButton.setText(R.string.Save);
                updateButtonTint();
                // Replaces the background that updateButtonTint may have set, but keeps the tint
                // list that call applied.
                switchButton.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.next_button_linein_rounded_rectangle_drawable));
                switchButton.setTextColor(Color.WHITE);
            } else {
                updateSwitchButtonVisibility();
            }
        } else {
            // Outside group mode the button always gets the normal drawable and the start-panel
            // tint, whatever the session type.
            switchButton.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.next_button_rounded_rectangle_drawable));
            switchButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.start_panel_button_tint_color)));
        }

        // The snapshot is replaced only when both lists are available. In group mode the rows are
        // compared against groupDevices instead of the zone list.
        if (sortedBySpeakerName != null && sortedByZoneDevices != null) {
            savedGroupDevices.clear();
            savedGroupDevices.addAll(sortedByZoneDevices);
            /* Update the list */
            if (groupMode) {
                updateSpeakerList(sortedBySpeakerName, groupDevices);
            } else {
                updateSpeakerList(sortedBySpeakerName, sortedByZoneDevices);
            }
        }
    }


    /**
     * Drops a pending switch: collapse and the switch button are enabled again and queued links
     * are cleared before the sheet collapses. pendingUnlinkDevices is not touched.
     */
    private void resetSelection() {
        canCollapse = true;
        pendingLinkDevices.clear();
        linkEnabled = true;
        hidePanel();
    }


    /**
     * Expands only when the sheet is not already expanded, so onPanelShown fires once per
     * expansion. The listeners are registered on every call.
     */
    private void showPanel() {
        if (bottomSheetBehavior != null && bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            // Source sessions keep the Save button that refreshPanel set up, so the resting
            // visibility is applied only to other sessions.
            if (!isSourceSession) {
                updateSwitchButtonVisibility();
            }
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            listener.onPanelShown();
        }
        playfiController.addEventListener(this);
        playfiController.addSessionListener(this);

    }


    /**
     * Returns the primary speaker for the current zone.
     *
     * @return the primary speaker for the current zone.
     */
    final DeviceGroup getPrimaryDevice() {
        // In group mode this is the session's primary, not the zone device, which is why the
        // primary-row checks behave differently in the two modes.
        if (groupMode) {
            return sessionPrimaryDevice;
        }
        return playfiController.getZoneDevice(zone);
    }


    /**
     * Removes the devices that are now connected to the zone from the linked devices.
     */
    private void removeConnectedFromLinked() {
        // A requested device that now reports as connected counts as acknowledged. When nothing is
        // left to link and no remote unlink is pending, the progress highlight turns off.
        List<DeviceGroup> connected = playfiController.getZoneDevicesSorted(zone, SortOrder.CONNECTED_TO_ZONE);
        if (connected != null) {
            for (DeviceGroup connectedBean : connected) {
                linkedDevices.remove(connectedBean);
            }

            if (linkedDevices.size() == 0 && pendingRemoteUnlinks.size() == 0) {
                progressVisible = false;
            }
        }
    }


    /**
     * Removes the devices that are in the pending unlink list and are no longer listed as connected.
     */
    private synchronized void pruneDevices() {

        // Synchronized on the panel. In group mode the session's device list takes the place of
        // the zone's connected list.
        List<DeviceGroup> connectedDevices;

        if (groupMode) {
            connectedDevices = groupDevices;
        } else {
            connectedDevices = playfiController.getZoneDevicesSorted(zone, SortOrder.CONNECTED_TO_ZONE);
        }

        try {
            /* Run through remote unlinked list and prune any devices unlinked from the reported connected devices */
            if (pendingRemoteUnlinks != null && connectedDevices != null) {
                // Iterates over a copy so that removing from pendingRemoteUnlinks inside the loop
                // does not disturb the iteration.
                for (DeviceGroup item : new ArrayList<>(pendingRemoteUnlinks)) {
                    boolean stillConnected = connectedDevices.contains(item);

                    if (!stillConnected) {
                        pendingUnlinkDevices.remove(item);
                        pendingRemoteUnlinks.remove(item);
                    }
                }
            }
            // The redraw runs even when nothing was pruned and even when the connected list is
            // null.
            refreshPanel();
        } catch (Exception exp) {
            // Removing while iterating may fail; retry with the remaining devices
            pruneDevices();
        }
    }


    /**
     * Reached through onZoneChanged. The zone module is marked as switching, a playback mode of
     * NONE is raised to CONNECTING while other modes are kept, and the zone name shows the
     * connecting text.
     */
    private void setConnectingMode() {
        Logger.debug(TAG, "setConnectedOrConnectingSwitchDeviceMode()");
        speakerStateManager.setModuleState(SpeakerPanelState.CONNECTED_OR_CONNECTING_SWITCH_DEVICE, ModuleRegistry.describeZone(zone));

        if (speakerStateManager.getPlaybackMode(ModuleRegistry.describeZone(zone)) == ConnectionState.NONE) {
            speakerStateManager.setPlaybackMode(ConnectionState.CONNECTING, ModuleRegistry.describeZone(zone));
        }

        // refreshPanel runs twice on this path, once inside showConnectingState and once after it.
        showConnectingState();
        refreshPanel();
    }


    private void showConnectingState() {
        String localizedConnectingString = context.getString(R.string.Connecting);
        // resolveDisplayName builds the zone's display name from the localized connecting text.
        // The result is stored at the zone's index in the app session.
        String zoneName = SpeakerHelper.resolveDisplayName(zone, localizedConnectingString);

        zoneStatusManager.setZoneName(zoneName, zoneStatusManager.getZoneIndex(zone));
        refreshPanel();
    }


    /**
     * The footer divider shows only in landscape with the button VISIBLE. A button that is
     * INVISIBLE or GONE hides the divider.
     */
    private void updateDividerFooter() {
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && switchButton.getVisibility() == View.VISIBLE) {
            dividerFooter.setVisibility(View.VISIBLE);
        } else {
            dividerFooter.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the button's resting state: GONE in critical listening or in a PLAYFI_SPOTIFY_SESSION
     * session, otherwise INVISIBLE so it keeps its space. Callers set VISIBLE themselves when a
     * switch has something to confirm.
     */
    final void updateSwitchButtonVisibility() {
        final boolean criticalListening = SpeakerHelper.isCriticalListening(zone);
        // With no session, for example before any redistribution was entered, this counts as not
        // being a PLAYFI_SPOTIFY_SESSION group.
        final boolean spotifyGroup = session != null ? session.getSessionType().equals(SessionType.PLAYFI_SPOTIFY_SESSION) : false;
        switchButton.setVisibility((criticalListening || spotifyGroup) ? View.GONE : View.INVISIBLE);
        updateDividerFooter();
    }


    private void updateTitle() {
        if (SpeakerHelper.isCriticalListening(zone)) {
            panelTitle.setText(R.string.Critical_Listening_Mode);
        } else {
            panelTitle.setText(R.string.Speakers);
        }
    }

    /**
     * Show expansion file missing dialog.
     */
    private void showExpansionFileMissingDialog() {
        // The OK button hands this panel to PopToModuleFragmentListener.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setIcon(R.drawable.warning_icon_yellow);
        builder.setTitle(R.string.Expansion_File_Missing);
        builder.setMessage(R.string.Expansion_File_Missing_Verbose);

        /* OK button. */
        builder.setPositiveButton(android.R.string.ok, new PopToModuleFragmentListener(this));

        builder.show();
    }


    /**
     * onPanelShown fires from showPanel only when the sheet expands, and onPanelHidden fires from
     * hidePanel only when it collapses.
     */
    public interface PanelStateListener {
        void onPanelShown();

        void onPanelHidden();
    }


    /**
     * Runs release again when the object is finalized. release handles a timer and a device linker
     * that are already gone.
     */
    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    /**
     * Reached through onDeviceChanged. It records the device as the zone's control info and writes
     * back the module state captured by linkDevice before asking the controller to play the source
     * on it.
     */
    private void pairWithDevice(DeviceGroup bean) {
        Logger.verbose(TAG, "pairWithDevice - " + bean.getGroupLabel());

        speakerStateManager.setControlInfo(bean, ModuleRegistry.describeZone(zone));
        speakerStateManager.setModuleState(connectionState, ModuleRegistry.describeZone(zone));

        // Defaults to PLAY_FI and uses CRITICAL_LISTENING only in a critical zone when no
        // critical-listening exit is pending. A GroupException clears the connecting playback
        // mode, shows a failure message and refreshes.
        ChannelKind channelKind = ChannelKind.PLAY_FI;
        try {

            if (SpeakerHelper.isCriticalListening(zone)) {
                if (!criticalListeningPending) {
                    channelKind = ChannelKind.CRITICAL_LISTENING;
                    criticalListeningPending = false;
                }
            }
            // Success only redraws. Completion arrives later as STATE_PAIRED in onEvent, which
            // clears pendingDevice and links the queued devices.
            playfiController.playSourceOnZone(bean, zone, channelKind);

            refreshPanel();
        } catch (DeviceGroup.GroupException groupException) {
            if (speakerStateManager.getPlaybackMode(ModuleRegistry.describeZone(zone)) == ConnectionState.CONNECTING) {
                speakerStateManager.setPlaybackMode(ConnectionState.NONE, ModuleRegistry.describeZone(zone));
            }
            Toast.makeText(context.getApplicationContext(), context.getString(R.string.Operation_Failed, bean.getGroupLabel()), Toast.LENGTH_SHORT).show();
            refreshPanel();
        }
    }


    /**
     * Attempt primary speaker switch.
     */
    public void attemptPrimarySwitch() {
        // Acts only in critical listening, with pendingDevice as the target. The checks run in
        // order (source compatibility, stereo pair, first label "1"), and the first failure shows
        // its message. A device that passes sets pairingRequested and is linked without a forced
        // switch or muting.
        if (SpeakerHelper.isCriticalListening(zone)) {
            final DeviceGroup mCandidateDevice = getCandidateDevice();

            if (mCandidateDevice != null) {
                String errorMessage = context.getString(R.string.Device_Not_Compatible);
                boolean inCompatibleDevice = false;

                MediaSourceType sourceType = playerManager.getSourceKind(zone);
                if (!playerManager.canPlaySource(mCandidateDevice, sourceType, zone)) {
                    inCompatibleDevice = true;
                    errorMessage = zoneStatusManager.getNotCertifiedMessage(context, sourceType);
                } else if (mCandidateDevice.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES) {
                    /* Critical Listening should be disabled for Stereo Pairs. */
                    inCompatibleDevice = true;
                    errorMessage = context.getString(R.string.Critical_Listening_Stereo_Pair);
                } else if (mCandidateDevice.getFirstDeviceLabel().equals("1")) {
                    /* Critical Listening should be disabled for old generation devices */
                    inCompatibleDevice = true;
                    errorMessage = context.getString(R.string.Device_Not_Compatible);
                }

                if (inCompatibleDevice) {
                    Toast.makeText(context.getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                } else {
                    pairingRequested = true;
                    linkDevice(mCandidateDevice, false, false);
                }
            }
        }
    }


    /**
     * Gets the linked devices.
     *
     * @return the linked devices.
     */
    public List<DeviceGroup> getLinkedDevices() {

        // Returns the live list, so a caller's changes show up in the panel's link tracking.
        return this.linkedDevices;

    }


    /**
     * Returns the current panel state.
     *
     * @return the state of the bottom sheet
     */
    public int getPanelState() {
        // Binds the views on first use, so it works even before initViews has been called.
        if (bottomSheetBehavior == null) {
            initViews();
        }
        return bottomSheetBehavior.getState();
    }


    public DeviceGroup getSelectedDevice() {

        // pendingDevice, the critical-listening target, wins over selectedDevice. The result is
        // null when neither is set.
        if (pendingDevice != null) {
            return pendingDevice;
        }
        if (selectedDevice != null) {
            return selectedDevice;
        }
        return null;
    }


    /**
     * Returns the pendingRemoteUnlinks.
     */
    public List<DeviceGroup> getPendingRemoteUnlinks() {
        // Returns the live list that the progress rows and the timer read.
        return pendingRemoteUnlinks;
    }


    /**
     * Hide panel.
     */
    public void hidePanel() {
        // Collapsing also leaves group mode and ends any switch. Listeners stay registered while a
        // pending device, a link or a remote unlink is outstanding, so their acknowledgements
        // still reach onEvent.
        if (canCollapse) {
            if (bottomSheetBehavior != null && bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                if (groupMode) {
                    // Queued links are dropped here only when leaving group mode.
                    pendingLinkDevices.clear();
                }
                primarySwitchInProgress = false;
                groupMode = false;

                if (pendingDevice == null && linkedDevices.size() == 0 && pendingRemoteUnlinks.size() == 0) {
                    playfiController.removeEventListener(this);
                    playfiController.removeSessionListener(this);
                }

                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                listener.onPanelHidden();
                updateSwitchButtonVisibility();
                savedGroupDevices.clear();
            }
        } else {
            resetSelection();
        }
        // Runs in both branches, so the button is always hidden afterwards, even when the sheet
        // was already collapsed.
        switchButton.setVisibility(View.INVISIBLE);
    }


    /**
     * Changes Critical Listening State
     */
    public void updateCriticalMode() {
        // HIGH quality in critical listening, STANDARD otherwise. STATE_PAIRED applies the same
        // mapping.
        AudioQuality audioQuality = AudioQuality.STANDARD;
        if (SpeakerHelper.isCriticalListening(zone)) {
            audioQuality = AudioQuality.HIGH;
        }
        playerManager.setAudioResolution(zone, audioQuality);
    }


    /**
     * Binds the views of the panel.
     */
    public void initViews() {
        // Each call creates a new adapter and new listeners. switchButton and dividerFooter are
        // bound here, and most other methods dereference them.
        bottomSheetBehavior = BottomSheetBehavior.from(rootView.findViewById(R.id.add_remove_switch_speakers_bottom_sheet));
        constraintLayout = rootView.findViewById(R.id.constraint_layout);
        switchButtonContainer= rootView.findViewById(R.id.switch_button_container);
        panelTitle = rootView.findViewById(R.id.addRemoveSwitchSpeakersPanelTitle);
        leftImageView = rootView.findViewById(R.id.speakerPanelLeftImageView);
        rightImageView = rootView.findViewById(R.id.speakerPanelRightImageView);
        recyclerView = rootView.findViewById(R.id.addRemovePanelRecyclerView);
        divider = rootView.findViewById(R.id.divider);
        dividerFooter = rootView.findViewById(R.id.divider_footer);

        speakerAdapter = new CheckboxItemAdapter(this);
        speakerAdapter.setHasStableIds(true);
        recyclerView.setAdapter(speakerAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));


        // The switch starts checked. Unchecking it outside redistribution shows the turn-off
        // dialog, resets the zone type at once, queues the current primary and starts a switch
        // with the button disabled.
        speakerSwitch = rootView.findViewById(R.id.speakerSwitch);
        speakerSwitch.setChecked(true);
        speakerSwitch.setOnClickListener(v -> {
            if (!redistributing) {
                if (!speakerSwitch.isChecked()) {

                    panelNavigator.showTurnOffCriticalListeningDialog(new ZoneCallbackRelay(this));
                    ModuleRegistry.getInstance().setZoneType(ZoneModule.ZoneType.DEFAULT_ZONE, ModuleRegistry.describeZone(zone));
                    pendingLinkDevices.add(getPrimaryDevice());
                    criticalListeningPending = true;
                    primarySwitchInProgress = true;
                    linkEnabled = false;
                }
            } else {
                // During redistribution the switch cannot be turned off. It is checked again right
                // after the dialog is shown.
                panelNavigator.showLimitedToOneSpeakerDialog(null);
                speakerSwitch.setChecked(true);
            }
        });
        rightImageView.setOnClickListener(v -> showContextMenu(v));
        leftImageView.setOnClickListener(v -> hidePanel());
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetStateCallback(this));

        // Bound before updateSwitchButtonVisibility, which reads it.
        switchButton = rootView.findViewById(R.id.switch_button);
        updateSwitchButtonVisibility();
        switchButton.setOnClickListener(v -> {
            // Acts only when the button is enabled and either something is queued or the zone is
            // in critical listening, where the target is pendingDevice. Example: the user
            // deselects primary P in a zone that also holds B, so the queue is [B] and the target
            // is the controller's first device of [B].
            if (linkEnabled && (pendingLinkDevices.size() > 0 || SpeakerHelper.isCriticalListening(zone))) {
                ModuleRegistry.getInstance().setZoneType(ZoneModule.ZoneType.DEFAULT_ZONE, ModuleRegistry.describeZone(zone));
                criticalListeningPending = false;
                updateSwitchButtonVisibility();
                String errorMessage;
                boolean inCompatibleDevice;
                final DeviceGroup mCandidateDevice = getCandidateDevice();
                if (mCandidateDevice != null) {
                    selectedDevice = mCandidateDevice;
                    // selectedDevice is set first so its row shows progress. It is set back to
                    // null if the device cannot play the current source.
                    progressVisible = true;
                    errorMessage = context.getString(R.string.Device_Not_Compatible);
                    inCompatibleDevice = false;
                    MediaSourceType sourceType = playerManager.getSourceKind(zone);
                    if (!playerManager.canPlaySource(mCandidateDevice, sourceType, zone)) {
                        inCompatibleDevice = true;
                        errorMessage = zoneStatusManager.getNotCertifiedMessage(context, sourceType);
                    }
                    if (inCompatibleDevice) {
                        selectedDevice = null;
                        Toast.makeText(context.getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                    } else {
                        // Added to linkedDevices before the redraw so the row shows progress until
                        // the device reports as connected.
                        linkedDevices.add(mCandidateDevice);
                        refreshPanel();
                        linkDevice(mCandidateDevice, false, false);
                    }
                    // Collapse is enabled again whether or not the device was compatible, but only
                    // when a candidate existed.
                    canCollapse = true;
                }
            }
        });
    }


    /**
     * Checks whether any of the device's parts is an old generation device.
     *
     * @param bean the device
     */
    private boolean isOldGenDevice(DeviceGroup bean) {
        // Returns true at the first part whose label is "1". A device with no parts returns false.
        for (String applicationId : bean.getDeviceNames()) {
            if (bean.getLabelByName(applicationId).equals("1")) {
                return true;
            }
        }
        return false;
    }


    /**
     * Setter for pendingDevice.
     *
     * @param pendingDevice the device to switch to
     */
    public void setPendingDevice(DeviceGroup pendingDevice) {
        // Stored as given. Passing null clears the critical-listening target, and a non-null value
        // keeps listeners registered in hidePanel.
        this.pendingDevice = pendingDevice;
    }

    /**
     * Device to switch to in Critical Listening.
     */
    private DeviceGroup pendingDevice;


    /**
     * If a critical switch is pending, the captured module state is written back first. Afterwards
     * the context is null, so onEvent returns early, while the bound views stay in place.
     */
    public void release() {
        if (pendingDevice != null && speakerStateManager != null && connectionState != null && zone != null) {
            speakerStateManager.setModuleState(connectionState, ModuleRegistry.describeZone(zone));
        }

        context = null;
        listener = null;
        stopLinkTimer();

        /* Detach all metadata listeners. */
        playerManager.removeStatusListener(this, zone);
        // Both player listeners are removed, undoing the subscription that STATE_PAIRED makes.
        playerManager.removeQueueListener(this, zone);
        playfiController.removeSessionListener(this);
        playfiController.removeEventListener(this);

        if (deviceLinker != null) {
            deviceLinker.release();
        }
        deviceLinker = null;

    }


    /**
     * Events received from the PlayFi SDK
     */
    @Override
    public void onEvent(ControllerEvent event, String udn, ZoneId eventZone) {
        // Events that arrive after release are ignored.
        if (context == null) {
            return;
        }


        // Only events for this panel's zone are handled. In group mode that zone is
        // REDISTRIBUTION_ZONE.
        if (this.zone == eventZone) {
            switch (event) {

                // Unpairing or a finished unlink prunes the pending unlinks and then breaks to the
                // shared tail below, so acknowledgement cleanup and the conditional redraw run
                // twice for these events.
                case UNLINK_ATTEMPT_COMPLETE:
                case STATE_UNPAIRED:
                    pruneDevices();
                    removeConnectedFromLinked();
                    pendingDevice = null;

                    Logger.debug(TAG, "stateChanged() called with: mbIsPrimarySwitchInProgress " + primarySwitchInProgress);

                    if (!primarySwitchInProgress && !groupMode) {
                        refreshPanel();
                    }

                    ackPending = false;
                    break;
                // Handled only by the shared tail after the switch.
                case LINK_ATTEMPT_COMPLETE:
                    break;
                // Status changes only redraw, and only when no switch or group session is active.
                // The return skips the shared tail.
                case LINKED_DEVICE_TAKE_OVER:
                case COMMUNICATION_LOST:
                case POWER_OFF:
                case TAKEN_OVER:
                case RSSI_HAS_CHANGED:
                case SET_DEVICE_NAME:
                case NETWORK_HAS_CHANGED:
                    Logger.debug(TAG, "stateChanged() called with: mbIsPrimarySwitchInProgress " + primarySwitchInProgress);

                    if (!primarySwitchInProgress && !groupMode) {
                        refreshPanel();
                    }
                    return;
                // The new primary has paired. Audio quality is set, and if the zone is selected or
                // a preset start is in progress, player listeners are added and the queued devices
                // are linked to the zone.
                case STATE_PAIRED: {

                    AudioQuality audioQuality = AudioQuality.STANDARD;
                    if (SpeakerHelper.isCriticalListening(zone)) {
                        audioQuality = AudioQuality.HIGH;
                    }

                    playerManager.setAudioResolution(zone, audioQuality);

                    // linkDevice sets the selected flag, so a switch started from this panel
                    // reaches this branch.
                    if (speakerStateManager.isSelected(ModuleRegistry.describeZone(zone)) || speakerStateManager.getModuleState(ModuleRegistry.describeZone(zone)) == SpeakerPanelState.PRESET_PLAYBACK_INITIALIZATION_IN_PROGRESS) {
                        playerManager.addStatusListener(AddRemoveSwitchSpeakersPanel.this, zone);
                        playerManager.addQueueListener(AddRemoveSwitchSpeakersPanel.this, zone);

                        linkRemoteSessions(zone);

                    }

                    removeConnectedFromLinked();
                    pendingDevice = null;

                    // The zone type is reset unless a critical-listening exit or a requested
                    // pairing is under way. Both flags are then cleared.
                    if (!criticalListeningPending && !pairingRequested) {
                        speakerStateManager.setZoneType(ZoneModule.ZoneType.DEFAULT_ZONE, ModuleRegistry.describeZone(zone));
                    }

                    ackPending = false;
                    pairingRequested = false;
                    // Re-enables the critical-listening switch that was locked when the switch
                    // started.
                    speakerSwitch.setClickable(true);

                    updateCriticalMode();

                    refreshPanel();
                    return;
                }
                // Newly found devices redraw the list only outside a switch and outside group
                // mode.
                case FOUND_DEVICES:
                    if (!primarySwitchInProgress && !groupMode) {
                        if (context != null) {
                            refreshPanel();
                        }
                    }

                    return;
                default:
                    return;
            }

            // Shared tail for the unpair, unlink-complete and link-complete cases: acknowledge
            // connected devices, clear the pending target, redraw when idle and clear ackPending.
            removeConnectedFromLinked();
            pendingDevice = null;

            Logger.debug(TAG, "stateChanged() called with: mbIsPrimarySwitchInProgress " + primarySwitchInProgress);

            if (!primarySwitchInProgress && !groupMode) {
                refreshPanel();
            }

            ackPending = false;
        }
    }

    @Override
    public void createGroup(final String groupName) {
        // Copies the snapshot on the UI thread so later redraws cannot change what is saved. If
        // canSaveGroups returns false, nothing happens and no message is shown.
        final List<DeviceGroup> groupToSave = new ArrayList<>(savedGroupDevices);
        new Thread(() -> {
            if (playfiController.canSaveGroups()) {
                boolean saved = false;
                try {
                    saved = playfiController.setGroup(groupName, groupToSave);
                } catch (DeviceGroup.GroupException e) {
                    // Ignore
                }
                // A false result and a GroupException both lead to the Groups_Maximum_Verbose
                // message. Both outcomes collapse the panel on the handler's thread.
                if (saved) {
                    handler.post(() -> {
                        savedGroupDevices.clear();
                        String message = String.format(context.getString(R.string.Group_has_been_saved), groupName);
                        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        hidePanel();
                    });
                } else {
                    handler.post(() -> {
                        String message = context.getString(R.string.Groups_Maximum_Verbose);
                        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        hidePanel();
                    });
                }
            }
        }).start();
    }

    @Override
    public void overwriteGroup(final DeviceGroup2 group) {
        new Thread(() -> {
            // Example: group {A,B} with snapshot {B,C} gives add {A} and remove {C}, so the
            // controller is called with the snapshot. Group {A,B} with snapshot {A,B} gives two
            // empty sets, so nothing is sent and the panel stays open.
            Set<DeviceGroup> devicesToAdd = new LinkedHashSet<>(group.getDevices());
            devicesToAdd.removeAll(savedGroupDevices);
            Set<DeviceGroup> devicesToRemove = new LinkedHashSet<>(savedGroupDevices);
            devicesToRemove.removeAll(group.getDevices());
            // The controller is called only when membership changed. A GroupException shows a
            // failure message.
            if (devicesToAdd.size() != 0 || devicesToRemove.size() != 0) {
                try {
                    playfiController.setSourceDevices(group, savedGroupDevices);
                    handler.post(() -> {
                        savedGroupDevices.clear();
                        String message = String.format(context.getString(R.string.Group_has_been_saved), group.getGroupName());
                        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        hidePanel();
                    });
                } catch (DeviceGroup.GroupException e) {
                    // A failed overwrite only shows a message. The panel and the snapshot are left
                    // as they are.
                    handler.post(() -> Toast.makeText(context.getApplicationContext(), context.getString(R.string.Operation_Failed, group.getGroupName()), Toast.LENGTH_LONG).show());
                }
            }
        }).start();
    }

    @Override
    public void overwriteSpotifyGroup(ServiceAccount serviceAccount) {
        // Uses the account's name as the group name. Passing the account makes the task compare
        // memberships instead of creating a group.
        saveSpotifyGroup(serviceAccount.getName(), serviceAccount);
    }

    void saveSpotifyGroup(final String groupName, final ServiceAccount serviceAccount) {
        // Hands the live groupDevices list to the task, which runs without a reference to this
        // panel.
        new SpotifyGroupSaveTask(context, groupName, groupDevices, serviceAccount).execute();
    }

    @Override
    public void createSpotifyGroup(final String groupName) {
        // Checks every session device. Each failing check shows its own toast and blocks the save,
        // and the loop goes on, so several toasts may queue up. Per device the checks run in
        // order: label "1", update in progress, hasAnyDeviceKindDa, standalone speaker, then
        // membership in an existing account.
        final List<ServiceAccount> spotifyServices = playfiController.queryMedia(ServiceAccount.ServiceType.SPOTIFY);
        boolean isCompatilbe = true;
        for (DeviceGroup currentSpeaker : groupDevices) {
            if (isOldGenDevice(currentSpeaker)) {
                Toast.makeText(context, R.string.Old_Gen_Device_Spotify_Not_Supported, Toast.LENGTH_SHORT).show();
                isCompatilbe = false;
            } else if (playfiController.isUpdateInProgressForDevice(currentSpeaker)) {
                Toast.makeText(context, R.string.Update_In_Progress, Toast.LENGTH_SHORT).show();
                isCompatilbe = false;
            } else {
                if (!currentSpeaker.hasAnyDeviceKindDa()) {
                    Toast.makeText(context, R.string.Spotify_Not_Certified, Toast.LENGTH_SHORT).show();
                    isCompatilbe = false;
                } else if (AppSession.isStandaloneSpeaker(currentSpeaker)) {
                    Toast.makeText(context, R.string.Unplug_mini_jack_to_use, Toast.LENGTH_SHORT).show();
                    isCompatilbe = false;
                } else {
                    // Only the first account that already contains the device is named in the
                    // toast.
                    for(ServiceAccount spotifyService : spotifyServices){
                        if(spotifyService.getDevices().contains(currentSpeaker)){
                            showRemoveSpeakerFirstToast(spotifyService.getName());
                            isCompatilbe = false;
                            break;
                        }
                    }
                }
            }
        }

        if (isCompatilbe) {
            // A single-device group first asks for confirmation through ZoneNamedCallback. Larger
            // groups are saved at once with no account, which takes the task's create path.
            if(groupDevices.size() == 1) {
                panelNavigator.showConfirmGroupDialog(new ZoneNamedCallback(this, groupName));
            } else {
                saveSpotifyGroup(groupName, null);
            }
        }
    }

    @Override
    public void onPositive() {
        // Replays a tap on the switch button, so the same gating on linkEnabled and the queue
        // applies.
        switchButton.performClick();

    }

    @Override
    public void onNegative() {
        // Declining abandons the selection and collapses the panel.
        resetSelection();
    }

    @Override
    public void onConnect() {
        EmptyCallbacks.onConnect(this);
    }

    @Override
    public void onDismiss() {
        EmptyCallbacks.onDismiss(this);
    }


    /**
     * Waits for up to sixty one-second sleeps, about a minute, unless cancelled. At the end it
     * does nothing if every request was answered; otherwise it gives up on the outstanding ones
     * and rebuilds the session view.
     */
    private class LinkUnlinkTimerTask extends PriorityTask<Void, Void, Void> {

        /**
         * Counts the sleeps that have passed. stopLinkTimer reads it for logging.
         */
        private int handler = 0;

        int getHandler() {
            return handler;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // An interrupted sleep still counts as one step. The loop ends on cancellation or
            // after sixty steps.
            while (!isCancelled() && handler < 60) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Ignore
                }
                handler++;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void userPasses) {
            if (linkedDevices.size() == 0 && pendingRemoteUnlinks.size() == 0) {
                return;
            }

            Logger.debug(TAG, "Didn't receive ack for all link/unlink requests, force unpair to enable redistribution");
            // The counter resets and both request lists are cleared, so the progress rows
            // disappear on the redraw.
            handler = 0;
            linkedDevices.clear();
            pendingRemoteUnlinks.clear();

            // Skipped after release, when the context is null.
            if (context != null) {
                updateRedistributionZone(sessionId, groupDevices, getPrimaryDevice(), redistributing);
            }
        }
    }

    /**
     * Unlinks a device from the primary device of the redistribution session.
     */
    public void unlinkRemoteDevice(DeviceGroup bean) {
        // Unlinks a device in group mode. It needs a primary. The device is marked, queued in
        // pendingRemoteUnlinks so its row shows progress, the view is redrawn, the timer is
        // started and the request goes to the primary. pruneDevices or the timer later clears the
        // entry.
        Logger.debug(TAG, "remoteUnlinkDevice() called with: device = [" + bean.getGroupLabel() + "]");
        if (getPrimaryDevice() == null) {
            return;
        }
        if (remoteLinkManager.canLink(bean) || remoteLinkManager.canUnlink(bean)) {

            remoteLinkManager.markUnlinked(bean);
            pendingRemoteUnlinks.add(bean);

            updateRedistributionZone(sessionId, groupDevices, getPrimaryDevice(), redistributing);
            startLinkTimer();
            remoteLinkManager.remoteUnlinkDevice2(getPrimaryDevice(), bean, new DeviceListMoveListener(this));
        }
    }


    /**
     * Adds the given devices to the linked devices.
     *
     * @param groupDevices the devices to add
     */
    public void linkGroupDevices(final List<DeviceGroup> groupDevices) {
        // Adds without a duplicate check. These rows show progress until the devices report as
        // connected, a session update lists them, or the timer ends.
        linkedDevices.addAll(groupDevices);
    }

    /**
     * Adds the given devices to the linked devices.
     *
     * @param devices the devices to add
     */
    public void addLinkedDevices(final List<DeviceGroup> devices) {
        // Same effect as linkGroupDevices. The rows show progress until the devices are
        // acknowledged or the timer clears them.
        linkedDevices.addAll(devices);
    }

    /**
     * Adds the given devices to the devices being unlinked from the distribution, e.g. when the
     * saved panel state is restored.
     *
     * @param devices the devices to add
     */
    public void addUnlinkingProgressDevices(final List<DeviceGroup> devices) {
        // Entries leave this list once pruneDevices sees the device gone from the connected list
        // or the timer ends.
        pendingRemoteUnlinks.addAll(devices);
    }


    /**
     * Links the new device with the primary device of the redistribution session.
     */
    public void linkRemoteDevice(DeviceGroup device) {
        // Mirrors unlinkRemoteDevice for a join. The device goes into linkedDevices first so its
        // row shows progress; removeFromGroup or removeConnectedFromLinked takes it out once the
        // session or the zone reports it.
        Logger.debug(TAG, "remoteLinkDevice() called with: device = [" + device.getGroupLabel() + "]");

        if (getPrimaryDevice() == null) {
            return;
        }

        if (remoteLinkManager.canLink(device) || remoteLinkManager.canUnlink(device)) {

            linkedDevices.add(device);

            /* Mark the device as pending a link. */
            remoteLinkManager.markLinked(device);

            updateRedistributionZone(sessionId, groupDevices, getPrimaryDevice(), redistributing);
            startLinkTimer();
            remoteLinkManager.remoteLinkDevice2(getPrimaryDevice(), device, new DeviceListAddListener(this));
        }
    }


    /**
     * Shows the panel for a redistribution session.
     *
     * @param session              the session
     * @param devices              the devices of the session
     * @param sessionPrimaryDevice the primary device of the session
     * @param redistributing       the redistributing
     */
    public void enterRedistributionZone(PlayFiSession session, final List<DeviceGroup> devices, final DeviceGroup sessionPrimaryDevice, final boolean redistributing) {
        // The panel is stored before updateRedistributionZone reads it. Source sessions are the
        // redistribution, TV multiroom and Windows video types. An AirPlay2 session or an active
        // redistribution only shows the one-speaker dialog and does not expand the sheet.
        this.session = session;

        isSourceSession = this.session.getSessionType().equals(SessionType.PLAYFI_REDISTRIBUTION_SESSION)
                || this.session.getSessionType().equals(SessionType.PLAYFI_TV_MULTIROOM_SESSION)
                || this.session.getSessionType().equals(SessionType.PLAYFI_WINDOWS_VIDEO_SESSION);

        isAirplaySession = this.session.getSessionType().equals(SessionType.PLAYFI_AIRPLAY2_SESSION);
        updateRedistributionZone(session.getUdn(), devices, sessionPrimaryDevice, redistributing);
        if (!redistributing && !isAirplaySession) {
            showPanel();
        }
    }


    /**
     * Enter redistribution zone.
     *
     * @param udn                          the session id
     * @param redistributingSessionDevices the redistributing session devices
     * @param primarySpeaker               the  primary speaker
     * @param redistributing               the  redistributing
     */
    void updateRedistributionZone(final String udn, final List<DeviceGroup> redistributingSessionDevices, DeviceGroup primarySpeaker, boolean redistributing) {

        // With redistribution on or an AirPlay2 session, only the dialog is shown and the other
        // state stays as it was. Otherwise the panel switches to REDISTRIBUTION_ZONE group mode.
        // Remote requests and session updates call this again to redraw.
        this.redistributing = redistributing;
        if (this.redistributing || isAirplaySession) {
            panelNavigator.showLimitedToOneSpeakerDialog(new SessionZoneCallback(this));
        } else {
            this.zone = ZoneId.REDISTRIBUTION_ZONE;
            this.groupDevices = redistributingSessionDevices;
            sessionPrimaryDevice = primarySpeaker;
            groupMode = true;
            ackPending = false;
            speakerSwitch.setChecked(true);
            this.sessionId = udn;

            updateTitle();
            List<DeviceGroup> sortedBySpeakerName;
            // If the controller returns null here, updateSpeakerList leaves the rows unchanged and
            // only refreshPanel's rebuild applies.
            sortedBySpeakerName = playfiController.getZoneDevicesSorted(this.zone, SortOrder.ALPHABETICAL);
            refreshPanel();
            updateSpeakerList(sortedBySpeakerName, this.groupDevices);
        }
    }


    /**
     * Shows the panel for the given zone.
     *
     * @param zone the zone
     */
    public void showForZone(ZoneId zone) {
        // Leaves group and redistribution state, restyles the button and shows the given zone.
        // Afterwards it resumes whatever was pending, which is why pendingDevice and
        // selectedDevice are read at the end.
        this.zone = zone;
        groupMode = false;
        ackPending = false;
        speakerSwitch.setChecked(true);
        redistributing = false;
        isSourceSession = false;
        switchButton.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.next_button_rounded_rectangle_drawable));
        switchButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.modular_list_item_background_color)));
        showPanel();
        refreshPanel();
        // If the pending target is already the primary, the switch is finished. Otherwise the
        // critical-listening switch is retried with the critical-listening switch locked and
        // progress shown.
        if (pendingDevice != null) {
            if (getPrimaryDevice() != null && Objects.equals(getPrimaryDevice().getGroupId(), pendingDevice.getGroupId())) {
                pendingDevice = null;
                pairingRequested = false;
                return;
            }
            speakerSwitch.setClickable(false);
            progressVisible = true;
            pairingRequested = true;
            attemptPrimarySwitch();
        } else if (selectedDevice != null) {
            switchButton.performClick();
        }
    }


    /**
     * Returns the device to switch to.
     */
    public DeviceGroup getCandidateDevice() {
        // In critical listening the target is pendingDevice, which may be null. Otherwise it is
        // the controller's first device of the queued links, or null when nothing is queued.
        if (SpeakerHelper.isCriticalListening(zone)) {
            return pendingDevice;
        }
        if (pendingLinkDevices != null && pendingLinkDevices.size() >= 1) {
            return playfiController.getFirstDevice(pendingLinkDevices);
        }
        return null;
    }


    public void setSelectedDevice(DeviceGroup selectedDevice) {
        this.selectedDevice = selectedDevice;
    }


    @Override
    public void onSessionsAdded(List<PlayFiSession> sessions, String indexOfSessionLead) {

        Logger.debug(TAG, "onSessionsUpdated: ");

        Logger.debug("SessionTesting", "onSessionsUpdated: ");

        // Reacts only to the session whose udn matches sessionId. A changed device list is
        // adopted, devices that have now joined leave linkedDevices, and unlinks that have
        // finished are pruned. The primary is then updated and the view rebuilt.
        for (PlayFiSession session : sessions) {

            String currentSessionId = session.getUdn();

            Logger.debug(TAG, "onSessionsUpdated() called with: " + currentSessionId + " - " + sessionId);
            if (sessionId != null && currentSessionId.contentEquals(sessionId)) {

                if (!groupDevices.equals(session.getSortedDevices())) {
                    groupDevices = session.getSortedDevices();
                    removeFromGroup(groupDevices);
                    pruneDevices();
                }
                sessionPrimaryDevice = session.getMaster();
                updateRedistributionZone(session.getUdn(), groupDevices, session.getMaster(), redistributing);

            }
        }
    }

    /**
     * Removes the session devices from the linked devices.
     *
     * @param sessionDevices the session devices
     */
    private void removeFromGroup(List<DeviceGroup> sessionDevices) {
        // Removing a device that was waiting to join acknowledges it. The redraw runs once for
        // each such device.
        for (DeviceGroup groupBean : sessionDevices) {
            if (linkedDevices.remove(groupBean)) {
                this.groupDevices = sessionDevices;
                updateRedistributionZone(sessionId, this.groupDevices, getPrimaryDevice(), redistributing);
            }
        }
    }

    /**
     * Links the devices pending a link to the given zone.
     */
    private void linkRemoteSessions(ZoneId targetZone) {
        // Called from STATE_PAIRED with this zone. Every queued device except the new primary,
        // compared by group id, is linked asynchronously. The queue is then cleared and the switch
        // ends. A non-empty queue needs getPrimaryDevice to return a device.
        if (pendingLinkDevices != null && pendingLinkDevices.size() != 0) {
            for (DeviceGroup pendingLinkDevice : pendingLinkDevices) {
                if (!pendingLinkDevice.getGroupId().equals(getPrimaryDevice().getGroupId())) {
                    remoteLinkManager.linkDeviceAsync(pendingLinkDevice, targetZone, new ZoneVolumeCallback(this));
                }
            }
            pendingLinkDevices.clear();
            // The chosen target is forgotten once it has become the zone's device.
            if (selectedDevice != null && selectedDevice.equals(playfiController.getZoneDevice(zone))) {
                selectedDevice = null;
            }
            primarySwitchInProgress = false;
            Logger.debug(TAG, "linkCheckDeviceToLocalZone() called");
        }
    }

    @Override
    public void onSessionsUpdated2(List<PlayFiSession> sessions, String currentIndexOfSessionLead) {
        // This session callback and the three below it only log.
        Logger.debug("SessionTesting", "onSessionsCreated: ");
    }


    @Override
    public void onSessionsRemoved(List<PlayFiSession> sessions, String currentIndexOfSessionLead) {
        Logger.debug("SessionTesting", "onSessionsDestroyed: ");
    }

    @Override
    public void onSessionsChanged(List<PlayFiSession> sessions, String currentIndexOfSessionLead) {
        Logger.debug("SessionTesting", "onSessionsUnchanged: ");
    }

    @Override
    public void onError(String errorMessage) {
        Logger.debug("SessionTesting", "onSessionsNotFound: ");
    }


    /**
     * Hides the panel when the user touches outside of it.
     *
     * @return whether the touch was consumed
     */
    public boolean onTouchOutside(MotionEvent event) {
        // Reacts only to ACTION_DOWN while expanded, comparing raw screen coordinates with the
        // root view's global rectangle. Example: the root covers y 800 to 1920 and a tap lands at
        // y 300, so the panel collapses and the touch is consumed.
        boolean result = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            Rect outRect = new Rect();
            rootView.getGlobalVisibleRect(outRect);
            if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                hidePanel();
                result = true;
            }
        }
        return result;
    }

    /**
     * Update panel.
     *
     * @param sortedByDevices the sorted by devices
     * @param linkedDevices   the devices connected to the zone
     */
    private void updateSpeakerList(List<DeviceGroup> sortedByDevices, List<DeviceGroup> linkedDevices) {

        // Builds one row per device in alphabetical order. The parameter linkedDevices, the
        // connected or session devices, hides the field of the same name, which holds requested
        // links and is reached as this.linkedDevices. Later steps below override earlier ones, and
        // the pending-unlink state is applied last.
        if (sortedByDevices != null && linkedDevices != null) {
            ListItemRules iconRules = new ListItemRules(context);
            List<SpeakerListItem> sortedSpeakers = new ArrayList<>();

            int index = 0;
            int iconColor;
            for (DeviceGroup device : sortedByDevices) {
                // Colors cycle with the row index. With three colors, rows 0 to 4 get colors 0, 1,
                // 2, 0, 1.
                iconColor = index++ % ListItemRules.iconColorIds.size();
                iconColor = ListItemRules.iconColorIds.get(iconColor);

                // These holders and the builder are out-parameters that resolveIcon fills for the
                // in-use checks below.
                AtomicBoolean isDefaultIcon = new AtomicBoolean(false);
                AtomicBoolean inUse = new AtomicBoolean(false);
                AtomicBoolean isConnecting = new AtomicBoolean(false);
                AtomicBoolean hasOtherInUseReason = new AtomicBoolean(false);
                final StringBuilder speakerText = new StringBuilder();
                SpeakerListItem item = new SpeakerListItem(SpeakerItemType.LIST_ITEM_SPEAKER_ICON_TEXT_CHECKBOX);
                item.setLabel(device.getGroupLabel());
                item.setData(device);

                // Rows for connected devices.
                if (linkedDevices.contains(device)) { // LINKED DEVICE

                    item.setActive(true); // default

                    // Connected rows are dimmed unless a switch is in progress.
                    item.setDimmed(!primarySwitchInProgress); // default
                    item.setClickable(false);

                    if (device.equals(getPrimaryDevice()) && !ackPending) {
                        // PRIMARY Device/MAIN SPEAKER is specified
                        item.setActive(canCollapse);

                        // The primary's active flag follows canCollapse, so during a switch the
                        // primary row shows as inactive.
                        item.setState(SpeakerItemState.PRIMARY_DEVICE);
                        if (isSourceSession) {
                            item.setText(context.getText(R.string.Source_Device));
                        } else {
                            item.setText(context.getText(R.string.Primary_Speaker));
                        }

                        if (groupMode) {
                            item.setDimmed(false);
                            item.setClickable(true);
                            item.setEnabled(false);
                        }

                        // Reads the field: the primary row is disabled while any link request is
                        // outstanding.
                        if (this.linkedDevices.size() != 0) {
                            item.setEnabled(false);
                        }
                    } else if (selectedDevice != null && device.getGroupId().equals(selectedDevice.getGroupId())) {
                        // Spinner  for enabled speakers
                        item.setState(SpeakerItemState.PROGRESS);
                        // The row of the chosen switch target shows a progress state.
                        item.setDividerVisible(true);
                        item.setHighlighted(true);
                        item.setActive(false);
                    } else {
                        // NOT PRIMARY DEVICE is specified
                        item.setState(SpeakerItemState.LINKED_DEVICE);
                    }

                    // If has been removed but not yet a confirmation
                    if (pendingRemoteUnlinks.contains(device)) {
                        // The same progress state is applied again at the end of the row, so the
                        // later steps cannot undo it.
                        item.setEnabled(false);
                        item.setDividerVisible(true);
                        item.setHighlighted(progressVisible);
                        item.setState(SpeakerItemState.PROGRESS);
                    }

                    // In group mode every row not pending an unlink becomes active, dimmed and
                    // NONE, replacing the state set above, the primary's included.
                    if (groupMode) {
                        if (!device.equals(getPrimaryDevice())) {
                            item.setDimmed(true);
                        }
                        if (pendingRemoteUnlinks != null && pendingRemoteUnlinks.contains(device)) {
                            item.setEnabled(false);
                            item.setDividerVisible(true);
                            item.setHighlighted(progressVisible);
                            item.setState(SpeakerItemState.PROGRESS);
                        } else {
                            item.setActive(true);
                            item.setDimmed(true);
                            item.setState(SpeakerItemState.NONE);
                        }
                    }

                } else if (this.linkedDevices != null && this.linkedDevices.contains(device) || remoteLinkManager.isTracked(device.getGroupId())) {

                    // awaiting confirmation from the sender
                    if (this.linkedDevices != null && this.linkedDevices.contains(device)) {
                        // Rows not connected but requested by this panel show progress. Rows only
                        // tracked by the link manager show as plain, enabled rows.
                        item.setEnabled(false);
                        item.setDividerVisible(true);
                        item.setHighlighted(progressVisible);
                        item.setState(SpeakerItemState.PROGRESS);
                    } else {
                        item.setEnabled(true);
                        item.setActive(false);
                        item.setDimmed(false);
                        item.setState(SpeakerItemState.NONE);
                    }

                } else if (pendingDevice != null && pendingDevice.getGroupId().equals(device.getGroupId())) {
                    // Pending switch "enabled" devices.
                    item.setHighlighted(progressVisible);
                    // The critical-listening switch target shows progress and cannot be tapped
                    // again.
                    item.setDividerVisible(true);
                    item.setEnabled(false);
                    item.setState(SpeakerItemState.PROGRESS);
                } else {
                    // these are "available" speakers or checkboxes that have yet to be "enabled"
                    item.setActive(false);
                    // Available speakers that can be tapped to link.
                    item.setDimmed(false);
                    item.setEnabled(true);
                    item.setState(SpeakerItemState.NONE);


                }

                // Rows for devices not connected. The icon and in-use text come from the default
                // rules, then four zones, taken by index, are scanned for one that is connecting
                // to this device.
                if (!linkedDevices.contains(device)) { // NOT LINKED DEVICE

                    Drawable icon = iconRules.resolveIcon(device, iconColor, isDefaultIcon, inUse, speakerText, isConnecting, hasOtherInUseReason, zone, ListItemRules.allRulesEnabledView, ListItemRuleRegistry.getDefaultRules());
                    item.setIcon(icon);
                    item.setActive(false);
                    item.setDimmed(false);

                    /* Check whether any zone is connecting to this device. */
                    for (int i = 0; i < 4; i++) {

                        String targetZone = ModuleRegistry.describeZone(zoneStatusManager.getZoneByIndex(i));

                        DeviceGroup connectingDevice = speakerStateManager.getControlInfo(targetZone);
                        List<DeviceGroup> joinDevices = speakerStateManager.getZoneList(targetZone);

                        // A zone in CONNECTING_STATE whose control device or zone list includes
                        // this device blocks the row. The first match sets the blocking icon and
                        // the connecting text and ends the scan.
                        if ((connectingDevice != null && speakerStateManager.getModuleState(targetZone) == SpeakerPanelState.CONNECTING_STATE && connectingDevice.getGroupId().equals(device.getGroupId())) || (joinDevices != null && speakerStateManager.getModuleState(targetZone) == SpeakerPanelState.CONNECTING_STATE && joinDevices.contains(device))) {
                            item.setIcon(ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_in_use_blocking));
                            isConnecting.set(true);
                            hasOtherInUseReason.set(false);
                            inUse.set(true);
                            speakerText.append(context.getString(R.string.Connecting));
                            break;
                        }
                    }

                    // Checked rows are blocked rows: tapping them only shows a toast or the update
                    // dialog. The cases, in priority order, are connecting elsewhere, connecting
                    // with another in-use reason, and an update being required.
                    if (isConnecting.get() && !hasOtherInUseReason.get()) {
                        // Device is connecting in another zone
                        item.setChecked(true);
                        // The short settings-change text from the rules is replaced by the longer
                        // wait message in the subtitle.
                        if (speakerText.toString().equalsIgnoreCase(context.getString(R.string.Setting_Change_In_Progress))) {
                            item.setSubtitle(context.getString(R.string.Please_Wait_Settings_Change_In_Progress));
                        } else {
                            item.setSubtitle(speakerText.toString());
                        }
                        item.setText(speakerText.toString());
                    } else if (isConnecting.get() && hasOtherInUseReason.get()) {
                        item.setChecked(true);
                        item.setSubtitle(speakerText.toString());
                        item.setText(speakerText.toString());
                    } else if (updateManager.getUpdateAvailability(device) != UpdateAvailability2.NO_UPDATE) {
                        item.setChecked(true);
                        item.setText(speakerText.toString());
                        item.setSubtitle(context.getString(R.string.Update_Required_Verbose));
                    }
                } else { // linked device. LOADING ANIMATION

                    // Connected rows get a name-based icon, where -1 means there was no match and
                    // the custom icon is used instead. The icon is tinted with the row color, or
                    // with the footer tint for the group's primary row.
                    item.setLoading(true);
                    int icon = iconRules.getNameBasedIcon(device);
                    if (icon == -1) {
                        icon = iconRules.getCustomNameIcon();
                    }
                    Drawable iconDrawable = ContextCompat.getDrawable(context, icon);

                    // Add tint colors to circles on each item
                    if (iconDrawable != null) {
                        if (groupMode && item.getState() == SpeakerItemState.PRIMARY_DEVICE && sessionPrimaryDevice.equals(device)) {
                            iconDrawable = TintUtils.tintDrawableColor(iconDrawable, ContextCompat.getColor(context, R.color.modular_footer_controls_tint_color));
                            item.setEnabled(false);
                        } else {
                            iconDrawable = TintUtils.tintDrawableColor(iconDrawable, ContextCompat.getColor(context, iconColor));
                        }
                        item.setIcon(iconDrawable);
                    }
                }

                // Colors depend on critical listening or redistribution and on whether the row is
                // blocked. setGroupIndex and setLevel are passed resolved color values.
                if (SpeakerHelper.isCriticalListening(zone) || redistributing) {
                    item.setZone(ListeningZone.CRITICAL_LISTENING_ZONE);

                    if (!item.isChecked()) {
                        item.setGroupIndex(ContextCompat.getColor(context, R.color.modular_zone_volume_panel_bg_color));
                    } else {
                        item.setGroupIndex(ContextCompat.getColor(context, R.color.modular_light_background_textview_color));
                        item.setFocusable(true);
                        item.setLevel(ContextCompat.getColor(context, android.R.color.white));
                    }
                } else {
                    if (item.isChecked()) {
                        item.setGroupIndex(ContextCompat.getColor(context, R.color.modular_dark_background_textview_color));
                        item.setFocusable(true);
                        item.setLevel(ContextCompat.getColor(context, android.R.color.black));
                    } else {
                        item.setGroupIndex(ContextCompat.getColor(context, R.color.modular_list_item_secondary_text_color));
                    }
                    item.setZone(ListeningZone.DEFAULT_ZONE);
                }

                // Every row is disabled while a pairing is requested or a switch target is chosen.
                if (pairingRequested || selectedDevice != null) {
                    item.setEnabled(false);
                }

                // Rows in neither the snapshot nor the session list are shown as inactive.
                if (!savedGroupDevices.contains(device) && !groupDevices.contains(device)) {
                    item.setActive(false);
                }

                // The pending-unlink state is applied last so no earlier step can undo it.
                if (pendingRemoteUnlinks.contains(device)) {
                    item.setEnabled(false);
                    item.setDividerVisible(true);
                    item.setHighlighted(progressVisible);
                    item.setState(SpeakerItemState.PROGRESS);
                }

                // Group-mode rows carry the session type, and PLAYFI_SPOTIFY_SESSION rows get
                // their own text colors.
                if (groupMode) {
                    item.setSource(session.getSessionType());

                    if (session.getSessionType().equals(SessionType.PLAYFI_SPOTIFY_SESSION)) {
                        if (item.isChecked()) {
                            item.setGroupIndex(ContextCompat.getColor(context, R.color.modular_light_background_textview_color));
                            item.setFocusable(true);
                            item.setLevel(ContextCompat.getColor(context, android.R.color.white));
                        } else {
                            item.setGroupIndex(ContextCompat.getColor(context, R.color.modular_zone_volume_panel_bg_color));
                        }
                    }
                }

                sortedSpeakers.add(item);
            }

            // Replaces the adapter's list. initViews enabled stable ids.
            speakerAdapter.submitList(sortedSpeakers);

        }

    }


    /**
     * No-op. STATE_PAIRED registers the player listeners, so player events arrive at these two
     * methods and are ignored.
     */
    @Override
    public void onArtworkLoaded(final ZoneId zoneId, final MediaSourceType mediaSource, final Bitmap bitmap, final boolean b) {
    }

    @Override
    public void onMetadataChanged(final ZoneId zoneId, final MediaSourceType sourceMediaType, final PlayerEvent playerEvent) {
    }

    /**
     * No-op. Only connectSpeakerGroup starts a link.
     */
    @Override
    public void connectSpeaker(DeviceGroup device, boolean forcedSwitch, boolean muteSourceVolume) {
    }

    /**
     * Callback on PlayFiSpeakerItem clicked,
     * <ul>
     * <li>checks if this is the primary speaker and starts or completes a primary speaker switch. </li>
     * <li>otherwise links or un-links the speaker accordingly. </li>
     * </ul>
     */
    @Override
    public void onItemChecked(SpeakerListItem speakerListItem, boolean add, int stringInBundle) {

        // Blocked rows never link: a pending update opens its dialog, otherwise the subtitle is
        // shown and the redraw resets the row. Redistribution allows no changes. Other taps are
        // handled as primary, secondary or critical-listening taps.
        DeviceGroup device = (DeviceGroup) speakerListItem.getData();

        if (speakerListItem.isChecked()) {

            // Check for updates available on the device
            if (updateManager.getUpdateAvailability(device) != UpdateAvailability2.NO_UPDATE) {
                panelNavigator.showUpdateRequiredDialog(new DeviceSessionCallback(this, device));
                return;
            }
            Toast.makeText(context, speakerListItem.getSubtitle(), Toast.LENGTH_SHORT).show();
            refreshPanel();
            return;
        }
        if (redistributing) {
            // prompt the user to let go of the redistribution
            panelNavigator.showLimitedToOneSpeakerDialog(null);
            return;
        }
        if (!speakerListItem.getZone().equals(ListeningZone.CRITICAL_LISTENING_ZONE)) {

            // Compares the tapped device with the primary by group id, so a primary must exist
            // here.
            if (device.getGroupId().equals(getPrimaryDevice().getGroupId())) {

                // Change requested on primary device
                if (groupMode) {
                    Toast.makeText(context, R.string.The_primary_speaker_cannot_be_deselected_in_a_remote_zone, Toast.LENGTH_LONG).show();
                    refreshPanel();
                    return;
                }

                // Starts a switch: the button shows (or returns to its resting state when the zone
                // holds one device), collapse is blocked, and every other connected device is
                // queued. Example: primary P with A and B gives a queue of [A,B] and keeps the
                // button enabled; P alone gives an empty queue and disables it.
                if (!primarySwitchInProgress) {
                    switchButton.setVisibility(View.VISIBLE);
                    if (playfiController.getZoneDevicesSorted(zone, SortOrder.CONNECTED_TO_ZONE).size() == 1) {
                        updateSwitchButtonVisibility();
                    }
                    canCollapse = false;
                    primarySwitchInProgress = true;

                    if (linkEnabled) {
                        linkEnabled = false;
                        for (DeviceGroup connectedDevice : playfiController.getZoneDevicesSorted(zone, SortOrder.CONNECTED_TO_ZONE)) {
                            if (!connectedDevice.getGroupId().equals(getPrimaryDevice().getGroupId())) {
                                pendingLinkDevices.add(connectedDevice);
                                linkEnabled = true;
                            }
                        }
                    } else {
                        // When the button was disabled, the tap ends the switch instead of
                        // starting one.
                        linkEnabled = true;
                        updateSwitchButtonVisibility();
                        canCollapse = true;
                        primarySwitchInProgress = false;
                    }

                    // A pending critical-listening exit keeps the switch going, with the button
                    // visible but disabled until the exit is confirmed.
                    if (criticalListeningPending) {
                        primarySwitchInProgress = true;
                        linkEnabled = false;
                        switchButton.setVisibility(View.VISIBLE);
                    }
                    refreshPanel();
                } else {
                    // Deselect device. Clear all pending
                    if (pendingLinkDevices.size() > 0) {
                        // Tapping the primary again during a switch cancels it. Queued devices are
                        // linked back and removed ones unlinked from the current zone
                        // asynchronously, with progress shown.
                        progressVisible = true;
                        for (DeviceGroup pendingLinkDevice : pendingLinkDevices) {
                            remoteLinkManager.linkDeviceAsync(pendingLinkDevice, zone, new SpeakerFlagListener(this));
                        }
                        pendingLinkDevices.clear();
                    }

                    if (pendingUnlinkDevices.size() > 0) {
                        for (DeviceGroup pendingUnlinkDevice : pendingUnlinkDevices) {
                            progressVisible = true;
                            remoteLinkManager.unlinkDeviceAsync(pendingUnlinkDevice, zone, new ZoneBridgeListener(this));
                        }
                        pendingUnlinkDevices.clear();
                    }

                    primarySwitchInProgress = false;
                    canCollapse = true;
                    updateSwitchButtonVisibility();
                    refreshPanel();
                    if (!linkEnabled) linkEnabled = true;
                }
            } else { // Secondary device
                // Rows other than the primary.
                linkEnabled = true;

                if (!primarySwitchInProgress) {
                    // Change requested on secondary device
                    if (add) { // currently not  linked
                        // Without a switch in progress the change is sent at once: remotely with
                        // the timer in group mode, otherwise asynchronously within the zone. The
                        // primary is never unlinked.
                        if (groupMode) {
                            linkRemoteDevice(device);
                        } else {
                            remoteLinkManager.linkDeviceAsync(device, zone, new SpeakerAddListener(this));
                        }
                    } else { // currently checked
                        if (groupMode) {
                            unlinkRemoteDevice(device);
                        } else {
                            if (!device.getGroupId().equals(getPrimaryDevice().getGroupId())) {
                                remoteLinkManager.unlinkDeviceAsync(device, zone, new SpeakerMoveListener(this));
                            }
                        }
                    }
                } else {
                    // Change requested while primary speaker switch operation in progress
                    if (add) {
                        // During a switch only the pending lists change. Example: a queue of [A,B]
                        // after unchecking A becomes [B] with unlinks [A]; unchecking B too leaves
                        // an empty queue, unlinks [A,B] and a disabled button.
                        if (!pendingLinkDevices.contains(device)) {
                            pendingLinkDevices.add(device);
                        }
                        pendingUnlinkDevices.remove(device);
                    } else {
                        pendingLinkDevices.remove(device);
                        if (!pendingLinkDevices.contains(device)) {
                            pendingUnlinkDevices.add(device);
                        }
                        if (pendingLinkDevices.size() == 0) {
                            linkEnabled = false;
                        }
                    }

                    // The button shows whenever at least one device is queued, otherwise it
                    // returns to its resting state.
                    if (pendingLinkDevices.size() >= 1) {
                        switchButton.setVisibility(View.VISIBLE);
                    } else {
                        updateSwitchButtonVisibility();
                    }
                }
            }

            // The source-session tint follows the queue.
            if (isSourceSession) {
                updateButtonTint();
            }
        } else { // ACTIONS FOR CRITICAL LISTENING

            // In critical listening, redistribution offers the switch dialog with this panel as
            // its listener, and tapping the current primary does nothing. Any other device becomes
            // pendingDevice, the critical-listening switch is locked, and the switch is attempted.
            if (redistributing) {
                panelNavigator.showSwitchSpeakersDialog(this);
                return;
            }
            if (getPrimaryDevice() == null || getPrimaryDevice().getGroupId().equals(device.getGroupId())) {
                return;
            }
            pendingDevice = device;
            speakerSwitch.setClickable(false);
            progressVisible = true;
            attemptPrimarySwitch();
        }

        // Recomputed because the taps above may have changed the button's visibility.
        updateDividerFooter();
    }

    @Override
    public void connectSpeakerGroup(DeviceGroup bean, final boolean forcedSwitch, final boolean muteSourceVolume) {
        // Forwards the forced-switch and mute flags unchanged.
        linkDevice(bean, forcedSwitch, muteSourceVolume);
    }

    /**
     * Marks the zone as selected, which lets STATE_PAIRED subscribe and link the queued devices,
     * and captures the current module state for pairWithDevice and release before handing the
     * switch to deviceLinker.
     */
    private void linkDevice(DeviceGroup master, boolean forcedSwitch, boolean muteSourceVolume) {
        speakerStateManager.setSelected(true, ModuleRegistry.describeZone(zone));
        connectionState = speakerStateManager.getModuleState(ModuleRegistry.describeZone(zone));
        deviceLinker.handleSwitch(master, zone, forcedSwitch, muteSourceVolume);
    }

    @SuppressLint("RestrictedApi")
    private void showContextMenu(View view) {
        // The restricted MenuPopupHelper is used so icons are shown, with the first item's icon
        // tinted. Any item opens the group save dialog for a PLAYFI_SPOTIFY_SESSION group or the
        // zone's save dialog otherwise; the listener returns false.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(view.getContext(), R.style.AddRemoveSwitchSpeakerPanelSpotifyPopupMenuStyle);
        PopupMenu popup = new PopupMenu(wrapper, view);
        Drawable menuIcon;
        if (groupMode && session.getSessionType().equals(SessionType.PLAYFI_SPOTIFY_SESSION)) {
            popup.inflate(R.menu.add_remove_switch_speakers_panel_spotify_context_menu);
            menuIcon = popup.getMenu().getItem(0).getIcon();
            DrawableCompat.setTint(menuIcon, ContextCompat.getColor(context, R.color.spotify_green_color));
        } else {
            popup.inflate(R.menu.add_remove_switch_speakers_panel_context_menu);
            menuIcon = popup.getMenu().getItem(0).getIcon();
            DrawableCompat.setTint(menuIcon, ContextCompat.getColor(context, R.color.modular_disabled_checkbox));
        }
        popup.getMenu().getItem(0).setIcon(menuIcon);
        MenuPopupHelper menuHelper = new MenuPopupHelper(wrapper, (MenuBuilder) popup.getMenu(), view);

        menuHelper.setForceShowIcon(true);
        menuHelper.setGravity(Gravity.END);
        menuHelper.show();

        popup.setOnMenuItemClickListener(item -> {
            if(groupMode && session.getSessionType().equals(SessionType.PLAYFI_SPOTIFY_SESSION)) {
                panelNavigator.showSaveAsSpotifyGroupDialog(this, groupDevices);
            } else {
                panelNavigator.showSaveAsGroupDialog(zone, this);
            }

            return false;
        });
    }

    /**
     * The localized text is formatted with the name of the account that already holds the speaker.
     */
    private void showRemoveSpeakerFirstToast(String existingGroupName) {
        String message = context.getText(R.string.Remove_Speaker_Before_Adding).toString();
        message = String.format(message, existingGroupName);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    void launchUpdateFlow(DeviceGroup bean) {
        // With no devices at all, a broadcast asks the app to pop back to the ModuleFragment tag.
        // Otherwise, when this build uses expansion files and they are not valid, the missing-file
        // dialog is shown. When the files are valid, the update screen is requested only if the
        // device has an update.
        if (!playfiController.hasDevices()) {
            Intent popToModuleFragment = new Intent();

            popToModuleFragment.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");

            popToModuleFragment.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "ModuleFragment");

            if (localBroadcastManager != null) {

                localBroadcastManager.sendBroadcast(popToModuleFragment);
            }
        } else {
            boolean bIsUsingExpansionFile = context.getResources().getBoolean(R.bool.isPlayFiUsingExpansion);
            boolean expansionFilesDelivered = true;

            Logger.debug(TAG, "bIsUsingExpansionFile: " + bIsUsingExpansionFile);

            if (bIsUsingExpansionFile) {
                expansionFilesDelivered = ExpansionFileChecker.areExpansionFilesValid(context);
                Logger.debug(TAG, "expansionFilesDelivered: " + expansionFilesDelivered);
            }
            if (expansionFilesDelivered) {
                if (updateManager.getUpdateAvailability(bean) != UpdateAvailability2.NO_UPDATE) {
                    final Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.speaker.ui.update.update_playfi_device_software_fragment");
                    localBroadcastManager.sendBroadcast(intent);
                }
            } else {
                showExpansionFileMissingDialog();
            }
        }
    }

    @Override
    public void onZoneChanged(ZoneId zoneId) {
        // Puts the zone into its connecting display.
        setConnectingMode();
    }

    @Override
    public void onDeviceChanged(final DeviceGroup bean) {
        // Pairs the zone with the device the switch arrived at.
        pairWithDevice(bean);
    }

    /**
     * Saves a group of session devices for an account in the background, holding the context it
     * was given rather than the panel. With an account, the memberships are compared and an
     * unchanged group counts as saved without a controller call. Without an account, a new group
     * is created under the given name. A GroupException leaves the result false.
     */
    private static class SpotifyGroupSaveTask extends AsyncTask<Void, Void, Boolean> {

        private final List<DeviceGroup> groupDevices;
        private final ServiceAccount spotifyGroup;
        private final String groupName;

        private Context context;

        SpotifyGroupSaveTask(final Context context, final String groupName, final List<DeviceGroup> groupDevices, final ServiceAccount serviceAccount) {
            this.context = context;
            this.groupName = groupName;
            this.groupDevices = groupDevices;
            this.spotifyGroup = serviceAccount;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Logger.verbose("SpotifyGroupAsyncTaskLoader", "loadInBackground called");

            boolean result = false;
            if (spotifyGroup != null) {
                Set<DeviceGroup> devicesToadd = new LinkedHashSet<>();
                devicesToadd.addAll(spotifyGroup.getDevices());
                devicesToadd.removeAll(groupDevices);

                Set<DeviceGroup> devicesToRemove = new LinkedHashSet<>();
                devicesToRemove.addAll(groupDevices);
                devicesToRemove.removeAll(spotifyGroup.getDevices());

                if (devicesToadd.size() == 0 && devicesToRemove.size() == 0) {
                    result = true;
                } else {
                    try {
                        // The value 30 is passed as given, the same as in the create path below.
                        result = PlayFiController.getInstance().negotiateFormatForDevices(spotifyGroup, groupDevices, 30);
                    } catch (final DeviceGroup.GroupException e) {

                    }
                }

            } else {
                try {
                    result = PlayFiController.getInstance().queryMediaWithFilter(ServiceAccount.ServiceType.SPOTIFY, groupName, groupDevices, 30);
                } catch (final DeviceGroup.GroupException e) {

                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The toast reports the group saved or the operation failed. It reads the context that
            // was captured when the task was created.
            final String message = result == true ? String.format(context.getString(R.string.Group_has_been_saved), groupName) : context.getString(R.string.Operation_Failed);
            Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }

    }
}
