/*
 * Builds and runs the line-in broadcast setup screen: the user picks a source device, its input
 * and mode, and the output speakers, then either starts a new broadcast or changes the session
 * already running on that source. selectSourceDevice is the hub. It looks up an active session,
 * loads a JSON configuration saved per source in SharedPreferences, starts an asynchronous
 * input-source fetch, and rebuilds the list through refreshList, which recomputes the device lists
 * and the rows from getItems. Row taps and spinner choices pass device checks, then update the
 * shared selection lists, mode and input through updateSelectionState. confirmSelection validates
 * speaker counts, saves the configuration and sends setup or edit requests as local broadcasts.
 */
package com.solrovia.playfi.linein.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.BrandDefaults;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.databinding.LineInMusicTvAudioDialogLayoutBinding;
import com.solrovia.playfi.linein.LineInConfig;
import com.solrovia.playfi.linein.LineInModeEnum;
import com.solrovia.playfi.linein.PlayFiDeviceWrapper;
import com.solrovia.playfi.linein.ui.dialog.DialogDismisser;
import com.solrovia.playfi.sdk.controller.Brand;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.EventListener;
import com.solrovia.playfi.sdk.controller.NetworkType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.PlayFiSessionListener;
import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ChannelKind;
import com.solrovia.playfi.sdk.controller.SpeakerSetupConfig;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.speaker.ListItemRules;
import com.solrovia.playfi.speaker.TintUtils;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.adapter.AlbumArtAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Listens to controller events and session changes only between onResume and onPause, so
 * discoveries and session changes that happen while paused are never delivered. onResume makes up
 * for this by looking up the source device's session again. The window focus callback takes part
 * in reopening a spinner after the view is recreated.
 */
public class LineInSetupFragment extends AbsDummyListFragment implements EventListener, WindowFocusListener, PlayFiSessionListener {
    private static final String TAG = "LineInSetupFragment";

    /**
     * Argument key for the source DeviceGroup; applyNetworkWarning reuses the same key as the
     * extra name for the source label in the 2.4 GHz warning broadcast.
     */
    private static final String
            LINE_IN_SOURCE_DEVICE_KEY = "LineInSourceDevice";

    private static final String
            LINE_IN_SOURCE_SESSION_KEY = "LineInSourceSession";

    /**
     * This key and the seven that follow are boolean flags that saveResults writes for each dialog
     * still showing. onViewStateRestored reads them back to reopen a dialog.
     */
    private static final String
            LINE_IN_ILLUSTRATION_DIALOG_SHOWN_KEY = "LineInIllustrationDialogShownKey";

    private static final String
            LINE_IN_ONE_DEVICE_DIALOG_SHOWN_KEY = "LineInOneDeviceDialogShownKey";

    private static final String
            LINE_IN_MCU_DIALOG_SHOWN_KEY = "LineInMcuDialogShownKey";

    private static final String
            LINE_IN_UPDATE_DIALOG_SHOWN_KEY = "LineInUpdateDialogShownKey";

    private static final String
            LINE_IN_NO_OUTPUT_SPEAKER_DIALOG_SHOWN_KEY = "LineInNoOutputSpeakerDialogShownKey";

    private static final String
            LINE_IN_IN_USE_DIALOG_SHOWN_KEY = "LineInInUseDialogShownKey";

    private static final String
            LINE_IN_MORE_SPEAKERS_REQUIRED_DIALOG_SHOWN_KEY = "LineInMoreSpeakersRequiredDialogShownKey";

    private static final String
            LINE_IN_LEGACY_MODE_OPTIMIZED_SPEAKER_DIALOG_SHOWN_KEY = "LineInLegacyModeOptimizedSpeakerDialogShownKey";

    /**
     * Boolean preference in the shared app session; selectSourceDevice sets it to true the first
     * time any source is selected.
     */
    private static final String LINE_IN_INTRO_SHOWN_PREFERENCE_KEY = "com.solrovia.playfi.preference.line_in_intro_shown_preference";

    /**
     * Fixed per-rule flags passed to ListItemRules.resolveIcon, together with
     * ListItemRules.defaultRuleStatesView, when building an output row for a device that already
     * belongs to the source's session. Rows for other devices go through getIconForZone, which
     * takes no map. The static block fills the map once and nothing in this class changes it
     * afterwards.
     */
    private static final Map<ListItemRules.SpeakerRuleType, Boolean> ruleStates;
    static {
        ruleStates = new HashMap<>();
        ruleStates.put(ListItemRules.SpeakerRuleType.LIST_ITEM_AUX_SOLROVIA_RECEIVER_RULE, true);
        ruleStates.put(ListItemRules.SpeakerRuleType.LIST_ITEM_AUX_SOLROVIA_SPEAKER_RULE, true);
        ruleStates.put(ListItemRules.SpeakerRuleType.LIST_ITEM_MCU_UPDATE_RULE, true);
        ruleStates.put(ListItemRules.SpeakerRuleType.LIST_ITEM_CAPRICA_OPTIONAL_UPDATE_RULE, true);
        ruleStates.put(ListItemRules.SpeakerRuleType.LIST_ITEM_CAPRICA_MANDATORY_UPDATE_RULE, true);
        ruleStates.put(ListItemRules.SpeakerRuleType.LIST_ITEM_CAPRICA_NO_LONGER_SUPPORTED_RULE, true);
        ruleStates.put(ListItemRules.SpeakerRuleType.LIST_ITEM_SPOTIFY_RULE, false);
        ruleStates.put(ListItemRules.SpeakerRuleType.LIST_ITEM_BLUETOOTH_RULE, false);
        ruleStates.put(ListItemRules.SpeakerRuleType.LIST_ITEM_PAIRED_RULE, false);
        ruleStates.put(ListItemRules.SpeakerRuleType.LIST_ITEM_LINKED_RULE, false);
        ruleStates.put(ListItemRules.SpeakerRuleType.LIST_ITEM_LINE_IN_RULE, false);
        ruleStates.put(ListItemRules.SpeakerRuleType.LIST_ITEM_REAR_CHANNEL_RULE, false);
        ruleStates.put(ListItemRules.SpeakerRuleType.LIST_ITEM_TV_MULTIROOM_RULE, false);
        ruleStates.put(ListItemRules.SpeakerRuleType.LIST_ITEM_IN_UPDATE_RULE, true);
        ruleStates.put(ListItemRules.SpeakerRuleType.LIST_ITEM_EXTERNAL_SOURCE_RULE, false);
        ruleStates.put(ListItemRules.SpeakerRuleType.LIST_ITEM_NAME_BASED_RULE, true);
        ruleStates.put(ListItemRules.SpeakerRuleType.LIST_ITEM_STEREO_RULE, true);
        ruleStates.put(ListItemRules.SpeakerRuleType.LIST_ITEM_STEREO_MISSING_SPEAKER_RULE, true);
        ruleStates.put(ListItemRules.SpeakerRuleType.LIST_ITEM_DEFAULT_RULE, true);
    }

    /*
     * Section Item Types
     */
    private static final int
            SECTION_ITEM_SOURCE = 0,
            SECTION_ITEM_INPUT = 1,
            SECTION_ITEM_MODE = 2;

    /*
     * Preference Keys
     */
    private static final String
            LINE_IN_LAST_USED_DEVICE_ID_PREFERENCE = "com.solrovia.playfi.preference.line_in_last_used_device_id_preference";

    /**
     * Main thread handler used to delay the update to the views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Factory to enable instantiation for a Session
     *
     * @param session Session used as input to launch Line-In
     * @return Configured Fragment
     */
    static LineInSetupFragment newInstanceForSession(PlayFiSession session) {
        // Only the session goes into the arguments. onCreate gets the source device from the
        // session's master through loadSession, so no device key is written here.
        LineInSetupFragment fragment = new LineInSetupFragment();
        Bundle args = new Bundle();
        args.putSerializable(LINE_IN_SOURCE_SESSION_KEY, session);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory to enable instantiation for a PlayFi Device
     *
     * @param sourceDevice PlayFi Device used as input to launch Line-In
     * @param preselectedDeviceIds Preselected device id's to be selected in the Line In setup.
     * @return Configured Fragment
     */
    static LineInSetupFragment newInstance(DeviceGroup sourceDevice, ArrayList<String> preselectedDeviceIds) {
        // onCreate reads the preselected ids back, and selectSourceDevice merges them into the
        // selection, skipping ids the user has since unticked.
        LineInSetupFragment fragment = new LineInSetupFragment();
        Bundle args = new Bundle();
        args.putSerializable(LINE_IN_SOURCE_DEVICE_KEY, sourceDevice);
        args.putStringArrayList(LineInActivity.SELECTED_DEVICE_ID_LIST_KEY, preselectedDeviceIds);

        fragment.setArguments(args);
        return fragment;
    }

    /*
     * Dialog's
     */
    private AlertDialog illustrationDialog;
    private AlertDialog oneDeviceDialog;
    private AlertDialog updateDialog;
    private AlertDialog mcuDialog;
    private AlertDialog noOutputSpeakerDialog;
    private AlertDialog inUseDialog;
    private AlertDialog moreSpeakersDialog;
    private AlertDialog legacyModeDialog;

    /**
     * Set by selectSourceDevice when the chosen source already runs a redistribution or TV
     * multiroom session. It switches the button label to Save, makes confirmSelection edit or
     * replace that session instead of starting a new one, and decides which session callbacks
     * react.
     */
    boolean isSessionActive;
    /**
     * True only when the fragment was created from a session. Together with a non-null
     * sourceSession, it makes updateActionButton require a real change before enabling the button,
     * and it makes buildSourceItem show a fixed source row instead of a spinner.
     */
    private boolean hasExistingSession;

    /*
     * Services
     */
    private AppSession appPreferences;
    private PlayFiController controller;
    private Gson gson;
    private SharedPreferences linePreferences;
    LocalBroadcastManager broadcastManager;
    UpdateManager updateManager;
    /**
     * Created in createContentView because it needs a Context. getItems and createSourceAdapter
     * ask it for row icons and subtexts through shared out-parameters.
     */
    private ListItemRules iconHelper;

    /**
     * Static, so one value is shared by every instance of this fragment and outlives any single
     * one. updateSelectionState recomputes it, and onCreate resets it only for session launches.
     * While a session is being edited, updateActionButton treats it as the changed-since-open
     * flag.
     */
    private static boolean inputSourceChanged;

    /*
     * State
     */
    /**
     * The current Line in mode selection
     */
    private LineInModeEnum lineInMode;

    /**
     * The current Line in input source selection
     */
    private String inputSource;

    /**
     * The saved LineInMode to determine whether the it has changed
     */
    private LineInModeEnum savedLineInMode;

    /**
     * The saved input source the original that was saved
     */
    private String savedInputSource;

    /**
     * May be replaced by loadSession, and later by selectSourceDevice when the user picks another
     * source from the spinner.
     */
    private DeviceGroup sourceDevice;
    private PlayFiSession sourceSession;

    /**
     * Output candidates from the controller, rebuilt by refreshDeviceLists. The source device is
     * left out unless it has an HA device, which is why startSetup and confirmSelection append it
     * to the output list themselves.
     */
    private List<DeviceGroup> allDevices = new ArrayList<>();
    /**
     * Group ids of ticked output rows, kept in the order they were ticked.
     * getSelectedOutputDevices maps them back to DeviceGroup objects through allDevices and drops
     * ids that have no match.
     */
    private List<String> selectedDeviceIds = new ArrayList<>();
    /**
     * Snapshot of the selection, taken in onViewCreated on a fresh start only.
     * updateSelectionState compares the selection against it. confirmSelection uses it to decide
     * which output devices need the full MCU and mandatory-update checks.
     */
    private List<String> initialDeviceIds = new ArrayList<>();
    /**
     * Ids the user unticked on purpose. refreshDeviceLists and selectSourceDevice consult it so
     * that saved or preselected outputs are not ticked again behind the user's back. Ticking a
     * device again removes it from this list.
     */
    private List<String> deselectedDeviceIds = new ArrayList<>();

    /**
     * Cleared at the start of each fetch and refilled by InputSourceFetchTask, or assigned from a
     * saved configuration. While it is empty, buildInputItem shows a progress row instead of a
     * selector.
     */
    private List<String> inputSourceList = new ArrayList<>();

    /**
     * Saved configuration for the current source, set only when no session is active.
     * selectSourceDevice resets it to null first, so refreshDeviceLists only restores saved
     * outputs belonging to the current source.
     */
    private LineInConfig lineInConfig;
    /**
     * Maps two model codes to display strings; checkDeviceSelectable uses it to let those models
     * through as legacy-mode outputs for an HA source.
     */
    private Map<String, String> modelNames;
    /**
     * Message text built by checkDeviceSelectable just before showLegacyModeDialog. Because the
     * instance is retained, the text is still here when that dialog is reopened after recreation.
     */
    private String legacyModeWarning;

    /**
     * Number of devices supporting TV multiroom, refreshed by refreshDeviceLists. Zero turns the
     * source row into a notice and blocks confirmation. One, or editing an existing session, gives
     * a fixed source row. More than one gives a spinner.
     */
    private int tvMultiroomDeviceCount;

    // UI Assets
    private AlbumArtAdapter modeAdapter;
    /**
     * The three adapters are built lazily by their create methods and then updated in place, so
     * spinner views keep the same adapter object across list rebuilds.
     */
    private AlbumArtAdapter sourceAdapter;
    private AlbumArtAdapter inputAdapter;
    /**
     * The label switches between Save and Start Broadcast with isSessionActive; only
     * updateActionButton changes its enabled state.
     */
    private TextView actionButton;

    // Asynchronous Tasks
    private InputSourceFetchTask inputSourceTask;

    /**
     * Set to true when a fetch starts. buildInputItem shows the single-input hint row only while
     * it is true.
     */
    boolean fetchingInputSources;
    // Track if already showed the onlyOneInput hint
    boolean onlyOneInputHintShown;

    /**
     * Device and command behind the last MCU or update-required dialog. They are kept so
     * onViewStateRestored can reopen that dialog for the same device, and the retained instance
     * carries them across recreation.
     */
    private DeviceGroup pendingDevice;
    private SpeakerCommand pendingCommand;

    String previousSourceDeviceId;
    List<String> previousDeviceIds = new ArrayList<>();

    /*
     * Focused Data
     */
    private int selectedPosition = -1;
    /**
     * Set in onViewStateRestored when there is saved state. restoreSpinnerClick consumes it once,
     * reopening the spinner whose section id is held in selectedPosition.
     */
    private boolean pendingSpinnerClick;
    // Track whether we are restoring state so need to restore focused position (during orientation change)
    private boolean restoringState;
    /**
     * Maps section ids to row positions. restoreSpinnerClick uses them to find a spinner's view,
     * and buildInputItem rewrites the map each time the list is built.
     */
    private final SparseIntArray sectionIndexMap = new SparseIntArray();

    /**
     * Replaced in onCreate by the argument list, which may be null. selectSourceDevice checks for
     * null before merging.
     */
    private ArrayList<String> preselectedDeviceIds = new ArrayList<>();
    /**
     * Wall-clock time of the last FOUND_DEVICES refresh. Because it starts at zero, the first such
     * event always refreshes.
     */
    private long lastFoundDevicesTime;

    /**
     * Clears the only one input hint.
     */
    private final Runnable clearHintRunnable = new LineInPendingActionRunnable(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shared controller, update manager and app session singletons; the controller supplies
        // device lists, sessions and device state to everything below.
        controller = PlayFiController.getInstance();
        updateManager = UpdateManager.getInstance();
        appPreferences = AppSession.getInstance();

        gson = new Gson();

        // A retained instance keeps every field, including the selection lists and pending dialog
        // data, across configuration changes. The lifecycle methods below rely on this by seeding
        // state only when savedInstanceState is null.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // getArguments is expected to be non-null here, so the fragment must come from one of the
        // two factory methods.
        Bundle bundle = getArguments();
        sourceDevice = (DeviceGroup)bundle.getSerializable(LINE_IN_SOURCE_DEVICE_KEY);
        preselectedDeviceIds = bundle.getStringArrayList(LineInActivity.SELECTED_DEVICE_ID_LIST_KEY);
        sourceSession = (PlayFiSession)bundle.getSerializable(LINE_IN_SOURCE_SESSION_KEY);
        // A session launch overrides the device argument. loadSession makes the session's master
        // the source, its title the input, derives the mode from the session type and ticks the
        // session's devices. It also clears the static change flag so a new edit starts clean.
        if (sourceSession != null) {
            hasExistingSession = true;
            inputSourceChanged = false;
            loadSession(sourceSession);
        }

        // The source device must support at least one of the two channel kinds; otherwise creation
        // fails with IllegalStateException.
        if (!sourceDevice.supportsFeature(ChannelKind.TV_MULTIROOM) && !sourceDevice.supportsFeature(ChannelKind.LINE_IN)) {
            throw new IllegalStateException("Device [" + sourceDevice.getGroupLabel() + "] - No support for" +
                    "Multi room and LineIn");
        }

        // Builds allDevices and tvMultiroomDeviceCount before any view exists, so the first
        // selectSourceDevice call and getItems have data to work with.
        refreshDeviceLists();

        Logger.debug(TAG, "LineInSetupFragment for Device [" + sourceDevice.getGroupLabel() + "]");

        initModelNames();
    }

    @Override
    protected View createContentView(final Context context, ViewGroup parent, Bundle savedInstanceState) {
        // Local Services
        broadcastManager = LocalBroadcastManager.getInstance(context);
        // Holds one JSON LineInConfig per source group id plus the last-used source id;
        // loadLineInConfig and saveConfig read and write these entries.
        linePreferences = context.getSharedPreferences("com.philips.playfi.lineinpreferences", Context.MODE_PRIVATE);
        iconHelper = new ListItemRules(context);
        // Reset state
        modeAdapter = null;
        sourceAdapter = null;
        inputAdapter = null;

        // Load Views
        View contentView = super.createContentView(context, parent, savedInstanceState);

        actionButton = (TextView) contentView.findViewById(R.id.button1);
        actionButton.setOnClickListener(new LineInClickListener(this));
        // On a fresh start, selecting the source loads its configuration, starts the input fetch
        // and fills the list. After recreation the retained fields already hold that state, so
        // only the button label is restored.
        if(savedInstanceState == null)
            selectSourceDevice(sourceDevice);
        else {
            actionButton.setText((isSessionActive) ? R.string.Save : R.string.LineIn_Start_Broadcast);
        }

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            // Only on a fresh start, so a rotation does not move the baseline that later changes
            // are measured against.
            initialDeviceIds.addAll(selectedDeviceIds);
        }
        // The mode and input in effect when the view appears become the baseline that
        // updateSelectionState uses to decide whether anything changed.
        savedLineInMode = lineInMode;
        savedInputSource = inputSource;
        updateActionButton();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Both flags depend only on whether there is saved state. They are set before the
        // superclass call, and later the focus callback and restoreSpinnerClick clear them.
        restoringState = savedInstanceState != null;
        pendingSpinnerClick = savedInstanceState != null;
        super.onViewStateRestored(savedInstanceState);
        if(savedInstanceState != null) {

            // Only one dialog is reopened: the first key found in this fixed order wins, even if
            // saveResults recorded several.
            if(savedInstanceState.getBoolean(LINE_IN_ILLUSTRATION_DIALOG_SHOWN_KEY, false)) {
                showIllustrationDialog();
            } else if(savedInstanceState.getBoolean(LINE_IN_ONE_DEVICE_DIALOG_SHOWN_KEY)) {
                showOneDeviceDialog();
            } else  if(savedInstanceState.getBoolean(LINE_IN_MCU_DIALOG_SHOWN_KEY)) {
                // Uses the device and command kept from the original dialog; the retained instance
                // supplies them.
                showMcuDialog(pendingDevice, pendingCommand);
            } else if(savedInstanceState.getBoolean(LINE_IN_UPDATE_DIALOG_SHOWN_KEY)) {
                showUpdateRequiredDialog(pendingDevice);
            } else if(savedInstanceState.getBoolean(LINE_IN_NO_OUTPUT_SPEAKER_DIALOG_SHOWN_KEY)) {
                showNoOutputSpeakerDialog();
            } else if(savedInstanceState.getBoolean(LINE_IN_IN_USE_DIALOG_SHOWN_KEY)) {
                showInUseDialog();
            } else if(savedInstanceState.getBoolean(LINE_IN_MORE_SPEAKERS_REQUIRED_DIALOG_SHOWN_KEY)) {
                showMoreSpeakersDialog();
            } else if(savedInstanceState.getBoolean(LINE_IN_LEGACY_MODE_OPTIMIZED_SPEAKER_DIALOG_SHOWN_KEY)) {
                showLegacyModeDialog();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean windowFocused) {
        // Stop tracking the selected position if not restoring state and window has focus
        if(windowFocused && !restoringState) {
            selectedPosition = -1;
        }
        restoringState = false;
    }

    @Override
    protected int getLayoutId2() {
        // Base Layout with a generic button footer and trailing divider on each list item
        return R.layout.generic_loading_list_with_divider_footer_button;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_LineIn;
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getResources().getString(R.string.LineIn);
    }

    @Override
    protected Drawable getHomeAsUpIndicator() {
        return AppSession.combineImages(getResources(), AppSession.getThemeResourceId(getThemedContext(),
                R.attr.ic_arrow_back_small), R.drawable.stream_from_ab_icon);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any outstanding input fetch so its result does not arrive after the fragment is
        // gone, then drops the reference.
        if(inputSourceTask != null) {
            inputSourceTask.cancel(true);
            inputSourceTask = null;
        }

        // Remove cleanup hint for only one input (if still pending)
        mainHandler.removeCallbacks(clearHintRunnable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stop Dialogs from leaking
        if(illustrationDialog != null) {
            if(illustrationDialog.isShowing()) {
                illustrationDialog.dismiss();
            }
            illustrationDialog = null;
        }

        if(oneDeviceDialog != null) {
            if(oneDeviceDialog.isShowing()) {
                oneDeviceDialog.dismiss();
            }
            oneDeviceDialog = null;
        }

        if(mcuDialog != null) {
            if(mcuDialog.isShowing()) {
                mcuDialog.dismiss();
            }
            mcuDialog = null;
        }

        if(updateDialog != null) {
            if(updateDialog.isShowing()) {
                updateDialog.dismiss();
            }
            updateDialog = null;
        }

        if(noOutputSpeakerDialog != null) {
            if(noOutputSpeakerDialog.isShowing()) {
                noOutputSpeakerDialog.dismiss();
            }

            noOutputSpeakerDialog = null;
        }

        if(inUseDialog != null) {
            if(inUseDialog.isShowing()) {
                inUseDialog.dismiss();
            }
            inUseDialog = null;
        }

        if(moreSpeakersDialog != null) {
            if(moreSpeakersDialog.isShowing()) {
                moreSpeakersDialog.dismiss();
            }
            moreSpeakersDialog = null;
        }

        if(legacyModeDialog != null) {
            if(legacyModeDialog.isShowing()) {
                legacyModeDialog.dismiss();
            }
            legacyModeDialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing both listeners here pairs with onResume, so no callbacks reach this fragment
        // while it is not in the foreground.
        controller.removeEventListener(this);
        controller.removeSessionListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        controller.addEventListener(this);
        controller.addSessionListener(this);
        // Sessions may have started or ended while paused. If a session was being edited and has
        // disappeared, the screen finishes; if a session has appeared on the source, it is loaded
        // through handleSessionChange.
        PlayFiSession session = findSessionForDevice(sourceDevice);
        if (isSessionActive) {
            if (session == null) {
                finishUnexpectedly();
            }
        } else if (session != null) {
            handleSessionChange(session);
        }
    }

    @Override
    protected void saveResults(Bundle outState, String hintStr) {
        // Save active dialog indicators
        if(illustrationDialog != null && illustrationDialog.isShowing()) {
            outState.putBoolean(LINE_IN_ILLUSTRATION_DIALOG_SHOWN_KEY, true);
        }

        if(oneDeviceDialog != null && oneDeviceDialog.isShowing()) {
            outState.putBoolean(LINE_IN_ONE_DEVICE_DIALOG_SHOWN_KEY, true);
        }

        if(mcuDialog != null && mcuDialog.isShowing()) {
            outState.putBoolean(LINE_IN_MCU_DIALOG_SHOWN_KEY, true);
        }

        if(updateDialog != null && updateDialog.isShowing()) {
            outState.putBoolean(LINE_IN_UPDATE_DIALOG_SHOWN_KEY, true);
        }

        if(noOutputSpeakerDialog != null && noOutputSpeakerDialog.isShowing()) {
            outState.putBoolean(LINE_IN_NO_OUTPUT_SPEAKER_DIALOG_SHOWN_KEY, true);
        }

        if(inUseDialog != null && inUseDialog.isShowing()) {
            outState.putBoolean(LINE_IN_IN_USE_DIALOG_SHOWN_KEY, true);
        }

        if(moreSpeakersDialog != null && moreSpeakersDialog.isShowing()) {
            outState.putBoolean(LINE_IN_MORE_SPEAKERS_REQUIRED_DIALOG_SHOWN_KEY, true);
        }

        if(legacyModeDialog != null && legacyModeDialog.isShowing()) {
            outState.putBoolean(LINE_IN_LEGACY_MODE_OPTIMIZED_SPEAKER_DIALOG_SHOWN_KEY, true);
        }

        super.saveResults(outState, hintStr);
    }

    @Override
    protected List<ListItem2> getItems() {
        // Row order: source header, source row, optional input and mode rows, output header, then
        // one row per output device. This ordering matters to the positions that buildInputItem
        // records in sectionIndexMap.
        List<ListItem2> itemList = new ArrayList<>();
        ListItem2 separatorItem;

        /*
         * Section - 1 - Line-in Source Section
         */
        // Header
        separatorItem = new ListItem2(ListItemType.LIST_ITEM_COLORABLE_HEADER);
        separatorItem.setTitle(getResources().getString(R.string.LineIn_Source).toUpperCase(Locale.getDefault()));
        itemList.add(separatorItem);

        itemList.add(buildSourceItem());

        // An HA source forces TV audio mode and gets no input or mode rows. The input and mode
        // rows appear only when at least one TV multiroom device exists.
        if(sourceDevice.hasAnyHaDevice()) {
            // Set Line-In mode to TV Audio as that is the only option
            lineInMode = LineInModeEnum.LINE_IN_MODE_TV_AUDIO;
        }
        else if(tvMultiroomDeviceCount > 0) {
            ListItem2 inputItem = buildInputItem();
            // buildInputItem returns null when exactly one input is known and no fetch has been
            // started, so no input row is added.
            if(inputItem != null) {
                itemList.add(inputItem);
            }
            itemList.add(buildModeItem());
        }


        /*
         * Section - 2 - Output Source Section
         */
        // Header
        separatorItem = new ListItem2(ListItemType.LIST_ITEM_COLORABLE_HEADER);
        separatorItem.setTitle(getResources().getString(R.string.LineIn_Output_Speakers).toUpperCase(Locale.getDefault()));
        itemList.add(separatorItem);

        // Ids of devices in the source's own session; only these rows get the rule-filtered icon
        // through resolveIcon. Example: an inactive session with master M and devices A and B
        // gives [A, B, M].
        List<String> existingDeviceIds = new ArrayList<>();
        if(sourceSession != null && sourceSession.getUdn().equals(sourceDevice.getGroupId())) {
            for(DeviceGroup device : sourceSession.getSortedDevices()) {
                existingDeviceIds.add(device.getGroupId());
            }

            if (!sourceSession.getActive()) {
                // Add the Master back to the list
                existingDeviceIds.add(sourceSession.getMaster().getGroupId());
            }
        }

        // Reuse Properties
        AtomicBoolean useNextIndex = new AtomicBoolean(false);
        AtomicBoolean useBuilderSubText = new AtomicBoolean(false);
        AtomicBoolean lineInActive = new AtomicBoolean(false);
        AtomicBoolean itemWarning = new AtomicBoolean(false);
        StringBuilder subtextBuilder = new StringBuilder();
        Context context = getThemedContext();

        ListItem2 listItem;

        // Counts only the rows whose icon used a palette color, so colors cycle through
        // ListItemRules.iconColorIds in row order.
        int iconColorIndex = 0;

        for(DeviceGroup device : allDevices) {
            // Do not support HA for Line In
            if(device.hasAnyHaDevice()) {
                continue;
            }

            listItem = new ListItem2(ListItemType.LIST_ITEM_ICON_TEXT_SUBTEXT_CHECKBOX);
            String titleText = device.getGroupLabel();
            String subText = null;
            Drawable icon = null;
            // Stays -666 unless one of the branches below assigns a color, and is passed to
            // setExpanded as it is.
            int subTextColor = -666;
            // Checked first: with a non-HA source, a legacy-mode-only device is shown disabled as
            // unsupported, whatever the mode.
            if (!sourceDevice.hasAnyHaDevice() && isLegacyModeOnly(device)) {
                lineInActive.set(true);
                subText = getString(R.string.Unsupported_Device);
                subTextColor = ContextCompat.getColor(context, android.R.color.black);
                icon = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_in_use_blocking);
            } else if(lineInMode == LineInModeEnum.LINE_IN_MODE_TV_AUDIO && AppSession.parseIntOrDefault(device.getFirstDeviceLabel()) < 3) {
                lineInActive.set(true);
                subText = getString(R.string.Unsupported_Device);
                subTextColor = ContextCompat.getColor(context, android.R.color.black);
                icon = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_in_use_blocking);
            } else if (device.hasAnyHaDevice() && device instanceof SpeakerSetupConfig && ((SpeakerSetupConfig) device).getFirstSpeakerId() != SpeakerSetupConfig.SetupType.NOT_YET_SETUP) {
                lineInActive.set(true);
                subText = getString(R.string.LineIn_Home_Theater);
                subTextColor = ContextCompat.getColor(context, android.R.color.black);
                icon = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_tv);
            } else {
                // Support status only applies when the source has an HA device; otherwise it is 0.
                // A status of 1 gives Update Required and any other non-zero status gives
                // Unsupported Device.
                int unsupportedType = (sourceDevice.hasAnyHaDevice()) ? getDeviceSupportStatus(device) : 0;
                if (unsupportedType != 0) {
                    lineInActive.set(true);
                    subText = (unsupportedType == 1) ? getString(R.string.Update_Required) : getString(R.string.Unsupported_Device);
                    subTextColor = ContextCompat.getColor(context, android.R.color.black);
                    icon = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_in_use_blocking);
                } else {
                    // Picks the palette color by wrapping the index. For example, with four colors
                    // the fifth colored row reuses color 0.
                    int colorId = ListItemRules.iconColorIds.get(iconColorIndex % ListItemRules.iconColorIds.size());

                    // Devices already in the source's session are resolved with this class's rule
                    // flags; all other devices get the plain zone icon. Both calls target the
                    // redistribution zone.
                    if (existingDeviceIds.contains(device.getGroupId())) {
                        icon = iconHelper.resolveIcon(device, colorId, useNextIndex, useBuilderSubText, subtextBuilder,
                                lineInActive, itemWarning, ZoneId.REDISTRIBUTION_ZONE, ruleStates,
                                ListItemRules.defaultRuleStatesView);
                    } else {
                        icon = iconHelper.getIconForZone(device, colorId, useNextIndex, useBuilderSubText, subtextBuilder,
                                lineInActive, itemWarning, ZoneId.REDISTRIBUTION_ZONE);
                    }

                    // The helper reports through useNextIndex whether it consumed a palette color,
                    // which is the only case where the index advances.
                    if (useNextIndex.get()) {
                        iconColorIndex++;
                    }

                    // A blocked row gets red subtext when the helper flagged a warning, and black
                    // subtext otherwise.
                    if (lineInActive.get()) {
                        if (itemWarning.get()) {
                            subTextColor = ContextCompat.getColor(context, android.R.color.holo_red_dark);
                        } else {
                            subTextColor = ContextCompat.getColor(context, android.R.color.black);
                        }
                    }

                    // The helper's text becomes either the subtext or a suffix on the title. For
                    // example, title Kitchen with builder text X becomes "Kitchen (X)" and the
                    // subtext is cleared.
                    if (useBuilderSubText.get()) {
                        subText = subtextBuilder.toString();
                    } else if (subtextBuilder.length() > 0) {
                        titleText = titleText + " (" + subtextBuilder + ")";
                        subText = null;
                    }
                }
            }

            // Blocked rows are disabled, expanded to show their subtext in the chosen color, and
            // drawn with the disabled checkbox color; active rows use the accent color.
            int checkboxColorId = lineInActive.get() ? R.color.linein_material_checkbox_disabled : R.color.linein_material_colorAccent;
            listItem.setTitle(titleText);
            listItem.setLabel(subText);
            listItem.setData(device);
            listItem.setIcon(icon);
            listItem.setEnabled(!lineInActive.get());
            listItem.setExpanded(lineInActive.get(), subTextColor);
            listItem.setMode(ContextCompat.getColor(context, checkboxColorId));

            // The checked state comes from selectedDeviceIds alone, so rebuilding the list shows
            // whatever the selection lists currently hold.
            if(selectedDeviceIds.contains(device.getGroupId())) {
                listItem.setPressed(true);
            }

            itemList.add(listItem);
        }

        return itemList;
    }

    @Override
    protected void onItemClick3(AdapterView<?> listView, View view, int position, long id, ListItem2 listItem) {
        // Row data tells the row kinds apart: a DeviceGroup for outputs, the marker string for the
        // no-source notice, and an int section id for the source, input and mode rows.
        Object data = listItem.getData();
        if(data instanceof DeviceGroup) {
            DeviceGroup device = (DeviceGroup)data;

            // Unticking an already-selected device always works. Ticking one must pass
            // checkDeviceSelectable with the full checks and the legacy-mode dialog enabled, and a
            // failed check shows its own toast or dialog.
            if (selectedDeviceIds.contains(device.getGroupId()) || checkDeviceSelectable(device, true,
                    SpeakerCommand.LINE_IN_DESTINATION_SPEAKER_SELECTION_COMMAND, true)) {
                toggleDeviceSelection(device);
            }
        } else if (data != null) {
            // Compared by reference against the same literal used as the data in buildSourceItem.
            if(data == "NoSourceDeviceItem") {
                Toast.makeText(getActivity(), getString(R.string.LineIn_No_Source_Devices_Available), Toast.LENGTH_LONG).show();
            } else if (((int) data) == SECTION_ITEM_SOURCE) {
                // If Session is active show user that to change source device they must start new session
                if(isSessionActive) {
                    Toast.makeText(view.getContext(), R.string.LineIn_To_Use_Different_Source_Start_Session, Toast.LENGTH_SHORT).show();
                } else if (tvMultiroomDeviceCount > 0) {
                    showOneDeviceDialog();
                } else {
                    Toast.makeText(view.getContext(), R.string.LineIn_No_Source_Devices_Available, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Opens the music and TV audio illustration; returning true reports the click as handled.
     */
    protected boolean onInfoButtonClicked() {
        showIllustrationDialog();
        return true;
    }

    public void startSetup() {
        // getSelectedOutputDevices leaves out the non-HA source because allDevices excludes it, so
        // the source is appended here before setup starts.
        List<DeviceGroup> deviceGroupList = getSelectedOutputDevices();
        if(!deviceGroupList.contains(sourceDevice)) {
            deviceGroupList.add(sourceDevice);
        }
        startSetupActivity(sourceDevice, lineInMode, inputSource, deviceGroupList);
    }

    @Override
    public void onSessionsAdded(List<PlayFiSession> playFiSessions, String previousSessionUdn) {

        // A newly added session on the current source is picked up only when none is being edited;
        // handleSessionChange reselects the same source so selectSourceDevice loads it.
        if(!isSessionActive) {
            for(PlayFiSession session : playFiSessions) {
                if(session.getUdn().equals(sourceDevice.getGroupId())) {
                    handleSessionChange(session);
                    break;
                }
            }
        }
    }

    @Override
    public void onSessionsUpdated2(List<PlayFiSession> playFiSessions, String previousSessionUdn) {

        // While editing, the stored session is replaced by the updated copy with the same UDN, so
        // hasConfigChanged compares against current data.
        if(isSessionActive) {
            for(PlayFiSession session : playFiSessions) {
                if(session.getUdn().equals(sourceDevice.getGroupId())) {
                    sourceSession = session;
                    break;
                }
            }
        }
    }

    @Override
    public void onSessionsRemoved(List<PlayFiSession> playFiSessions, String previousSessionUdn) {

        // Only matters while editing a session; removal of the source's session ends the screen
        // through the finish broadcast.
        if(isSessionActive) {
            for(PlayFiSession session : playFiSessions) {
                // If previously edited session has been removed, destroy the fragment immediately
                if(session.getUdn().equals(sourceDevice.getGroupId())) {
                    finishUnexpectedly();
                    break;
                }
            }
        }
    }

    @Override
    public void onSessionsChanged(List<PlayFiSession> playFiSessions, String previousSessionUdn) {

        // Handled the same way as onSessionsAdded: ignored while editing, otherwise a matching
        // session is loaded.
        if(!isSessionActive) {
            for(PlayFiSession session : playFiSessions) {
                if(session.getUdn().equals(sourceDevice.getGroupId())) {
                    handleSessionChange(session);
                    break;
                }
            }
        }
    }

    @Override
    public void onError(String previousSessionUdn) {
    }

    @Override
    public void onEvent(ControllerEvent event, String message, ZoneId zoneId) {
        // Only the three listed events refresh, and for FOUND_DEVICES the refresh is throttled.
        boolean refresh = true;
        switch (event) {
            case NETWORK_HAS_CHANGED:
            case FOUND_DEVICES:
            case SET_DEVICE_NAME:
                // Refresh on found devices at most once every 3 seconds
                if (event == ControllerEvent.FOUND_DEVICES) {
                    // Example: last refresh at 10,000 ms and an event at 12,500 ms gives a gap of
                    // 2,500, which is within 3,000, so there is no refresh and the stored time
                    // stays put. An event at 13,001 ms refreshes and stores 13,001.
                    long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis - lastFoundDevicesTime <= 3000L) {
                        refresh = false;
                    }
                    if (refresh) {
                        lastFoundDevicesTime = currentTimeMillis;
                    }
                }
                if (refresh) {
                    refreshList();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onItemSelected(ListItem2 item, int parent, int position, long id) {
        // Item data is the section id set by the build methods; the position indexes the matching
        // adapter.
        switch (((int) item.getData())) {
            case SECTION_ITEM_INPUT:
                // The input is compared ignoring case, and the selection state is only updated for
                // a real change.
                String inputSource = (String) inputAdapter.getItem(position).getData();
                if (this.inputSource == null || !this.inputSource.equalsIgnoreCase(inputSource)) {
                    setInputSource(inputSource);
                }
                break;
            case SECTION_ITEM_MODE:
                LineInModeEnum selectedMode = (LineInModeEnum) modeAdapter.getItem(position).getData();
                if(lineInMode != selectedMode) {
                    setLineInMode(selectedMode);
                }
                break;
            case SECTION_ITEM_SOURCE:
                // Choosing the same source again does nothing. A new source must pass
                // checkDeviceAvailable without the full checks; this command tells a possible MCU
                // dialog what to resume.
                DeviceGroup newSourceDevice = (DeviceGroup) sourceAdapter.getItem(position).getData();
                if(sourceDevice == null || !sourceDevice.getGroupId().equalsIgnoreCase(newSourceDevice.getGroupId())) {
                    if (checkDeviceAvailable(newSourceDevice, true, SpeakerCommand.LINE_IN_SOURCE_SPEAKER_SELECTION_COMMAND)) {
                        selectSourceDevice(newSourceDevice);
                    } else {
                        // Device not available, refresh list to unselect any rows that were selected
                        refreshList();
                    }
                }
                break;
        }

        // Reset the tracked spinner position
        selectedPosition = -1;
    }

    /**
     * Stores the row's section id, not the position, because restoreSpinnerClick matches rows by
     * section id.
     */
    protected void rememberItemPosition(ListItem2 item, int position) {
        selectedPosition = (int) item.getData();
    }

    /**
     * After a restore, reopens the spinner whose section id was remembered, but only if its row is
     * currently visible. pendingSpinnerClick is cleared once the matching row is reached, even if
     * that row's view was not found.
     */
    protected void restoreSpinnerClick(ListItem2 listItem, int position) {
        if(pendingSpinnerClick && selectedPosition != -1) {
            int sectionId = (int) listItem.getData();
            if(selectedPosition == sectionId) {
                // Found the right item to restore
                // Reopen the spinner if its row is visible
                View view = getChildViewAt(sectionIndexMap.get(sectionId));
                if(view != null) {
                    view.findViewById(R.id.spinner).performClick();
                }
                pendingSpinnerClick = false;
            }
        }
    }

    private void showIllustrationDialog() {
        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);

        Rect displayFrame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(displayFrame);

        // The layout is data-bound; the DialogDismisser receives the dialog created next so the
        // layout can close it.
        LineInMusicTvAudioDialogLayoutBinding binding = DataBindingUtil.inflate(LayoutInflater.from(activity),
                R.layout.line_in_music_tv_audio_dialog_layout, null, false);
        illustrationDialog = builder.create();
        binding.setDialogDismisser(new DialogDismisser(illustrationDialog));
        illustrationDialog.setView(binding.getRoot());
        illustrationDialog.show();
    }

    /**
     * These strings are later formatted into the legacy-mode warning by checkDeviceSelectable.
     */
    private void initModelNames() {
        modelNames = new HashMap<>();
        modelNames.put("B95_GC", getString(R.string.Philips_B95));
        modelNames.put("B10_GC", getString(R.string.Philips_B97));
    }

    /**
     * Always recomputes the device lists before rebuilding the rows, so getItems never runs
     * against a stale allDevices or selection.
     */
    final void refreshList() {
        refreshDeviceLists();
        setItems(getItems());
    }

    private void refreshDeviceLists() {

        // Counts TV-multiroom devices on every refresh; this count controls the source and input
        // rows and whether confirmation is allowed.
        tvMultiroomDeviceCount = controller.getDevicesSupporting(ChannelKind.TV_MULTIROOM, SortOrder.ALPHABETICAL).size();
        List<DeviceGroup> deviceList = controller.getAllDevices();

        // When the controller returns null, the previous allDevices is kept as it was.
        if(deviceList != null) {
            allDevices.clear();
            // Exclude the source device unless it is a TV device
            if(sourceDevice.hasAnyHaDevice()) {
                allDevices.addAll(deviceList);
            } else {
                for (DeviceGroup device : deviceList) {
                    if(device.equals(sourceDevice)) {
                        continue;
                    }
                    allDevices.add(device);
                }
            }
        }

        /* Remove any unsupported devices from the selected devices list in-case the selected state has changed
         * since the last refresh list */
        List<String> availableDevices = new ArrayList<>();
        for(DeviceGroup device : allDevices) {
            // Support status is only checked for an HA source; with any other source every listed
            // device counts as available.
            int unsupportedType = (sourceDevice.hasAnyHaDevice()) ? getDeviceSupportStatus(device) : 0;
            if (unsupportedType == 0) {
                availableDevices.add(device.getGroupId());
            }
        }
        // Removing through the iterator drops selections whose device vanished or became
        // unsupported, without a concurrent-modification error.
        Iterator<String> selectedDeviceIdItr = selectedDeviceIds.iterator();
        while(selectedDeviceIdItr.hasNext()) {
            if(!availableDevices.contains(selectedDeviceIdItr.next())) {
                selectedDeviceIdItr.remove();
            }
        }

        /* Add device being edited's output devices back into the selected devices list in-case their availability has changed
         * since the last refresh list */
        if(lineInConfig != null) {
            List<String> configOutputList = lineInConfig.getOutputDeviceIdList();
            // An HA source keeps no saved outputs: the configuration's output list is emptied and
            // nothing is added back.
            if (sourceDevice.hasAnyHaDevice()) {
                // TV source devices keep no saved output devices
                lineInConfig.getOutputDeviceIdList().clear();
                return;
            } else {
                // Example: saved outputs [A, B], selection [A], B unticked earlier: B stays out.
                // If B was never unticked and is available, it is ticked again.
                for (String outputDeviceId : configOutputList) {
                    // We want to add back any config output devices that are new to the list and have not been explicitly deselected
                    if(!selectedDeviceIds.contains(outputDeviceId) && !deselectedDeviceIds.contains(outputDeviceId)) {
                        if(availableDevices.contains(outputDeviceId) && !selectedDeviceIds.contains(outputDeviceId)) {
                            selectedDeviceIds.add(outputDeviceId);
                        }
                    }
                }
            }
        }
    }

    /**
     * A GroupException from the controller is treated as not active, so such a device is not
     * marked as in use.
     */
    private boolean isActiveLineInDevice(DeviceGroup deviceGroup) {
        boolean inLineIn = false;

        try {
            inLineIn = controller.isDeviceOn(deviceGroup);
        } catch (DeviceGroup.GroupException ex) {
            // Treat as not active
        }

        return inLineIn;
    }

    /**
     * Load up the previous Line In Configuration for the Device
     *
     * @param udn The Unique Device Name whose configuration is being retrieved
     * @return the Line In Configuration for the Device that matches the UDN
     */
    private LineInConfig loadLineInConfig(String udn) {
        // A missing or empty entry yields null, which callers treat as "no saved configuration".
        String jsonValue = linePreferences.getString(udn, "");
        LineInConfig config = null;

        if(!TextUtils.isEmpty(jsonValue)) {
            config = gson.fromJson(jsonValue, LineInConfig.class);
        }

        return config;
    }

    /**
     * Stores the choice, then updateSelectionState recomputes the change flag, the button and the
     * list.
     */
    private void setInputSource(String inputSource) {
        this.inputSource = inputSource;

        updateSelectionState();
    }

    /**
     * Besides loading session data, this ticks every session device, skipping ids already
     * selected.
     */
    private void loadSession(PlayFiSession session) {
        sourceSession = session;
        sourceDevice = sourceSession.getMaster();
        inputSource = sourceSession.getTitle();

        // Only redistribution and TV multiroom sessions map to a mode; any other type throws
        // IllegalStateException.
        switch (sourceSession.getSessionType()) {
            case PLAYFI_REDISTRIBUTION_SESSION: {
                lineInMode = LineInModeEnum.LINE_IN_MODE_MUSIC;
                break;
            }

            case PLAYFI_TV_MULTIROOM_SESSION: {
                lineInMode = LineInModeEnum.LINE_IN_MODE_TV_AUDIO;
                break;
            }

            default:
                throw new IllegalStateException("Line In Edit for non stream from session [" + sourceSession.getSessionType() + "]");

        }

        for(DeviceGroup device : sourceSession.getSortedDevices()) {
            if(!selectedDeviceIds.contains(device.getGroupId()))
                selectedDeviceIds.add(device.getGroupId());
        }
    }

    /**
     * Only the primary sessions list from getSessionUpdates is searched; the other lists and the
     * map are filled but not read here.
     */
    private PlayFiSession findSessionForDevice(DeviceGroup deviceGroup) {
        TreeMap<String, PlayFiSession> sessionMap = new TreeMap<>();
        AtomicReference<List<PlayFiSession>> primarySessions = new AtomicReference<>();
        AtomicReference<List<PlayFiSession>> tertiarySessions = new AtomicReference<>();
        AtomicReference<List<PlayFiSession>> secondarySessions = new AtomicReference<>();
        AtomicReference<List<PlayFiSession>> otherSessions = new AtomicReference<>();
        controller.getSessionUpdates(sessionMap, primarySessions, secondarySessions, tertiarySessions, otherSessions);

        List<PlayFiSession> sessions = primarySessions.get();
        if(sessions != null) {
            for(PlayFiSession session : sessions) {
                // Matches by comparing the session UDN with the device's group id and returns the
                // first match, or null if there is none.
                if(deviceGroup.getGroupId().equals(session.getUdn())) {
                    return session;
                }
            }
        }
        return null;
    }

    /**
     * Only redistribution and TV multiroom sessions trigger a reselect of the same source, which
     * reloads the session through selectSourceDevice.
     */
    private void handleSessionChange(PlayFiSession session) {
        switch (session.getSessionType()) {
            case PLAYFI_REDISTRIBUTION_SESSION:
            case PLAYFI_TV_MULTIROOM_SESSION:
                selectSourceDevice(sourceDevice);
                break;
            default:
                break;
        }
    }

    /**
     * Shows a toast, then sends the finish action through the local broadcast manager; this class
     * does not close itself.
     */
    private void finishUnexpectedly() {
        Toast.makeText(getThemedContext(), R.string.LineIn_Disconnected_Unexpectedly, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent("com.solrovia.playfi.linein.ui.finish_line_in");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Also has a side effect: when the current source is not in the list, it selects a fallback
     * through selectSourceDevice. That call refreshes the list again, which leads back here.
     */
    private AlbumArtAdapter createSourceAdapter(final Context context, AtomicInteger selectedIndex) {

        List<ListItem2> itemList = new ArrayList<>();
        List<ListItem2> subItemList = new ArrayList<>();

        /*
         * Iterate over all the TV Multi-room capable devices and build the source selection items
         */
        // Reuse Properties
        ListItem2 listItem2;
        AtomicBoolean useNextIndex = new AtomicBoolean(false);
        AtomicBoolean useBuilderSubText = new AtomicBoolean(false);
        AtomicBoolean lineInActive = new AtomicBoolean(false);
        AtomicBoolean itemWarning = new AtomicBoolean(false);
        StringBuilder subtextBuilder = new StringBuilder();

        boolean selectedFound = false;
        // Find first available device by last used
        DeviceGroup firstAvailable = null;
        DeviceGroup lastUsed = null;
        DeviceGroup neighboring = null;
        // Rows come from TV-multiroom devices in alphabetical order, minus legacy-mode-only
        // devices.
        List<DeviceGroup>  deviceList = controller.getDevicesSupporting(ChannelKind.TV_MULTIROOM, SortOrder.ALPHABETICAL);
        String lastUsedId = linePreferences.getString(LINE_IN_LAST_USED_DEVICE_ID_PREFERENCE, null);
        int index = 0;
        int iconColorIndex = 0;

        for(DeviceGroup deviceGroup : deviceList) {

            // Skipped devices also take no part in the fallback choice and are not counted in
            // index.
            if (isLegacyModeOnly(deviceGroup)) {
                continue;
            }

            // The fallback search stops once firstAvailable is set. Example: A busy, B free, C
            // free, last-used id C: A becomes neighboring, B becomes lastUsed, C becomes
            // firstAvailable. With no saved last-used id, the first free device wins.
            if (firstAvailable == null) {
                if (isDeviceBusy(deviceGroup)) {
                    if (neighboring == null) {
                        neighboring = deviceGroup;
                    }
                } else {
                    if (lastUsedId == null || deviceGroup.getGroupId().equals(lastUsedId)) {
                        firstAvailable = deviceGroup;
                    } else if (lastUsed == null) {
                        lastUsed = deviceGroup;
                    }
                }
            }

            listItem2 = new ListItem2(ListItemType.LIST_ITEM_ICON_TEXT_SUBTEXT_RADIO_BUTTON);

            String titleText = deviceGroup.getGroupLabel();

            int subTextColor;
            Drawable icon;
            int colorId = ListItemRules.iconColorIds.get(iconColorIndex % ListItemRules.iconColorIds.size());
            // Stereo pairs, devices already in line-in, and HA devices already set up are shown
            // disabled with a reason; only the remaining devices get a palette icon from the
            // helper.
            if (deviceGroup.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES) {
                lineInActive.set(true);
                listItem2.setLabel(getString(R.string.Break_Stereo_Pair_To_Use_Here));
                subTextColor = ContextCompat.getColor(context, android.R.color.black);
                icon = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_in_use_blocking);
            } else if (isActiveLineInDevice(deviceGroup)) {
                lineInActive.set(true);
                listItem2.setLabel(getString(R.string.Line_In_Already_Active));
                subTextColor = ContextCompat.getColor(context, android.R.color.black);
                icon = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_in_use_line_in);
            } else if (deviceGroup.hasAnyHaDevice() && deviceGroup instanceof SpeakerSetupConfig && ((SpeakerSetupConfig) deviceGroup).getFirstSpeakerId() != SpeakerSetupConfig.SetupType.NOT_YET_SETUP) {
                lineInActive.set(true);
                listItem2.setLabel(getString(R.string.Line_In_Tv_MultiChannel_Exist));
                subTextColor = ContextCompat.getColor(context, android.R.color.black);
                icon = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_tv);
            }
            else {
                icon = iconHelper.getIcon(deviceGroup, colorId, useNextIndex, useBuilderSubText, subtextBuilder,
                        lineInActive, itemWarning);

                if (useNextIndex.get()) {
                    iconColorIndex++;
                }

                if(lineInActive.get()) {
                    if(itemWarning.get()) {
                        subTextColor = ContextCompat.getColor(context, android.R.color.holo_red_dark);
                    } else {
                        subTextColor = ContextCompat.getColor(context, android.R.color.black);
                    }
                }else {
                    subTextColor = -666;
                }

                if (useBuilderSubText.get()) {
                    listItem2.setLabel(subtextBuilder.toString());
                } else if (subtextBuilder.length() > 0) {
                    titleText = titleText + " (" + subtextBuilder + ")";
                }
            }

            int checkboxColorId = lineInActive.get()?R.color.linein_material_checkbox_disabled: R.color.linein_material_colorAccent;

            listItem2.setTitle(titleText);
            listItem2.setIcon(icon);
            listItem2.setEnabled(!lineInActive.get());
            listItem2.setExpanded(lineInActive.get(), subTextColor);
            listItem2.setMode(ContextCompat.getColor(context, checkboxColorId));
            listItem2.setData(deviceGroup);
            // selectedIndex reports the source row's position, which becomes the spinner's
            // dropdown position in buildSourceItem.
            if(sourceDevice.getGroupId().equals(deviceGroup.getGroupId())) {
                listItem2.setPressed(true);
                selectedIndex.set(index);
                selectedFound = true;

            }

            itemList.add(listItem2);

            // Each device row gets a matching sub item, but every sub item shows the current
            // source device's label and icon, so the two lists have equal length.
            ListItem2 subListItem = new ListItem2(ListItemType.LIST_ITEM_ICON_TEXT_SUBTEXT);
            Drawable deviceIcon = (sourceDevice.hasAnyHaDevice())?
                    ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_tv) :
                    ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_custom_name);

            int tintColorId = ContextCompat.getColor(context, R.color.linein_material_colorAccent);

            subListItem.setIcon(TintUtils.tintDrawableColor(deviceIcon, tintColorId));
            subListItem.setTitle(sourceDevice.getGroupLabel());
            subListItem.setLabel(getString(R.string.LineIn_Source_Device));

            subItemList.add(subListItem);

            index++;
        }

        // Reusing the adapter keeps the spinner bound to the same object; only the item lists are
        // swapped and observers notified.
        if(sourceAdapter == null) {
            sourceAdapter = new AlbumArtAdapter(context, itemList, subItemList);
        } else {
            sourceAdapter.updateItems(itemList, subItemList);
            sourceAdapter.notifyDataSetChanged();
        }

        // Fallback order when the source is gone: firstAvailable, then lastUsed, then the first
        // busy device. A toast tells the user the source changed.
        if(!selectedFound) {
            Toast.makeText(context, R.string.LineIn_Source_Device_No_Longer_Available, Toast.LENGTH_SHORT).show();
            if (firstAvailable == null) {
                if (lastUsed != null) {
                    neighboring = lastUsed;
                }
                firstAvailable = neighboring;
            }
            selectSourceDevice(firstAvailable);
        }

        return sourceAdapter;
    }

    /**
     * One row per LineInModeEnum value in declaration order, with the current mode pressed and its
     * index passed back through selectedIndex.
     */
    private AlbumArtAdapter createModeAdapter(final Context context, AtomicInteger selectedIndex) {
        List<ListItem2> itemList = new ArrayList<>();
        List<ListItem2> subItemList = new ArrayList<>();

        ListItem2 listItem2;

        int index = 0;
        for(LineInModeEnum lineInMode : LineInModeEnum.values()) {
            String modeDescription = getString(lineInMode.getDesResId());

            listItem2 = new ListItem2(ListItemType.LIST_ITEM_ICON_TEXT_RADIO_BUTTON);
            listItem2.setTitle(modeDescription);
            listItem2.setData(lineInMode);
            listItem2.setImageResId(lineInMode.getIconResId());

            if(lineInMode == this.lineInMode) {
                listItem2.setPressed(true);
                selectedIndex.set(index);
            }

            itemList.add(listItem2);

            // The sub item shows the same description with an info button and is long-clickable;
            // the LineInSetupListener given to the adapter receives those interactions.
            listItem2 = new ListItem2(ListItemType.LIST_ITEM_TEXT_INFO_BUTTON);
            listItem2.setTitle(modeDescription);
            listItem2.setContentDescription(getString(R.string.LineIn_Content));
            listItem2.setLongClickable(true);

            subItemList.add(listItem2);

            index++;
        }

        if(modeAdapter == null) {
            modeAdapter = new AlbumArtAdapter(context, itemList, subItemList, new LineInSetupListener(this));
        } else {
            modeAdapter.updateItems(itemList, subItemList);
            modeAdapter.notifyDataSetChanged();
        }

        return modeAdapter;
    }

    /**
     * Determine whether the inputSource is available since the last time the
     * device was cached. If not default to the first one available.
     *
     * @param config configuration to be checked
     * @return true if successfully matched correct input source, false
     * otherwise
     */
    private boolean ensureValidInputSource(LineInConfig config) {
        boolean matched = false;
        List<String> inputSourceList = config.getInputSourceList();

        // Example: list [HDMI1, HDMI2] with saved input OPTICAL gives HDMI1 and true. An empty
        // list gives false, and selectSourceDevice then discards the configuration.
        if(inputSourceList.contains(config.getInputSource())) {
            matched = true;
        } else if(!inputSourceList.isEmpty()){
            // No longer matched, set to first value
            config.setInputSource(inputSourceList.get(0));
            matched = true;
        }

        return matched;
    }

    /**
     * One radio row per known input in fetch order; the current input is pressed and its index is
     * reported.
     */
    private AlbumArtAdapter createInputAdapter(final Context context, AtomicInteger selectedIndex) {

        List<ListItem2> itemList = new ArrayList<>();
        List<ListItem2> subItemList = new ArrayList<>();

        ListItem2 listItem2;

        int index = 0;
        for(String input : inputSourceList) {

            listItem2 = new ListItem2(ListItemType.LIST_ITEM_TEXT_RADIO_BUTTON);

            listItem2.setTitle(input);
            listItem2.setData(input);

            // Exact, case-sensitive match, unlike the case-insensitive check in onItemSelected.
            if(input.equals(inputSource)) {
                listItem2.setPressed(true);
                selectedIndex.set(index);
            }

            itemList.add(listItem2);

            listItem2 = new ListItem2(ListItemType.LIST_ITEM_TEXT_INFO);
            listItem2.setTitle(input);
            listItem2.setContentDescription(getString(R.string.LineIn_Hdmi_Input));

            subItemList.add(listItem2);

            index++;
        }

        if(inputAdapter == null) {
            inputAdapter = new AlbumArtAdapter(context, itemList, subItemList);
        } else {
            inputAdapter.updateItems(itemList, subItemList);
            inputAdapter.notifyDataSetChanged();
        }

        return inputAdapter;
    }

    /**
     * The list is cleared before the task starts, so until the result arrives buildInputItem shows
     * the checking row. The new task replaces the field, and selectSourceDevice and onDestroy
     * cancel it through that field.
     */
    private void fetchInputSources(DeviceGroup deviceGroup) {

        fetchingInputSources = true;
        // Clear previous Input Source List for refresh
        inputSourceList.clear();

        // Fetch new Input Source List
        inputSourceTask = new InputSourceFetchTask(deviceGroup);
        inputSourceTask.execute();
    }

    /**
     * Fetches the device's input list off the main thread as one comma-separated string and merges
     * it into inputSourceList on the main thread.
     */
    private class InputSourceFetchTask extends PriorityTask<Void, Void, String> {

        private final DeviceGroup device;

        InputSourceFetchTask(DeviceGroup device) {
            this.device = device;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String inputSourceList = "";
            try {
                // A GroupException leaves the empty string, which onPostExecute treats as a
                // failure.
                inputSourceList = controller.getDeviceKey(device);
            } catch (DeviceGroup.GroupException ex) {
                // Empty result triggers a retry
            }
            return inputSourceList;
        }

        @Override
        protected void onPostExecute(String s) {
            Logger.debug(TAG, "Input Source List for Device [" + device.getGroupLabel() + "] is [" + s + "]");
            // An empty result starts a new fetch right away with the same device, and keeps doing
            // so until a non-empty string arrives.
            if (TextUtils.isEmpty(s)) {
                Logger.debug(TAG, "Input Source Fetch failed, retry");
                fetchInputSources(device);
            } else {
                // StringTokenizer skips empty tokens, so "HDMI1,,HDMI2" gives [HDMI1, HDMI2].
                StringTokenizer inputSources = new StringTokenizer(s, ",");

                while (inputSources.hasMoreTokens()) {
                    inputSourceList.add(inputSources.nextToken());
                }

                // Keeps the current input if the device still offers it, otherwise falls back to
                // the first one. Example: current OPTICAL with list [HDMI1, HDMI2] gives HDMI1.
                if (!inputSourceList.isEmpty() && (inputSource == null || !inputSourceList.contains(inputSource))) {
                    inputSource = inputSourceList.get(0);
                }
                // The list is only rebuilt while the fragment is visible; the updated inputs still
                // show on the next refresh.
                if (isVisible()) {
                    refreshList();
                }
            }
        }
    }

    /**
     * Validate the selection and start or update the Line-In session.
     */
    void confirmSelection(String oldSourceDevice, List<String> initialDeviceIds) {

        // Confirmation needs at least one TV multiroom device and a chosen input; each early
        // return shows a toast.
        if(tvMultiroomDeviceCount == 0) {
            Logger.debug(TAG, "Ignore final section as no source devices available");
            Toast.makeText(getThemedContext(), R.string.LineIn_No_Source_Devices_Available, Toast.LENGTH_SHORT).show();
            return;
        } else if(inputSource == null) {
            Toast.makeText(getThemedContext(), R.string.LineIn_Inputs_Needed_To_Start_Line_In, Toast.LENGTH_SHORT).show();
            return;
        }

        // The full source checks, MCU and mandatory update, run only when the source differs from
        // the one passed in.
        boolean sourceChanged = !sourceDevice.getGroupId().equals(oldSourceDevice);
        boolean valid = checkDeviceAvailable(sourceDevice, sourceChanged, SpeakerCommand.LINE_IN_SOURCE_SPEAKER_CONFIRM_COMMAND);
        if(valid) {
            // The source is appended because allDevices, and so this list, leaves out a non-HA
            // source.
            List<DeviceGroup> deviceGroupList = getSelectedOutputDevices();
            if(!deviceGroupList.contains(sourceDevice)) {
                deviceGroupList.add(sourceDevice);
            }

            int numDevices = 0;
            for(DeviceGroup deviceGroup : deviceGroupList) {
                // Determine whether selection of a new line-in device and or an un check of a device, both are allowed to be done at the same time
                boolean fullCheck = !initialDeviceIds.contains(deviceGroup.getGroupId());
                // Stops at the first device that fails; that check has already shown its own
                // message.
                valid = valid && checkDeviceSelectable(deviceGroup, fullCheck, SpeakerCommand.LINE_IN_DESTINATION_SPEAKER_CONFIRM_COMMAND, false);
                if(!valid) {
                    break;
                } else  {
                    // For TV Audio mode, a Passive Stereo counts as 2 output speakers
                    if(lineInMode == LineInModeEnum.LINE_IN_MODE_TV_AUDIO &&
                            deviceGroup.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES) {
                        numDevices += 2;
                    } else {
                        numDevices++;
                    }
                }
            }

            if(!valid) {
                //Break Out so that we do not toast
            } else if(numDevices == 0) {
                // No output counted at all.
                showNoOutputSpeakerDialog();
                valid = false;
            } else if(numDevices == 1 && selectedDeviceIds.contains(sourceDevice.getGroupId())) {
                // The only counted output is the source itself, which is not enough for a
                // broadcast.
                showMoreSpeakersDialog();
                valid = false;
            } else {
                // Check max # of output devices not reached.
                switch (lineInMode) {
                    case LINE_IN_MODE_MUSIC:
                        // Exclude output device for the input source audio device in counting
                        if (selectedDeviceIds.contains(sourceDevice.getGroupId())) {
                            numDevices--;
                        }
                        break;
                    case LINE_IN_MODE_TV_AUDIO:
                        // Don't exclude the source device
                        break;
                    default:
                        throw new IllegalStateException("Unknown Line-in Mode");
                }

                // Example in music mode: source S plus A, B, C, D gives 5, minus S gives 4, which
                // passes; adding E gives 5 and fails. In TV audio mode: S, a stereo pair, A and B
                // give 1+2+1+1 = 5, which fails.
                if (numDevices > 4) {
                    int resId = R.string.Maximum_Number_Output_Speakers_Has_Reached;
                    // A more specific message applies when a running music session is being
                    // switched to TV audio.
                    if (sourceSession != null
                            && sourceSession.getSessionType() == SessionType.PLAYFI_REDISTRIBUTION_SESSION
                            && lineInMode == LineInModeEnum.LINE_IN_MODE_TV_AUDIO) {
                        resId = R.string.LineIn_Please_Remove_One_Output_Speakers_Before_Switching_To_Video_Mode;
                    }
                    Toast.makeText(getThemedContext(), resId, Toast.LENGTH_SHORT).show();
                    valid = false;
                }
            }

            if(valid) {
                // The configuration is saved before any broadcast, so the next visit to this
                // source restores these choices.
                saveConfig();

                if (isSessionActive) {
                    if (hasConfigChanged(sourceSession, sourceDevice, lineInMode, inputSource, deviceGroupList)) {
                        // A mode change or a different source needs a full setup for the session;
                        // otherwise the session is edited in place. If nothing changed, the screen
                        // just finishes.
                        if (isModeMismatch(sourceSession, lineInMode) || isDifferentDevice(sourceSession, sourceDevice)) {
                            startSetupActivityForSession(sourceDevice, sourceSession, lineInMode, inputSource, deviceGroupList);
                        } else {
                            startEditActivity(sourceSession, lineInMode, inputSource, deviceGroupList);
                        }
                    } else {
                        broadcastManager.sendBroadcast(new Intent("com.solrovia.playfi.linein.ui.finish_line_in"));
                    }
                } else {
                    // A new broadcast goes through the network check, which either warns or starts
                    // setup.
                    applyNetworkWarning(sourceDevice, deviceGroupList);
                }
            }
        }
    }

    /**
     * Compares the device's group id with the session UDN.
     */
    private static boolean isDifferentDevice(PlayFiSession session, DeviceGroup deviceGroup) {
        return !deviceGroup.getGroupId().equals(session.getUdn());
    }

    /**
     * True only for music mode on a TV multiroom session, or TV audio mode on a redistribution
     * session.
     */
    private static boolean isModeMismatch(PlayFiSession session, LineInModeEnum lineInModeChoice) {
        SessionType sessionType = session.getSessionType();
        return sessionType == SessionType.PLAYFI_REDISTRIBUTION_SESSION
                && lineInModeChoice == LineInModeEnum.LINE_IN_MODE_TV_AUDIO
                || sessionType == SessionType.PLAYFI_TV_MULTIROOM_SESSION
                && lineInModeChoice == LineInModeEnum.LINE_IN_MODE_MUSIC;
    }

    /**
     * Any difference in input title, source, mode or output set counts as a change.
     */
    private static boolean hasConfigChanged(PlayFiSession session, DeviceGroup deviceGroup, LineInModeEnum lineInModeChoice, String input, List<DeviceGroup> deviceGroupList) {
        return !session.getTitle().equals(input)
                || isDifferentDevice(session, deviceGroup)
                || isModeMismatch(session, lineInModeChoice)
                || !haveSameDeviceIds(session.getSortedDevices(), deviceGroupList);
    }

    /**
     * Compares id sets, ignoring order, only when the sizes match. Because of removeAll,
     * duplicates count once: [A, A] against [A, B] matches.
     */
    private static boolean haveSameDeviceIds(List<DeviceGroup> session, List<DeviceGroup> deviceGroups) {
        boolean devicesMatched = false;
        if(session.size() == deviceGroups.size()) {
            List<String> sessionDeviceIds = new ArrayList<>();
            List<String> deviceIds = new ArrayList<>();
            for(DeviceGroup newDeviceGroup : session) {
                sessionDeviceIds.add(newDeviceGroup.getGroupId());
            }

            for(DeviceGroup deviceGroup : deviceGroups) {
                deviceIds.add(deviceGroup.getGroupId());
            }

            sessionDeviceIds.removeAll(deviceIds);
            devicesMatched = sessionDeviceIds.isEmpty();
        }

        return devicesMatched;
    }

    private void applyNetworkWarning(DeviceGroup deviceGroup, List<DeviceGroup> deviceGroupList) {

        // Reads the value of the first entry of the device info map as the network type;
        // Iterator.next throws NoSuchElementException on an empty map.
        NetworkType networkType = (NetworkType) ((Map.Entry) deviceGroup.getDeviceInfoMap().entrySet().iterator().next()).getValue();
        if(networkType != null) {
            switch (networkType) {
                // On 2.4 GHz, only a warning broadcast carrying the source label is sent and setup
                // is not started here. A null or unlisted type does nothing.
                case WIRELESS_2_4_G:
                    Intent intent = new Intent("com.solrovia.playfi.stream_from_2_4_ghz_warning");
                    intent.putExtra(LINE_IN_SOURCE_DEVICE_KEY, sourceDevice.getGroupLabel());
                    broadcastManager.sendBroadcast(intent);

                    break;
                case WIRED:
                case WIRELESS_5_G:
                case OTHER_NETWORK_TYPE:
                    startSetupActivity(sourceDevice, lineInMode, inputSource, deviceGroupList);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A new setup has no session, so the session extra is null.
     */
    private void startSetupActivity(DeviceGroup deviceGroup, LineInModeEnum lineInModeChoice, String input, List<DeviceGroup> deviceGroupList) {
        startSetupActivityForSession(deviceGroup, null, lineInModeChoice, input, deviceGroupList);
    }

    private void startSetupActivityForSession(DeviceGroup deviceGroup, PlayFiSession session, LineInModeEnum lineInModeChoice, String input, List<DeviceGroup> deviceGroupList) {
        Intent intent = new Intent("com.solrovia.playfi.linein.ui.start_setup");
        intent.putExtra("com.solrovia.playfi.linein.ui.source_device_extra", deviceGroup);
        intent.putExtra("com.solrovia.playfi.linein.ui.source_input_extra", input);
        intent.putExtra("com.solrovia.playfi.linein.ui.mode_extra", lineInModeChoice);
        intent.putExtra("com.solrovia.playfi.linein.ui.session_extra", session);
        // Output devices are wrapped in PlayFiDeviceWrapper so they can travel as a parcelable
        // list extra.
        ArrayList<PlayFiDeviceWrapper> wrappedDevices = new ArrayList<>();
        for(DeviceGroup outputDevice : deviceGroupList) {
            wrappedDevices.add(new PlayFiDeviceWrapper(outputDevice));
        }
        intent.putParcelableArrayListExtra("com.solrovia.playfi.linein.ui.output_device_list_extra", wrappedDevices);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Like setup, but keyed by the existing session and without a source device extra.
     */
    private void startEditActivity(PlayFiSession session, LineInModeEnum lineInModeChoice, String input, List<DeviceGroup> deviceGroupList) {
        Intent intent = new Intent("com.solrovia.playfi.linein.ui.start_edit");
        intent.putExtra("com.solrovia.playfi.linein.ui.session_extra", session);
        intent.putExtra("com.solrovia.playfi.linein.ui.source_input_extra", input);
        intent.putExtra("com.solrovia.playfi.linein.ui.mode_extra", lineInModeChoice);
        ArrayList<PlayFiDeviceWrapper> wrappedDevices = new ArrayList<>();
        for(DeviceGroup outputDevice : deviceGroupList) {
            wrappedDevices.add(new PlayFiDeviceWrapper(outputDevice));
        }
        intent.putParcelableArrayListExtra("com.solrovia.playfi.linein.ui.output_device_list_extra", wrappedDevices);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The configuration is keyed by the source group id, matching loadLineInConfig, and that id is
     * also stored as the last-used source for createSourceAdapter.
     */
    private void saveConfig() {

        String sourceDeviceId = sourceDevice.getGroupId();

        LineInConfig config = new LineInConfig(sourceDeviceId);
        config.setLineInMode(lineInMode);
        config.setInputSource(inputSource);
        config.setInputSourceList(inputSourceList);

        // Saves every selected id; refreshDeviceLists later adds back only those still available
        // and not unticked.
        for(String outputDeviceId : selectedDeviceIds) {
            config.addOutputDevice(outputDeviceId);
        }

        // Save Configuration for next time
        SharedPreferences.Editor editor = linePreferences.edit();
        String jsonValue = gson.toJson(config);
        editor.putString(sourceDevice.getGroupId(), jsonValue);
        editor.putString(LINE_IN_LAST_USED_DEVICE_ID_PREFERENCE, sourceDeviceId);
        // apply() writes asynchronously, so the save does not block the confirmation.
        editor.apply();
    }

    /**
     * Keeps selectedDeviceIds and deselectedDeviceIds disjoint for this id, so an untick stays
     * sticky across refreshes until the device is ticked again.
     */
    void toggleDeviceSelection(DeviceGroup deviceGroup) {

        String deviceId = deviceGroup.getGroupId();
        if(selectedDeviceIds.contains(deviceId)) {
            selectedDeviceIds.remove(deviceId);
            if(!deselectedDeviceIds.contains(deviceId)) {
                deselectedDeviceIds.add(deviceId);
            }
        } else {
            selectedDeviceIds.add(deviceId);
            deselectedDeviceIds.remove(deviceId);
        }

        updateSelectionState();
    }

    /**
     * Update Controls when User Selection Changed, i.e. new saved Device Output List which
     * impacts the state of the Action Buttons and indications on if the item can be enabled or disabled
     * at this point in the flow
     */
    private void updateSelectionState() {
        // Recomputes the static change flag. Different sizes count as a change unless the
        // selection is now empty. With equal sizes, a missing initial id counts as a change;
        // otherwise mode and input are compared.
        int initialSize = initialDeviceIds.size();
        int size = selectedDeviceIds.size();

        boolean doSave = false;
        if (initialSize != size) {
            inputSourceChanged = selectedDeviceIds.size() > 0;
        } else {
            // Example: initial [A, B], selected [A, C]: B is missing, so doSave is true and the
            // flag is set. Selected [B, A] finds every id, so mode and input decide.
            for (String deviceId : initialDeviceIds) {
                if (!selectedDeviceIds.contains(deviceId)) {
                    doSave = true;
                    break;
                }
            }

            // Same outputs and mode: the flag depends only on whether the input differs from the
            // one saved in onViewCreated.
            if (!doSave && savedLineInMode.equals(lineInMode)) {
                inputSourceChanged = savedInputSource == null || !savedInputSource.equals(inputSource);
            } else {
                inputSourceChanged = true;
            }
        }

        updateActionButton();

        // Update the List with the new selection State
        refreshList();
    }

    private void updateActionButton() {
        // When the screen was opened for a session, Save is enabled only if the configuration
        // differs from the session and the change flag is set. Otherwise any ticked output enables
        // the button.
        if(sourceSession != null && hasExistingSession) {
            if(hasConfigChanged(sourceSession, sourceDevice, lineInMode, inputSource, getSelectedOutputDevices())
            && inputSourceChanged) {
                actionButton.setEnabled(true);
            } else {
                actionButton.setEnabled(false);
            }
        } else if(selectedDeviceIds.size() > 0) {
            actionButton.setEnabled(true);
        } else {
            actionButton.setEnabled(false);
        }
    }

    /**
     * Source row shapes: a notice when there are no TV multiroom devices, a fixed row with one
     * such device or while editing an existing session, otherwise a spinner over
     * createSourceAdapter.
     */
    private ListItem2 buildSourceItem() {
        Context context = getThemedContext();
        ListItem2 listItem;
        if(tvMultiroomDeviceCount == 0) {
            listItem = new ListItem2(ListItemType.LIST_ITEM_ICON_TEXT);
            listItem.setTitle(getString(R.string.LineIn_No_Source_Devices_Available));
            Drawable indicator;
            indicator = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_in_use_blocking);
            int colorId = ContextCompat.getColor(context, R.color.linein_material_button_bg_color_disabled);
            listItem.setIcon(TintUtils.tintDrawableColor(indicator, colorId));

            // The notice row carries the marker string so onItemClick3 can show its toast; it
            // returns before the section id is assigned.
            listItem.setData("NoSourceDeviceItem");
            return listItem;

        } else if(tvMultiroomDeviceCount == 1 || (isSessionActive && hasExistingSession)){
            listItem = new ListItem2(ListItemType.LIST_ITEM_ICON_TEXT);

            Drawable icon;
            if(sourceDevice.hasAnyHaDevice()) {
                icon = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_tv);
            } else {
                icon = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_custom_name);
            }

            // For the default brand checked here, the icon takes the first palette color;
            // otherwise it takes the accent color.
            if(BrandDefaults.DEFAULT_BRAND == Brand.PHILIPS) {
                listItem.setIcon(TintUtils.tintDrawableColor(icon, ContextCompat.getColor(context, ListItemRules.iconColorIds.get(0))));
            } else {
                listItem.setIcon(TintUtils.tintDrawableColor(icon, ContextCompat.getColor(context, R.color.linein_material_colorAccent)));
            }

            listItem.setTitle(sourceDevice.getGroupLabel());

        } else {
            // Building the spinner can switch the source through createSourceAdapter's fallback.
            listItem = new ListItem2(ListItemType.LIST_ITEM_DIALOG_SPINNER);
            AtomicInteger selectedIndex = new AtomicInteger(0);
            sourceAdapter = createSourceAdapter(context, selectedIndex);
            listItem.setAdapter(sourceAdapter);
            listItem.setDropdownPosition(selectedIndex.get());
        }

        // Both fixed and spinner rows carry the source section id for onItemClick3 and
        // onItemSelected.
        listItem.setData(SECTION_ITEM_SOURCE);
        return listItem;
    }

    private ListItem2 buildInputItem() {
        // Input row shapes: a progress row while the list is empty, a spinner for several inputs,
        // and a hint row for a single input, but only while fetching is flagged. Otherwise null is
        // returned.
        int size = inputSourceList.size();
        ListItem2 listItem = null;
        Context context = getThemedContext();
        if(size != 0) {
            if (size == 1) {
                // No Spinner selection required. Only content item to provide user feedback
                if(fetchingInputSources) {
                    listItem = new ListItem2(ListItemType.LIST_ITEM_ICON_TEXT);
                    listItem.setIcon(ContextCompat.getDrawable(context, R.drawable.line_in_icon));
                    listItem.setTitle(getString(R.string.LineIn_Only_One_Input_Available));

                    if (!onlyOneInputHintShown) {
                        // Hide the "Only one input available" sub item hint after 2 sec
                        mainHandler.postDelayed(clearHintRunnable, 2000);
                        onlyOneInputHintShown = true;
                    }
                }
            } else {
                // More than one input to select, show a spinner
                listItem = new ListItem2(ListItemType.LIST_ITEM_DIALOG_SPINNER);

                AtomicInteger selectedIndex = new AtomicInteger();
                inputAdapter = createInputAdapter(context, selectedIndex);
                listItem.setAdapter(inputAdapter);
                listItem.setDropdownPosition(selectedIndex.get());
            }
        } else {
            listItem = new ListItem2(ListItemType.LIST_ITEM_ICON_TEXT_INDETERMINATE_PROGRESSBAR);
            listItem.setIcon(ContextCompat.getDrawable(context, R.drawable.line_in_icon));
            listItem.setTitle(getString(R.string.LineIn_Checking_Inputs));
        }

        // Records section positions: source 0, input 1, mode 2 with an input row, or source 0 and
        // mode 1 without one.
        if(listItem != null) {
            listItem.setData(SECTION_ITEM_INPUT);
            sectionIndexMap.put(SECTION_ITEM_SOURCE, 0);
            sectionIndexMap.put(SECTION_ITEM_INPUT, 1);
            sectionIndexMap.put(SECTION_ITEM_MODE, 2);
        } else {
            // Keep track of the section even if no data
            sectionIndexMap.put(SECTION_ITEM_SOURCE, 0);
            sectionIndexMap.put(SECTION_ITEM_MODE, 1);
        }

        return listItem;
    }

    /**
     * Tapping the source row with at least one TV multiroom device shows this dialog.
     */
    private void showOneDeviceDialog() {
        FragmentActivity activity = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.LineInStyle_AlertDialogStyle);
        builder.setTitle(R.string.LineIn_One_Device);
        builder.setMessage(R.string.LineIn_One_Device_Dec);
        builder.setCancelable(true);
        builder.setOnKeyListener(new LineInConfirmKeyListener(this));
        builder.setPositiveButton(android.R.string.ok , null);
        oneDeviceDialog = builder.create();
        oneDeviceDialog.show();
    }

    /**
     * The device is kept in pendingDevice so onViewStateRestored can reopen the dialog, and the
     * Update button passes it to its click listener.
     */
    private void showUpdateRequiredDialog(DeviceGroup deviceGroup) {
        Context context = getThemedContext();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(ContextCompat.getDrawable(context, R.drawable.warning_icon_yellow));
        builder.setTitle(R.string.Update_Required);
        builder.setMessage(R.string.Update_Required_Verbose);
        builder.setCancelable(true);
        builder.setOnKeyListener(new SearchKeyListener(this));
        builder.setPositiveButton(android.R.string.cancel, null);
        builder.setNegativeButton(R.string.Update, new UpdateRedirectClickListener(this, deviceGroup));
        if(updateDialog != null) {
            // Dismiss existing dialog to prevent multiple dialogs of the same kind from being shown
            updateDialog.dismiss();
        }

        pendingDevice = deviceGroup;
        updateDialog = builder.create();
        updateDialog.show();
    }

    /**
     * The app session builds this dialog and may return null. In that case nothing is shown and
     * the pending fields keep their previous values.
     */
    private void showMcuDialog(DeviceGroup device, SpeakerCommand command) {
        FragmentActivity activity = getActivity();
        mcuDialog = appPreferences.createMcuUpdateDialog(activity, device, new LineInSpeakerSelectionClickListener(this, device, command));
        if(mcuDialog != null) {
            pendingDevice = device;
            pendingCommand = command;
            mcuDialog.show();
        }
    }

    /**
     * Shown by checkDeviceAvailable when the device is already active in line-in.
     */
    private void showInUseDialog() {
        FragmentActivity activity = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.LineInStyle_AlertDialogStyle);
        builder.setTitle(R.string.LineIn_In_Use);
        builder.setMessage(R.string.LineIn_Source_Device_Being_Edited_Another_App);
        builder.setCancelable(true);
        builder.setOnKeyListener(new SearchKeyDialogListener(this));
        builder.setPositiveButton(android.R.string.ok , null);
        inUseDialog = builder.create();
        inUseDialog.show();
    }

    /**
     * Switches the source and rebuilds all dependent state. When a matching session is found, it
     * is loaded, which can replace sourceDevice, the mode, the input and ticked devices before the
     * new source is assigned below.
     */
    void selectSourceDevice(DeviceGroup newSourceDevice) {
        PlayFiSession playFiSession = findSessionForDevice(newSourceDevice);

        if (playFiSession != null) {
            switch (playFiSession.getSessionType()) {
                case PLAYFI_REDISTRIBUTION_SESSION:
                case PLAYFI_TV_MULTIROOM_SESSION:
                    loadSession(playFiSession);
                    isSessionActive = true;
                    break;
                default:
                    isSessionActive = false;
                    break;
            }
        } else {
            isSessionActive = false;
        }
        // The label follows the session state decided just above.
        actionButton.setText((isSessionActive) ? R.string.Save : R.string.LineIn_Start_Broadcast);

        // Reset the only one input hint state when changed
        onlyOneInputHintShown = false;
        mainHandler.removeCallbacks(clearHintRunnable);

        // Cleared so that refreshDeviceLists does not restore outputs saved for the previous
        // source.
        lineInConfig = null;

        //Cancel the InputSourceTask
        if(inputSourceTask != null) {
            // The old fetch is cancelled so its result cannot overwrite the new source's inputs;
            // the field is replaced if a new fetch starts.
            inputSourceTask.cancel(true);
        }

        // These checks run on the outgoing source, before reassignment: a non-HA source is ticked
        // as an output and an HA source is unticked.
        if(selectedDeviceIds != null) {
            // If the previously selected device is not selected as an output device, let's reselect it unless it's TV Audio mode
            if(!selectedDeviceIds.contains(sourceDevice.getGroupId()) && !sourceDevice.hasAnyHaDevice()) {
                selectedDeviceIds.add(sourceDevice.getGroupId());
            }
        }

        // A TV source device is not kept as a selected output device
        if (sourceDevice.hasAnyHaDevice()) {
            selectedDeviceIds.remove(sourceDevice.getGroupId());
        }

        // From here on, sourceDevice is the new choice, and its configuration, inputs and
        // preselections are loaded.
        sourceDevice = newSourceDevice;

        // Load the previous saved configuration for the Selected device
        // Otherwise start with a fresh config.
        LineInConfig config = loadLineInConfig(sourceDevice.getGroupId());
        if(config != null) {
            if (!ensureValidInputSource(config)) {
                config = null;
            }
        }

        // Mark the intro as shown
        if(!appPreferences.getBooleanPreference(LINE_IN_INTRO_SHOWN_PREFERENCE_KEY, false)) {
            appPreferences.setBooleanPreference(LINE_IN_INTRO_SHOWN_PREFERENCE_KEY, true);
        }

        // With an active session, the mode and input already come from loadSession; only the input
        // list is needed, taken from the configuration or fetched.
        if (isSessionActive) {
            if (config == null) {
                // Session is active, so just build input list for session update.
                fetchInputSources(newSourceDevice);
            } else {
                inputSourceList = config.getInputSourceList();
            }
        } else {
            // Default, Source Input and Destination Output Speakers
            lineInConfig = config;
            if(lineInConfig == null) {
                // Without a saved configuration, preselected ids are ticked unless they were
                // unticked or are already selected.
                if(preselectedDeviceIds != null && preselectedDeviceIds.size() > 0)
                for(String preselectedDeviceId : preselectedDeviceIds) {
                    if(!deselectedDeviceIds.contains(preselectedDeviceId) && !selectedDeviceIds.contains(preselectedDeviceId)) {
                        selectedDeviceIds.add(preselectedDeviceId);
                    }
                }

                // A fresh configuration starts in music mode.
                lineInMode = LineInModeEnum.LINE_IN_MODE_MUSIC;

                // The device's reported external input is used unless it is empty or equals "off"
                // in any case; otherwise the input stays null until the fetch picks the first one.
                String activeInputSource = controller.getExternalInput(newSourceDevice);
                if (!isSessionActive && !TextUtils.isEmpty(activeInputSource) && !activeInputSource.equalsIgnoreCase("off")) {
                    inputSource = activeInputSource;
                } else {
                    inputSource = null;
                }
                fetchInputSources(newSourceDevice);
            } else{
                // Maintain TV Source Device Mode and Input source from device.
                lineInMode = lineInConfig.getLineInModeEnum();
                inputSource = lineInConfig.getInputSource();
                inputSourceList = lineInConfig.getInputSourceList();

                // A non-empty preselection wins over saved outputs.
                if(preselectedDeviceIds != null && preselectedDeviceIds.size() > 0) {
                    for (String preselectedDeviceId : preselectedDeviceIds) {
                        if(!deselectedDeviceIds.contains(preselectedDeviceId) && !selectedDeviceIds.contains(preselectedDeviceId)) {
                            selectedDeviceIds.add(preselectedDeviceId);
                        }
                    }
                } else if (lineInConfig != null && preselectedDeviceIds != null) {
                    lineInConfig.getOutputDeviceIdList().clear();
                    selectedDeviceIds.clear();
                } else {
                    // Restore the previously saved output devices
                    selectedDeviceIds.addAll(lineInConfig.getOutputDeviceIdList());
                }

                // An HA source with a saved configuration is ticked as its own output.
                if(sourceDevice.hasAnyHaDevice()) {
                    if(!selectedDeviceIds.contains(sourceDevice.getGroupId())) {
                        selectedDeviceIds.add(sourceDevice.getGroupId());
                    }
                }
            }
        }

        updateActionButton();
        refreshList();
    }

    /**
     * Busy means the controller reports the device as powered or present; these devices are only
     * used as a last fallback source.
     */
    boolean isDeviceBusy(DeviceGroup deviceGroup) {
        boolean isBusy = false;
        try {
            isBusy = controller.isDevicePowered(deviceGroup)
                    || controller.isDevicePresent(deviceGroup);
        } catch (DeviceGroup.GroupException ex) {
            // Cannot tell whether the device is busy so just assume it is free for listing
        }
        return isBusy;
    }

    /**
     * Shown when confirmSelection counts no outputs.
     */
    private void showNoOutputSpeakerDialog() {
        FragmentActivity activity = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.LineInStyle_AlertDialogStyle);
        builder.setTitle(R.string.Speaker_Not_Selected);
        builder.setMessage(R.string.Select_At_Least_One_Speaker_For_Redistribution);
        builder.setCancelable(true);
        builder.setOnKeyListener(new LineInSelectionKeyListener(this));
        builder.setPositiveButton(android.R.string.ok , null);
        noOutputSpeakerDialog = builder.create();
        noOutputSpeakerDialog.show();
    }

    private void showMoreSpeakersDialog() {
        // Any earlier instance is dismissed first so only one copy is shown.
        if(moreSpeakersDialog != null) {
            moreSpeakersDialog.dismiss();
            moreSpeakersDialog = null;
        }

        FragmentActivity activity = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.LineInStyle_AlertDialogStyle);
        builder.setTitle(R.string.LineIn_More_Speakers_Needed);
        builder.setMessage(R.string.More_Than_One_Speaker_Needed_Line_In);
        builder.setCancelable(true);
        builder.setOnKeyListener(new SearchKeyPressListener(this));
        builder.setPositiveButton(android.R.string.ok , null);
        moreSpeakersDialog = builder.create();
        moreSpeakersDialog.show();
    }

    /**
     * Changing the mode changes which devices are allowed in TV audio and is part of the change
     * check.
     */
    private void setLineInMode(LineInModeEnum selectedMode) {
        lineInMode = selectedMode;

        updateSelectionState();
    }

    private void showLegacyModeDialog() {
        if(legacyModeDialog != null) {
            legacyModeDialog.dismiss();
            legacyModeDialog = null;
        }

        FragmentActivity activity = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.LineInStyle_AlertDialogStyle);
        builder.setIcon(R.drawable.list_item_context_info);
        builder.setTitle(R.string.LineIn_Not_Optimized);
        // The message is the string built earlier by checkDeviceSelectable.
        builder.setMessage(legacyModeWarning);
        builder.setCancelable(true);
        builder.setOnKeyListener(new SearchKeyHandler(this));
        builder.setPositiveButton(android.R.string.ok , null);
        legacyModeDialog = builder.create();
        legacyModeDialog.show();
    }

    /**
     * Checks run in order and the first match decides, showing its message. With fullCheck false,
     * the MCU check and the mandatory-update check are skipped, so a device that clears the
     * earlier checks is available.
     */
    private boolean checkDeviceAvailable(DeviceGroup deviceGroup, boolean fullCheck, SpeakerCommand command) {
        Context context = getThemedContext();
        boolean available = false;
        if (deviceGroup.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES) {
            Toast.makeText(context, R.string.Break_Stereo_Pair_To_Use_Here, Toast.LENGTH_SHORT).show();
        } else if (appPreferences.isSettingsChangeInProgress(deviceGroup)) {
            Toast.makeText(context, R.string.Please_Wait_Settings_Change_In_Progress, Toast.LENGTH_SHORT).show();
        } else if (controller.isUpdateInProgressForDevice(deviceGroup)) {
            Toast.makeText(context, R.string.Update_In_Progress, Toast.LENGTH_SHORT).show();
        } else if (isActiveLineInDevice(deviceGroup)) {
            showInUseDialog();
        } else if (fullCheck && appPreferences.isMcuUpdateNeeded(deviceGroup)) {
            showMcuDialog(deviceGroup, command);
        } else if (deviceGroup.hasAnyHaDevice() && deviceGroup instanceof SpeakerSetupConfig && ((SpeakerSetupConfig) deviceGroup).getFirstSpeakerId() != SpeakerSetupConfig.SetupType.NOT_YET_SETUP) {
            Toast.makeText(context, R.string.Line_In_Tv_MultiChannel_Exist_Message, Toast.LENGTH_SHORT).show();
        } else if (!fullCheck || checkUpdateRequired(deviceGroup)) {
            available = true;
        }
        return available;
    }

    /**
     * Same pattern as checkDeviceAvailable for output devices: ordered checks, first match wins.
     * Only the return true paths accept the device.
     */
    private boolean checkDeviceSelectable(DeviceGroup deviceGroup, boolean fullCheck, SpeakerCommand command, boolean showLegacyDialog) {
        Context context = getThemedContext();
        if (controller.isAuxiliaryPluggedIntoDevice(deviceGroup)) {
            Toast.makeText(context, R.string.Unplug_mini_jack_to_use, Toast.LENGTH_SHORT).show();
        } else if (appPreferences.isSettingsChangeInProgress(deviceGroup)) {
            Toast.makeText(context, R.string.Please_Wait_Settings_Change_In_Progress, Toast.LENGTH_SHORT).show();
        } else if (controller.isUpdateInProgressForDevice(deviceGroup)) {
            Toast.makeText(context, R.string.Update_In_Progress, Toast.LENGTH_SHORT).show();
        } else if (fullCheck && appPreferences.isMcuUpdateNeeded(deviceGroup)) {
            showMcuDialog(deviceGroup, command);
        } else if (deviceGroup.hasAnyHaDevice() && deviceGroup instanceof SpeakerSetupConfig && ((SpeakerSetupConfig) deviceGroup).getFirstSpeakerId() != SpeakerSetupConfig.SetupType.NOT_YET_SETUP) {
            Toast.makeText(context, R.string.Line_In_Tv_MultiChannel_Exist_Message, Toast.LENGTH_SHORT).show();
        } else if (isLegacyModeOnly(deviceGroup)) {
            // With an HA source, a legacy-only device is accepted if any of its members' display
            // names is a key in modelNames, optionally with the warning dialog. Otherwise it is
            // refused without a toast.
            if (sourceDevice.hasAnyHaDevice()) {
                // Only known models are allowed, with a warning about legacy mode
                for (String deviceId : deviceGroup.getDeviceNames()) {
                    if (modelNames.containsKey(deviceGroup.getDisplayNameByName(deviceId))) {
                        if (showLegacyDialog) {
                            legacyModeWarning = String.format(getString(R.string.LineIn_Only_Legacy_Mode_Optimized_Speaker_In_AndroidTV),
                                    modelNames.get(deviceGroup.getDisplayNameByName(deviceId)));
                            showLegacyModeDialog();
                        }
                        return true;
                    }
                }
                return false;
            }
            // With a non-HA source, legacy-only devices are refused with a toast.
            Toast.makeText(context, R.string.Unsupported_Device, Toast.LENGTH_SHORT).show();
        } else if (lineInMode == LineInModeEnum.LINE_IN_MODE_TV_AUDIO && AppSession.parseIntOrDefault(deviceGroup.getFirstDeviceLabel()) < 3) {
            Toast.makeText(context, R.string.LineIn_Feature_Not_Supported_Older_Generation_Devices,
                    Toast.LENGTH_SHORT).show();
        } else if (sourceDevice.hasAnyHaDevice()) {
            // Status 1 refuses with Update Required, status 2 refuses as unsupported, and 0
            // accepts without running the mandatory-update check.
            int status = getDeviceSupportStatus(deviceGroup);
            if (status == 1) {
                Toast.makeText(context, R.string.Update_Required, Toast.LENGTH_SHORT).show();
            } else {
                if (status != 2) {
                    return true;
                }
                Toast.makeText(context, R.string.Unsupported_Device, Toast.LENGTH_SHORT).show();
            }
        } else if (!fullCheck || checkUpdateRequired(deviceGroup)) {
            return true;
        }
        return false;
    }

    /**
     * Passed to the MCU dialog's click listener together with the device, and kept in
     * pendingCommand so a restored dialog gets the same command.
     */
    enum SpeakerCommand {
        LINE_IN_SOURCE_SPEAKER_SELECTION_COMMAND,
        LINE_IN_SOURCE_SPEAKER_CONFIRM_COMMAND,
        LINE_IN_DESTINATION_SPEAKER_SELECTION_COMMAND,
        LINE_IN_DESTINATION_SPEAKER_CONFIRM_COMMAND,
    }

    /**
     * Joins every digit of the string and parses the result. Example: "a1b2c3" gives 123. Null, a
     * string without digits, or a digit string too large for int gives -1; the last two are
     * logged.
     */
    private int extractVersionNumber(String softwareVersion) {
        if(softwareVersion == null) {
            return -1;
        }
        StringBuilder numberString = new StringBuilder();
        for(int i =0; i < softwareVersion.length(); i++) {
            char tempChar = softwareVersion.charAt(i);
            if(Character.isDigit(tempChar)) {
                numberString.append(tempChar);
            }
        }

        int versionNumber = -1;
        try {
            versionNumber = Integer.parseInt(numberString.toString());
        } catch (Exception e) {
            Logger.error(TAG, "convertStringToInt - Failed to parseInt, error is " + e);
        }


        return  versionNumber;
    }

    /**
     * A device that needs a mandatory update opens the update dialog and fails the check.
     */
    private boolean checkUpdateRequired(DeviceGroup deviceGroup) {
        boolean passed = true;
        if(AppSession.requiresMandatoryUpdate(deviceGroup)) {
            showUpdateRequiredDialog(deviceGroup);
            passed = false;
        }

        return passed;
    }


    /**
     * Retrieve the selected devices Group from the available Devices based on the stored
     * Device ID's that are selected.
     *
     * @return List of Currently Selected Output Speakers
     */
    private List<DeviceGroup> getSelectedOutputDevices() {
        // Builds an id lookup over allDevices, then returns matches in selection order, silently
        // dropping ids that have no current device.
        Map<String, DeviceGroup> deviceGroupMap = new HashMap<>();
        for(DeviceGroup newDeviceGroup : allDevices) {
            deviceGroupMap.put(newDeviceGroup.getGroupId(), newDeviceGroup);
        }

        List<DeviceGroup> deviceGroupList = new ArrayList<>();
        for(String selectedDeviceId : selectedDeviceIds) {
            DeviceGroup newDeviceGroup = deviceGroupMap.get(selectedDeviceId);
            if(newDeviceGroup != null) {
                deviceGroupList.add(newDeviceGroup);
            }
        }

        return deviceGroupList;
    }

    /**
     * The mode spinner starts at the current mode's index reported by createModeAdapter.
     */
    private ListItem2 buildModeItem() {
        ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_DIALOG_SPINNER);
        AtomicInteger selectedIndex = new AtomicInteger();
        modeAdapter = createModeAdapter(getThemedContext(), selectedIndex);
        listItem.setAdapter(modeAdapter);
        listItem.setDropdownPosition(selectedIndex.get());

        listItem.setData(SECTION_ITEM_MODE);

        return listItem;
    }

    private boolean isLegacyModeOnly(DeviceGroup deviceGroup) {
        for (String deviceId : deviceGroup.getDeviceNames()) {
            // Member display names are compared in upper case against the legacy-only model set,
            // and one matching member is enough.
            String deviceModelName = deviceGroup.getDisplayNameByName(deviceId).toUpperCase(Locale.getDefault());
            if (LineInConfig.sOnlyLegacyModeSupportedLineInOutDevice.contains(deviceModelName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns 0 when supported, 1 when an update is needed, and 2 when unsupported. Example: a
     * group with a non-excluded device and a lowest-ranked version parsed as 600072 gives 1; the
     * same version without such a device gives 2; 600073 or above gives 0.
     */
    private int getDeviceSupportStatus(DeviceGroup secondaryDeviceGroup) {
        int status = 0;

        /* Check set of specific Unsupported and Unsupported Device's */
        boolean updateReq = false;
        boolean unSupportedDevice = false;
        // A version that cannot be parsed comes back as -1, so it always counts as below the
        // threshold.
        if (secondaryDeviceGroup.hasAnyNonExcludedDevice() && 600073 > extractVersionNumber(secondaryDeviceGroup.getLowestRankedName())) {
            updateReq = true;
        } else if (!secondaryDeviceGroup.hasAnyNonExcludedDevice() && extractVersionNumber(secondaryDeviceGroup.getLowestRankedName()) < 600073) {
            unSupportedDevice = true;
        }

        if (updateReq) {
            status = 1;
        } else if (unSupportedDevice) {
            status = 2;
        }

        return status;
    }
}
