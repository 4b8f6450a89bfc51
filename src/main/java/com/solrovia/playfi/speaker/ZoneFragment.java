/*
 * Shows the speakers and groups available to one listening zone, lets the user select them, and
 * turns a selection into a play-to request, a line-in launch or a switch between default and
 * critical listening mode. onCreate gathers the shared singletons and the starting zone and mode.
 * onCreateView subscribes to the view model's one-time events and its device and group lists, and
 * each group list that arrives causes buildListItems to run and its rows to be handed to
 * updateList. onViewCreated binds the views and installs a ModularListAdapter that calls back into
 * this fragment through the seek and speaker listener methods; onSeekEnd, isSeekEnabled and
 * setMuted then drive the expand and collapse state of the footer buttons. The host activity is
 * reached only through local broadcasts: refresh requests arrive while the fragment is resumed,
 * and line-in, source browser, footer divider and mode-switch requests go out.
 */
package com.solrovia.playfi.speaker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.button.MaterialButton;
import com.linearlistview.LinearListView;
import com.philips.playfi.R;
import com.solrovia.playfi.AnimationHelper;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.ChannelKind;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.DeviceGroup2;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.SpeakerSetupConfig;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.AudioQuality;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.update.UpdateAvailability2;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.speaker.list.ListeningZone;
import com.solrovia.playfi.speaker.list.ModularListAdapter;
import com.solrovia.playfi.speaker.list.SpeakerItemType;
import com.solrovia.playfi.speaker.list.SpeakerListItem;
import com.solrovia.playfi.speaker.list.listener.SeekStateListener;
import com.solrovia.playfi.speaker.list.listener.SpeakerStateListener;
import com.solrovia.playfi.speaker.util.SpeakerHelper;
import com.solrovia.playfi.speaker.viewmodel.ZoneFragmentViewModel;
import com.solrovia.playfi.update.ExpansionFileChecker;
import com.solrovia.playfi.widget.ImageManager.CenteredImageSpan;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fragment used to select speakers for a given zone.
 */
public class ZoneFragment extends Fragment implements SeekStateListener, SpeakerStateListener {
    /**
     * Log tag for the Logger calls in item click handling and in checkSpeakerUpdate.
     */
    private static final String TAG = "ZoneFragment";

    /**
     * Duration handed to every AnimationHelper expand and collapse of the footer container, in
     * onSeekEnd and updateStreamFromVisibility alike.
     */
    private static final long LAYOUT_ANIMATION_DURATION = 300;

    /**
     * Multiplies the small text size dimension to size the member icons drawn inside a group's
     * subtext; for a 14 px dimension the icons come out 16.8, truncated to 16 px squares.
     */
    private static final float LIST_ITEM_SIZE_SCALE_FACTOR = 1.2f;
    /**
     * Bundle key for the selected speakers; written in onSaveInstanceState and read back in
     * onActivityCreated only outside critical listening mode.
     */
    private static final String SELECTED_SPEAKER_LIST_KEY = "selected_speaker_list";
    /**
     * Bundle key for zoneType; onActivityCreated restores it before the selection so the mode
     * check there sees the saved mode.
     */
    private static final String CRITICAL_LISTENING_MODE_KEY = "module_type_enum_critical_listening_mode";

    /**
     * Data value of the headphones row; the item click handler compares row data against it and
     * launches the headphones app instead of selecting anything.
     */
    private static final String LIST_ITEM_HEADPHONES_APP = "list_item_headphones_app";

    public interface DismissCallback {
        void onDismiss();
    }

    static {
        // Runs once when the class loads, before any fragment exists, so the rule sets that
        // buildListItems reads from ListItemRuleRegistry are prepared first.
        ListItemRuleRegistry.initRules();
    }

    /**
     * Holds the fragment weakly so that a still-registered receiver does not keep a finished
     * fragment reachable; onResume registers it and onPause unregisters it.
     */
    private static class RefreshSpeakerListReceiver extends BroadcastReceiver {
        private final WeakReference<ZoneFragment> parent;

        RefreshSpeakerListReceiver(ZoneFragment parent) {
            this.parent = new WeakReference<>(parent);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ZoneFragment fragment = parent.get();
            //Don't touch the UI when there's no view
            if (fragment == null || fragment.getView() == null) {
                return;
            }
            // Rebuilds the rows and rebinds them at once, on the thread LocalBroadcastManager
            // delivers on, which is the main thread.
            fragment.refreshList();
        }
    }

    /**
     * Short toast used by onItemSelected for the settings-change warnings on groups.
     */
    private void showToast(String string) {
        Toast.makeText(getContext(), string, Toast.LENGTH_SHORT).show();
    }

    public interface ActionCallback {
        void onAction();
    }

    /**
     * Set when updateStreamFromVisibility shows the next button; while it or collapsed is true,
     * onSeekEnd keeps the cached allSpeakers instead of fetching it again.
     */
    boolean expanded = false;
    /**
     * Set when onSeekEnd has expanded the stream-from buttons, so that later selection changes do
     * not animate them again; the play-to button, setMuted and the collapse path clear it.
     */
    boolean collapsed = false;

    // Reference to the LinearListView bound to the speaker listing
    private LinearListView speakerListView;

    // Speakers available for the TV multiroom source
    private List<DeviceGroup> allSpeakers;

    // List of speakers selected by the user, kept across state restores
    List<DeviceGroup> selectedSpeakers = null;

    /**
     * Process-wide registry read for the zone's primary device, its group, its connecting state
     * and the provider mode.
     */
    private ModuleRegistry moduleRegistry;

    private AppSession appSettings;

    private PlayerManager playerManager;

    UpdateManager updateManager;

    /**
     * Source of the TV multiroom device list in onSeekEnd and of the power, sync and has-devices
     * checks.
     */
    public PlayFiController controllerManager;

    /**
     * Themed wrapper created in onViewCreated; resources, drawables, colors and toasts all go
     * through it, so it stays null until the view exists.
     */
    private Context context;

    // List of stand alone speakers associated with a given zone
    private ArrayList<DeviceGroup> standaloneSpeakers;

    // List of speaker groups associated with a given zone
    private ArrayList<DeviceGroup2> speakerGroups;

    /**
     * Starts as ZONE_0 from onCreate and then follows the view model's zone LiveData;
     * buildListItems uses it for the media source kind and the pairing observer puts it in the
     * source browser broadcast.
     */
    private ZoneId currentZone;

    // The listening mode of the zone being shown
    private ListeningZone zoneType;

    // Resolves the icons rendered as part of the list items
    private ListItemRules iconFactory;

    /**
     * Recreated with the themed context in every onViewCreated; the dialog observer and the seek
     * callbacks route through it.
     */
    private SpeakerDialogs dialogManager;

    /**
     * View fields are looked up only while they are still null, so each keeps the first view it
     * was bound to.
     */
    private RelativeLayout listHolder;
    private View listAnimationMask;
    private NestedScrollView scrollView;
    private ProgressBar progressBar;

    private View expandCollapseViewHolder;
    private LinearLayout expandCollapseContainer;

    LinearLayout streamFromButtonsContainer;
    private MaterialButton streamFromButton;
    private MaterialButton playToButton;
    Button nextButton;
    private View tabDivider;

    /**
     * Set in onAttach; every outgoing broadcast and the receiver registration go through this
     * instance.
     */
    LocalBroadcastManager broadcastManager;
    private BroadcastReceiver refreshReceiver;

    /**
     * Fragment-scoped view model obtained in onCreateView; it carries zone, selection events,
     * pairing and the device and group lists.
     */
    ZoneFragmentViewModel viewModel;

    /**
     * Selects automatically when the zone has exactly one standalone speaker: the programmatic
     * click runs the next button's listener, which calls playTo. updateStreamFromVisibility calls
     * this on every selection update.
     */
    private void clickNextIfSingle() {
        if (standaloneSpeakers.size() == 1) {
            nextButton.performClick();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.modular_zone_fragment, container, false);

        // Scoped to this fragment, so the view model and its LiveData outlive a view recreation.
        viewModel = ViewModelProviders.of(this).get(ZoneFragmentViewModel.class);

        // Keeps the currentZone field in step with the view model while the view lifecycle is at
        // least started.
        viewModel.getZoneLiveData().observe(getViewLifecycleOwner(), zoneId -> this.currentZone = zoneId);

        // Loading events are consumed once; true starts the pairing timeout counter, while false
        // or a null payload stops it.
        viewModel.getLoadingEvents().observe(getViewLifecycleOwner(), event -> {
            if (event != null) {
                Boolean active = event.consume();
                if (active != null && active) {
                    viewModel.startPairingTimeoutCounter();
                } else {
                    viewModel.stopPairingTimeoutCounter();
                }
            }
        });

        // The payload is a string resource id, posted through postIndex from the click handler; -1
        // means there is nothing to report. Toast.makeText with an int treats it as a resource id.
        viewModel.getIndexEvents().observe(getViewLifecycleOwner(), integerOneTimeEvent -> {
            if (integerOneTimeEvent != null && !integerOneTimeEvent.isConsumed()) {
                int consume = integerOneTimeEvent.consume();
                if (consume != -1) {
                    Toast.makeText(context, consume, Toast.LENGTH_LONG).show();
                }
            }
        });

        // When pairing completes with a request to show the source, the footer is hidden, view
        // updates are turned back on, and the host is asked to open the source browser for
        // currentZone.
        viewModel.getPairingState().observe(getViewLifecycleOwner(), oneTimeEvent -> {
            if (oneTimeEvent != null) {
                Boolean showSource = oneTimeEvent.consume();
                if (showSource != null && showSource) {
                    expandCollapseContainer.setVisibility(View.GONE);
                    viewModel.setViewUpdatesEnabled(true);
                    Intent intent = new Intent("com.solrovia.playfi.speaker.action.launch_source_browser");
                    intent.putExtra("com.solrovia.playfi.speaker.extra.current_zone", currentZone);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }
        });

        // Registered before the view is returned; the callbacks are dispatched only once the view
        // lifecycle starts, which is after onViewCreated has set context, dialogManager and the
        // views they use.
        observeDialogs();
        observeData();

        return view;
    }

    /**
     * Subscribes to standalone speakers first and then groups; only the group observer triggers a
     * rebuild of the list.
     */
    private void observeData() {
        observeSpeakers();
        observeGroups();
    }

    /**
     * Translates each consumed dialog request into the matching SpeakerDialogs call. Device and
     * group requests are dropped when they carry no device or group, and each dialog gets a
     * callback object that holds this fragment.
     */
    private void observeDialogs() {
        viewModel.getDialogEvents().observe(getViewLifecycleOwner(), event -> {
            if (event != null) {
                SpeakerDialogs.DialogRequest request = event.consume();
                if (request != null) {
                    // Unknown dialog types fall to the default branch and show nothing.
                    switch (request.getType()) {
                        case SHOW_MAX_DEVICE_DIALOG:
                            dialogManager.showMaxDevicesDialog();
                            break;
                        case SHOW_MAX_ZONES_DIALOG:
                            dialogManager.showMaxZonesDialog();
                            break;
                        case SHOW_DEFAULT_DEVICE_NAME_DIALOG:
                            dialogManager.showDefaultDeviceNameDialog();
                            break;
                        case SHOW_PRIMARY_SPEAKER_DIALOG:
                            dialogManager.showPrimarySpeakerDialog();
                            break;
                        case SHOW_NEEDS_UPDATE_DEVICE_DIALOG: {
                            DeviceGroup device = request.getDevice();
                            if (device != null) {
                                dialogManager.showUpdateDeviceDialog(device, new SpeakerStateCallback(this, device));
                            }
                            break;
                        }
                        case SHOW_MCU_UPDATE_GROUP_DIALOG: {
                            DeviceGroup2 group = request.getGroup();
                            if (group != null) {
                                dialogManager.showGroupDialog(group, new ModuleStateCallback(this));
                            }
                            break;
                        }
                        case SHOW_NEEDS_UPDATE_GROUP_DIALOG: {
                            DeviceGroup2 group = request.getGroup();
                            if (group != null) {
                                dialogManager.showUpdateGroupDialog(group, new ModuleSwitchCallback(this));
                            }
                            break;
                        }
                        case SHOW_MCU_UPDATE_DEVICE_DIALOG: {
                            DeviceGroup device = request.getDevice();
                            if (device != null) {
                                dialogManager.showDeviceDialog(device, new ModuleVisibilityCallback(this));
                            }
                            break;
                        }
                        default:
                            break;
                    }

                }
            }

        });
    }

    /**
     * Passes currentZone as it stands when the observers are registered. A null list is ignored,
     * so the previous speakers are kept; a new list is used on the next rebuild, not immediately.
     */
    private void observeSpeakers() {
        viewModel.loadDevices(currentZone).observe(getViewLifecycleOwner(), deviceGroups -> {
            if (deviceGroups != null) {
                standaloneSpeakers = deviceGroups;
            }
        });
    }

    /**
     * Each group list replaces speakerGroups and schedules a full rebuild through a Handler bound
     * to the main thread.
     */
    private void observeGroups() {
        viewModel.loadGroups().observe(getViewLifecycleOwner(), deviceGroup2s -> {
            speakerGroups = deviceGroup2s;
            // LiveData observers run on the main thread, so this Handler posts back to it.
            // updateList touches views and must run there, and so does buildListItems, which
            // reads state the main thread changes.
            final Handler handler = new Handler();
            // Post the list build and update back to the main thread
            new Thread(() -> {
                // The worker thread only posts; both the build, without stereo-abort checks, and
                // the adapter update run inside the posted Runnable.
                handler.post(() -> updateList(buildListItems(false)));
            }).start();
        });
    }

    /**
     * Function that defines the default theme resource in order to render device icons properly.
     *
     * @return Resource ID valid for use when showing device icons
     */
    private int getThemeResId() {
        // Theme applied to the ContextThemeWrapper in onViewCreated, so icons and colors resolve
        // against it.
        return R.style.Theme_ZoneModule;
    }

    /**
     * This must run before onResume, which registers the refresh receiver with this manager.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Local broadcasts stay inside this app process; onPause and every send use this same
        // instance.
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Merges the adapter's current selection into selectedSpeakers without duplicates before
     * saving. For example, a pending selection [A] and adapter selection [A, B] are saved as [A,
     * B]; zoneType is saved alongside so the restore can decide whether to keep them.
     */
    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        // The adapter's selected rows are assumed to hold DeviceGroup data, as they are cast one
        // by one below.
        List<SpeakerListItem> selectedSpeakerListItems = ((ModularListAdapter) getListAdapter()).getSelectedItems();
        if (selectedSpeakers == null) {
            selectedSpeakers = new ArrayList<>();
        }
        for (SpeakerListItem currentSpeakerListItem : selectedSpeakerListItems) {
            if (!selectedSpeakers.contains(currentSpeakerListItem.getData())) {
                selectedSpeakers.add(((DeviceGroup) currentSpeakerListItem.getData()));
            }
        }
        savedState.putSerializable(SELECTED_SPEAKER_LIST_KEY, (Serializable) selectedSpeakers);
        savedState.putSerializable(CRITICAL_LISTENING_MODE_KEY, zoneType);
    }

    /**
     * Restores the mode and, outside critical listening mode, the pending selection; updateList
     * later uses a non-null selectedSpeakers to keep the adapter's checks instead of clearing
     * them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            ListeningZone savedZone = (ListeningZone) savedInstanceState.getSerializable(
                    CRITICAL_LISTENING_MODE_KEY
            );

            if (savedZone != null) {
                // A missing saved mode leaves the DEFAULT_ZONE set in onCreate.
                zoneType = savedZone;
            }

            // The selection is only restored outside of critical listening mode
            if (zoneType != ListeningZone.CRITICAL_LISTENING_ZONE) {
                selectedSpeakers = (List) savedInstanceState.getSerializable(SELECTED_SPEAKER_LIST_KEY);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Singletons are cached once per fragment instance; every later method reads them from
        // these fields.
        moduleRegistry = ModuleRegistry.getInstance();
        appSettings = AppSession.getInstance();
        playerManager = PlayerManager.getInstance();
        updateManager = UpdateManager.getInstance();
        controllerManager = PlayFiController.getInstance();
        // Empty lists give buildListItems something to iterate and to lock on before the view
        // model delivers any data.
        standaloneSpeakers = new ArrayList<>();
        speakerGroups = new ArrayList<>();

        // Set the mode to DEFAULT_ZONE
        zoneType = ListeningZone.DEFAULT_ZONE;
        // Set the default zone
        currentZone = ZoneId.ZONE_0;

        // Prepares the group colors that SpeakerHelper.getGroupIcon hands out during
        // buildListItems.
        SpeakerHelper.initGroupColors();

        // Created once per instance and reused across every onResume and onPause pair.
        refreshReceiver = new RefreshSpeakerListReceiver(this);
    }

    /**
     * Get the list of all speakers currently selected in the adapter.
     *
     * @return List  - The list of speakers selected by the user
     */
    private List<DeviceGroup> getAdapterSpeakers() {
        // Keeps the adapter's order of selection; each selected row's data is cast to DeviceGroup.
        List<SpeakerListItem> speakerListItems = ((ModularListAdapter) getListAdapter()).getSelectedItems();
        List<DeviceGroup> speakerList = new ArrayList<>();
        for (SpeakerListItem item : speakerListItems) {
            speakerList.add((DeviceGroup) item.getData());
        }
        return speakerList;
    }

    /**
     * Plays to the speakers currently selected.
     */
    private void playTo() {
        // Clear any existing selection for this zone
        this.selectedSpeakers = null;

        viewModel.clearPairing();

        List<SpeakerListItem> selectedSpeakerList = ((ModularListAdapter) getListAdapter()).getSelectedItems();
        if (!selectedSpeakerList.isEmpty()) {
            if (selectedSpeakerList.size() == 1) {
                //Single device
                viewModel.setViewUpdatesEnabled(true);
                // View updates are enabled before updateView so the refresh is not suppressed;
                // updateStreamFromVisibility may have disabled them.
                viewModel.updateView();
                onItemSelected(selectedSpeakerList.get(0), ListeningZone.DEFAULT_ZONE);
            } else {
                List<DeviceGroup> devices = new ArrayList<>();
                for (SpeakerListItem element : selectedSpeakerList) {
                    devices.add((DeviceGroup) element.getData());
                }
                viewModel.setViewUpdatesEnabled(true);
                viewModel.updateView();
                viewModel.pairDevices(devices);
            }
        }
    }

    /**
     * Requests the line in activity for the selected speakers.
     */
    private void launchLineIn() {
        if (AppSession.getInstance()
                .getServiceInfo(AppSession.MusicService.STREAM_FROM, true)
                .getAction() == null || getActivity() == null) {
            return;
        }

        Bundle extras = new Bundle();

        // pick primary device
        boolean primaryDevicePicked = false;

        ModularListAdapter adapter = (ModularListAdapter) speakerListView.getAdapter();
        List<SpeakerListItem> items = adapter.getSelectedItems();

        ArrayList<DeviceGroup> devices = new ArrayList<>();

        // try to pick primary device from the selected list first
        for (int j = 0; j < items.size(); j++) {
            DeviceGroup selectedDevice = (DeviceGroup) items.get(j).getData();

            // a speaker that is already set up cannot be picked as primary
            if (!primaryDevicePicked && selectedDevice.isPrimaryCapable() && !getSetupSpeakers().contains(selectedDevice)) {
                extras.putSerializable(
                        "com.solrovia.playfi.linein.ui.primary_device_extra",
                        selectedDevice
                );
                primaryDevicePicked = true;
            } else {
                devices.add(selectedDevice);
            }
        }

        // otherwise pick the first selected device that is available for the TV multiroom source
        if (!primaryDevicePicked) {
            for (SpeakerListItem selectedListItem : adapter.getSelectedItems()) {
                DeviceGroup selectedDevice = (DeviceGroup) selectedListItem.getData();
                if (allSpeakers.contains(selectedDevice)) {
                    extras.putSerializable(
                            "com.solrovia.playfi.linein.ui.primary_device_extra",
                            selectedDevice
                    );

                    // remove primary device from devices list
                    devices.remove(selectedDevice);
                    break;
                }
            }
        }

        // The flag is false because this launch starts from the zone module rather than the music
        // service screen.
        extras.putSerializable("com.solrovia.playfi.linein.ui.device_list_extra", devices);
        extras.putBoolean(
                "com.solrovia.playfi.speaker.extra.launch_music_service_activity_from_zone_module",
                false
        );

        Intent lineInIntent = new Intent();
        lineInIntent.putExtras(extras);
        lineInIntent.setAction("com.solrovia.playfi.speaker.line_in_activity");
        // The host activity receives this action and opens the line-in screen with these extras.
        broadcastManager.sendBroadcast(lineInIntent);
    }

    /**
     * Synchronous rebuild on the calling thread, without stereo-abort checks.
     */
    private void refreshList() {
        final List<SpeakerListItem> newList = buildListItems(false);
        updateList(newList);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so refresh requests are only handled while the
        // fragment is resumed.
        broadcastManager.unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter requestRefresh = new IntentFilter();
        requestRefresh.addAction("com.solrovia.playfi.speaker.refresh_speaker_list");
        // Registers only the refresh action; RefreshSpeakerListReceiver ignores it when there is
        // no view.
        broadcastManager.registerReceiver(refreshReceiver, requestRefresh);
        // The rows built here are not handed to updateList; onSeekEnd then recomputes the footer
        // state from the adapter's current selection.
        buildListItems(false);
        onSeekEnd();
    }

    /**
     * The host hides or shows its footer divider on these actions, around expanding and collapsing
     * the footer container here.
     */
    private void hideFooterDivider() {
        //Tell speaker activity to hide the footer divider.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.hide_footer_divider");
        broadcastManager.sendBroadcast(intent);
    }

    private void showFooterDivider() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.show_footer_divider");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Starts with an empty list; rows arrive later through updateList. The fragment is passed
     * twice because it implements both listener interfaces the adapter calls back.
     */
    private void setupAdapter(){
        ModularListAdapter adapter = new ModularListAdapter(
                context, new ArrayList<>(),
                viewModel.getItemFilter(), viewModel.getZoneController(),
                null, true, this, this
        );
        speakerListView.setAdapter(adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Create a ContextThemeWrapper from the original Activity Context with the custom theme
        context = new ContextThemeWrapper(view.getContext(), getThemeResId());

        // Icon rules and dialogs are tied to the themed context, so they are recreated with it.
        iconFactory = new ListItemRules(context);
        dialogManager = new SpeakerDialogs(context);

        if (expandCollapseViewHolder == null) {
            expandCollapseViewHolder = view.findViewById(R.id.expand_collapse_view_holder);
        }

        if (expandCollapseContainer == null) {
            expandCollapseContainer = (LinearLayout) view.findViewById(R.id.ll_expand_collapse_container);
        }

        if (streamFromButtonsContainer == null) {
            streamFromButtonsContainer = (LinearLayout) view.findViewById(R.id.stream_from_buttons_container);
        }

        if (streamFromButton == null) {
            streamFromButton = (MaterialButton) view.findViewById(R.id.stream_from_button);
            // Zero padding on both material buttons.
            streamFromButton.setPadding(0, 0, 0, 0);
            streamFromButton.setOnClickListener(v -> onStreamFromClicked());
        }

        if (playToButton == null) {
            playToButton = (MaterialButton) view.findViewById(R.id.play_to_button);
            playToButton.setPadding(0, 0, 0, 0);
            // Clearing collapsed lets a later onSeekEnd expand the stream-from buttons again; the
            // container is hidden before playTo runs.
            playToButton.setOnClickListener(v -> {
                streamFromButtonsContainer.setVisibility(View.GONE);
                collapsed = false;
                playTo();
            });
        }

        if (speakerListView == null) {
            speakerListView = (LinearListView) view.findViewById(R.id.speaker_static_list);
            // Rows are handled by kind: separators are ignored, a group is selected or routed to
            // its update dialog, the headphones row launches the headphones app, and speakers
            // follow the rules of the current mode. A position of -1 or one past the adapter's
            // count is only logged.
            speakerListView.setOnItemClickListener((adapterView, view1, position, l) -> {
                if (position != -1) {
                    ModularListAdapter adapter = (ModularListAdapter) speakerListView.getAdapter();
                    SpeakerListItem speakerListItem = adapter.getItem(position);

                    if (speakerListItem.getType() == SpeakerItemType.LIST_ITEM_TEXT_ICON_SEPARATOR ||
                            speakerListItem.getType() == SpeakerItemType.LIST_ITEM_SEPARATOR) {
                        return;
                    }

                    int size = adapter.getCount();
                    Logger.verbose(
                            TAG,
                            "onItemClick - position: " + position + ", size: " + size
                    );
                    if (size > position) {
                        if (speakerListItem.getData() instanceof DeviceGroup2) {

                            // A group is selected unless every member needs an update; then the group
                            // update dialog is requested.
                            if (!SpeakerHelper.everyMemberNeedsUpdate((DeviceGroup2) speakerListItem.getData())) {
                                onItemSelected(speakerListItem, ListeningZone.DEFAULT_ZONE);
                            } else {
                                viewModel.postGroupDialog(
                                        SpeakerDialogs.DialogType.SHOW_NEEDS_UPDATE_GROUP_DIALOG,
                                        (DeviceGroup2) speakerListItem.getData()
                                );
                            }

                        } else if (speakerListItem.getData() instanceof String
                                && ((String) speakerListItem.getData()).equals(LIST_ITEM_HEADPHONES_APP)) {
                            AppSession.launchHeadFi(getActivity());
                        } else {//The user clicked on a speaker or other device and not a group

                            // Critical listening allows one device at a time, so the radio button
                            // is checked directly. A device error resource id is toasted through
                            // postIndex; with no error, a device needing an update gets the update
                            // dialog, and any other device is selected and the fragment drops back
                            // to DEFAULT_ZONE.
                            if (zoneType == ListeningZone.CRITICAL_LISTENING_ZONE) {
                                //For Critical Listening Zones the selection is one device only
                                RadioButton radioButton = (RadioButton) view1.findViewById(
                                        R.id.list_radio_button1
                                );
                                if (null != radioButton) {
                                    radioButton.setChecked(true);
                                }

                                Object deviceObject = speakerListItem.getData();
                                int slotIndex = -1;
                                if (deviceObject != null && deviceObject instanceof DeviceGroup) {
                                    DeviceGroup device = (DeviceGroup) deviceObject;

                                    // The view model returns -1 when the device has no error to
                                    // show, which keeps slotIndex at -1.
                                    slotIndex = viewModel.getDeviceErrorResId(device);
                                }
                                if (slotIndex != -1) {
                                    viewModel.postIndex(slotIndex);
                                } else {
                                    if (!SpeakerHelper.needsUpdate((DeviceGroup) speakerListItem.getData())) {
                                        onItemSelected(speakerListItem, ListeningZone.CRITICAL_LISTENING_ZONE);
                                        // The mode is switched back only after onItemSelected, so
                                        // the selection is made in critical listening mode; the
                                        // registry and the host are then told about the default
                                        // mode.
                                        zoneType = ListeningZone.DEFAULT_ZONE;
                                        moduleRegistry.setProvider(zoneType);
                                        Intent switchToDefaultMode = new Intent(
                                                "com.solrovia.playfi.speaker.action.switch_to_default_or_clm_audio_mode");
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(switchToDefaultMode);
                                    } else {
                                        viewModel.postDeviceDialog(
                                                SpeakerDialogs.DialogType.SHOW_NEEDS_UPDATE_DEVICE_DIALOG,
                                                (DeviceGroup) speakerListItem.getData()
                                        );
                                    }
                                }
                            } else {
                                // A disabled row that is also checked explains itself with a
                                // toast, either the wait message while its text is the
                                // settings-change string or its own subtext, and is not toggled. A
                                // disabled but unchecked row still reaches the checkbox toggle
                                // below.
                                if (!speakerListItem.isEnabled()) {
                                    if (speakerListItem.isChecked()) {
                                        if (speakerListItem.getText().toString().equalsIgnoreCase(
                                                getString(R.string.Setting_Change_In_Progress))) {
                                            Toast.makeText(
                                                    getContext(),
                                                    getString(R.string.Please_Wait_Settings_Change_In_Progress),
                                                    Toast.LENGTH_SHORT
                                            ).show();
                                        } else {
                                            Toast.makeText(
                                                    getContext(),
                                                    speakerListItem.getText(), Toast.LENGTH_SHORT
                                            ).show();
                                        }
                                        return;
                                    }
                                }
                                CheckBox checkBox = (CheckBox) view1.findViewById(
                                        R.id.list_checkbox1
                                );
                                if (null != checkBox) {
                                    // The checkbox is set to the opposite of the row's active
                                    // flag, so it toggles relative to the row's state rather than
                                    // the checkbox's own state.
                                    checkBox.setChecked(!speakerListItem.isActive());
                                }
                            }
                        }
                    } else {
                        Logger.error(
                                TAG,
                                "onItemClick - size is < " + position
                        );
                    }
                } else {
                    Logger.error(
                            TAG,
                            "onItemClick - " + position
                    );
                }
            });
        }

        if (listHolder == null) {
            listHolder = (RelativeLayout) view.findViewById(R.id.list_holder);
        }

        if (scrollView == null) {
            scrollView = (NestedScrollView) view.findViewById(R.id.scroll_view);
        }

        if (progressBar == null) {
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
        }

        if (listAnimationMask == null) {
            listAnimationMask = view.findViewById(R.id.list_animation_mask);
        }

        if (nextButton == null) {
            nextButton = (Button) view.findViewById(R.id.next_button);
            // Clearing expanded before playTo lets the next onSeekEnd expand the footer again.
            nextButton.setOnClickListener(v -> {
                expanded = false;
                playTo();
            });
        }
        if (tabDivider == null) {
            tabDivider = view.findViewById(R.id.tabDivider);
        }

        // Must follow the speakerListView lookup, since the adapter is installed on it.
        setupAdapter();
    }

    /**
     * Function used to refresh the zone fragments list adapter with new items.
     *
     * @param items List of SpeakerListItems to override the current list
     */
    protected final void updateList(List<SpeakerListItem> items) {
        final ModularListAdapter modularListAdapter = (ModularListAdapter) getListAdapter();
        if (modularListAdapter == null) return;

        // Replace the list items and refresh the views
        modularListAdapter.setItems(items);
        modularListAdapter.notifyDataSetChanged();
        if (selectedSpeakers == null) {
            modularListAdapter.clearSelection();
        }

        // Both the holder and the scroll view get the same color so no strip of the other color
        // shows while scrolling.
        if (zoneType != null && zoneType == ListeningZone.CRITICAL_LISTENING_ZONE) {
            listHolder.setBackgroundColor(ContextCompat.getColor(
                    context,
                    R.color.generic_footer_critical_listening_mode_background_color
            ));
            scrollView.setBackgroundColor(ContextCompat.getColor(
                    context,
                    R.color.generic_footer_critical_listening_mode_background_color
            ));
        } else {
            listHolder.setBackgroundColor(ContextCompat.getColor(context, R.color.amazon_white));
            scrollView.setBackgroundColor(ContextCompat.getColor(context, R.color.amazon_white));
        }
    }

    /**
     * Shows the update dialog when the last selected speaker needs an update.
     *
     * @return true if the dialog was shown
     */
    @Override
    public boolean isSeekEnabled() {

        // Reads the last entry, so the selection must be non-empty here; only that device's update
        // availability is checked.
        List<SpeakerListItem> items = ((ModularListAdapter) speakerListView.getAdapter()).getSelectedItems();

        DeviceGroup deviceGroupOrDevice = (DeviceGroup) items.get(items.size() - 1).getData();

        if (updateManager.getUpdateAvailability(deviceGroupOrDevice) != UpdateAvailability2.NO_UPDATE) {
            // The relay carries this fragment and the device to the dialog's callback.
            dialogManager.showUpdateRequiredDialog(new DeviceCallbackRelay(this, deviceGroupOrDevice));
            return true;
        }
        return false;
    }

    @Override
    public void onRefresh() {
        dialogManager.showFragmentDialog(
                getActivity().getSupportFragmentManager(),
                () -> { }
        );
    }

    /**
     * Function used to update the zone module after the selection has changed.
     */
    @Override
    public void onSeekEnd() {

        // && binds tighter than ||, so when both flags are false the size check is skipped; this
        // lets the first call from onResume run while allSpeakers is still null.
        if (!expanded && !collapsed || allSpeakers.size() == 0) {
            allSpeakers = controllerManager.getDevicesForSourceSorted(
                    ChannelKind.TV_MULTIROOM,
                    SortOrder.ALPHABETICAL
            );
        }
        boolean anyMatchesInTopologySpeakers = false;

        ModularListAdapter adapter = ((ModularListAdapter) speakerListView.getAdapter());
        List<SpeakerListItem> items = adapter.getSelectedItems();
        List<DeviceGroup> itemList = new ArrayList<>();

        // Every selected row is cast to DeviceGroup, as in the other selection readers.
        for (int i = 0; i < items.size(); i++) {
            DeviceGroup singleItem = (DeviceGroup) items.get(i).getData();

            // Each selected device is struck from the pending restored list. Once it is empty it
            // becomes null on the next row. For pending [A] and selection [A, B], A is removed at
            // the first row and the list is nulled at the second, so updateList will then clear
            // the checks.
            if (selectedSpeakers != null) {
                if (selectedSpeakers.size() != 0) {
                    selectedSpeakers.remove(singleItem);
                } else {
                    selectedSpeakers = null;
                }
            }
            itemList.add(singleItem);

            // A selected device counts only if it equals a TV multiroom device that isSpeakerInUse
            // reports as neither powered nor synced; the break leaves only the inner loop.
            for (DeviceGroup topologySpeaker : allSpeakers) {
                if (!isSpeakerInUse(topologySpeaker)) {
                    if (singleItem.equals(topologySpeaker)) {
                        anyMatchesInTopologySpeakers = true;
                        break;
                    }
                }
            }
        }

        boolean hideList = false;
        // hideList means something is selected but none of it can stream from the TV source.
        if (!anyMatchesInTopologySpeakers && items.size() > 0) {
            hideList = true;
        }

        if (anyMatchesInTopologySpeakers) {
            // The expand runs only the first time; collapsed stays true until play-to, the
            // collapse path or a mode switch clears it.
            if (!collapsed) {
                streamFromButtonsContainer.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
                AnimationHelper.expandView(
                        expandCollapseContainer,
                        LAYOUT_ANIMATION_DURATION,
                        animatedView -> {
                            expandCollapseContainer.setVisibility(View.VISIBLE);
                            hideFooterDivider();
                            expanded = false;
                        }
                );
            }
            collapsed = true;

        }

        // Dim the stream from button when every selected speaker is already set up
        if (getSetupSpeakers().size() == itemList.size()) {
            streamFromButton.getBackground().setAlpha(77);
        } else {
            streamFromButton.getBackground().setAlpha(255);
        }

        // The non-short-circuit | gives the same result as || here. The outcomes are: no match
        // with a selection gives (true, true), a match gives (false, true), and an empty selection
        // gives (false, false).
        boolean mixedLists = hideList | anyMatchesInTopologySpeakers;
        updateStreamFromVisibility(hideList, mixedLists);
    }

    protected ListAdapter getListAdapter() {
        // Dereferences speakerListView, so this only works after onViewCreated.
        return speakerListView.getAdapter();
    }

    /**
     * Function used to retrieve the current ZoneId corresponding to the zone currently rendered.
     *
     * @return Current zone value
     */
    ZoneId getZoneId() {
        // Taken from the view model rather than the currentZone field; buildListItems passes it to
        // speaker icon resolution.
        return viewModel.getCurrentZone();
    }

    String getCurrentZoneId() {
        // String key of the zone, used for the moduleRegistry lookups of primary device and group.
        return viewModel.getCurrentZoneKey();
    }

    /**
     * The stream from button represents the launch of the integrated line in activity.
     */
    public void onStreamFromClicked() {

        // When every selected speaker is already set up, an empty selection included, the host is
        // told streaming from is unavailable. Otherwise the pending selection is dropped and
        // line-in is launched.
        if (getSetupSpeakers().size() == getAdapterSpeakers().size()) {
            Intent lineInDisabledMsg = new Intent();
            lineInDisabledMsg.setAction("com.solrovia.playfi.stream_from_unavailable");
            broadcastManager.sendBroadcast(lineInDisabledMsg);
        } else {
            selectedSpeakers = null;
            launchLineIn();
        }


    }

    /**
     * Function used to convert the speaker groups and speakers into list items for rendering.
     *
     * @return List Now contains list items appropriate for the contents of the speaker groups
     */
    final List<SpeakerListItem> buildListItems(boolean stereoAbortCase) {
        // Shared between both sections: it advances for each unchecked group and each active
        // speaker, and speakers index the color table modulo its size.
        int currentIconColorIndex = 0;
        List<SpeakerListItem> builtSpeakerListItems = new ArrayList<>();
        final Resources resources = context.getResources();
        // Source kind of the zone, used for the canPlaySource checks and the not-certified
        // message.
        MediaSourceType mediaSourceType = playerManager.getSourceKind(currentZone);
        // If the critical listening mode is enabled then the groups should not be displayed
        if (zoneType != ListeningZone.CRITICAL_LISTENING_ZONE) {

            // Groups are listed only when at least one group and at least one standalone speaker
            // exist; critical listening mode skips them entirely.
            synchronized (speakerGroups) {
                if (speakerGroups.size() > 0 && standaloneSpeakers.size() > 0) {
                    SpeakerListItem groupsSpeakerListItem = new SpeakerListItem(SpeakerItemType.LIST_ITEM_SEPARATOR);
                    groupsSpeakerListItem.setLabel(resources.getString(R.string.Groups));
                    groupsSpeakerListItem.setEnabled(false);
                    builtSpeakerListItems.add(groupsSpeakerListItem);
                    final float iconSize = resources.getDimension(R.dimen.generic_small_text_size) * LIST_ITEM_SIZE_SCALE_FACTOR;
                    // Group list
                    for (int index = 0; index < speakerGroups.size(); index++) {
                        DeviceGroup2 currentSpeakerGroup = speakerGroups.get(index);
                        if (null == currentSpeakerGroup) {
                            continue;
                        }
                        // isGroupDifferentThanPrimary is false when this group's name matches the
                        // group registered for the current zone; that value becomes the row's
                        // enabled flag below.
                        DeviceGroup2 controlInfoDeviceGroup2 = moduleRegistry.getGroupInfo(getCurrentZoneId());
                        boolean isGroupDifferentThanPrimary = !(null != (controlInfoDeviceGroup2) && currentSpeakerGroup
                                .getGroupName()
                                .equals(
                                        controlInfoDeviceGroup2.getGroupName()));
                        SpeakerListItem groupSpeakerListItem = new SpeakerListItem(SpeakerItemType.LIST_ITEM_ICON_TEXT_SUBTEXT);
                        groupSpeakerListItem.setLabel(currentSpeakerGroup.getGroupName());

                        // The first builder collects members flagged blocked, the second unblocked
                        // members that have an icon, and the third members without any icon,
                        // whatever their state.
                        SpannableStringBuilder inUseSpannableStringBuilder = new SpannableStringBuilder();
                        SpannableStringBuilder availableSpannableStringBuilder = new SpannableStringBuilder();
                        SpannableStringBuilder blockedSpannableStringBuilder = new SpannableStringBuilder();

                        // Counts of members that cannot be used and of members shown as in use
                        int totalInUseSpeakers = currentSpeakerGroup.getDevices().size();
                        int numberOfBandpassSpeakers = 0;
                        int numberOfInUseStateChangedSpeakers = 0;
                        for (DeviceGroup speakerInCurrentGroup : currentSpeakerGroup.getDevices()) {
                            SpannableString currentSpeakerName = new SpannableString(speakerInCurrentGroup.getGroupLabel());
                            final AtomicBoolean isActive = new AtomicBoolean(false);
                            final AtomicBoolean isInUse = new AtomicBoolean(false);
                            final AtomicBoolean isBlocked = new AtomicBoolean(false);
                            StringBuilder appendedString = new StringBuilder();
                            // The AtomicBooleans and the StringBuilder act as out-parameters that
                            // resolveIcon fills in; only isBlocked is read afterwards for group
                            // members.
                            Drawable bitmap = iconFactory.resolveIcon(
                                    speakerInCurrentGroup,
                                    R.color.modular_list_item_icon_default_color,
                                    isActive,
                                    isInUse,
                                    appendedString,
                                    isBlocked,
                                    null,
                                    currentZone,
                                    ListItemRuleRegistry.getEnabledRules(),
                                    ListItemRuleRegistry.getPairedLinkedRules()
                            );

                            // With stereo-abort checks, a member not already blocked that cannot
                            // play the current source gets the blocking icon, counts toward
                            // numberOfBandpassSpeakers and is treated as blocked from here on.
                            if (stereoAbortCase && !isBlocked.get() && !playerManager.canPlaySource(
                                    speakerInCurrentGroup,
                                    mediaSourceType,
                                    currentZone
                            )) {
                                bitmap = ContextCompat.getDrawable(
                                        context,
                                        R.drawable.modular_icon_speaker_in_use_blocking
                                );
                                numberOfBandpassSpeakers++;
                                isBlocked.set(true);
                            }
                            CenteredImageSpan currentSpeakerImageSpan;
                            if (bitmap != null) {
                                // The drawable is assumed to be a BitmapDrawable; it is scaled to
                                // a square of the truncated icon size without filtering.
                                Bitmap iconBitmap = (((BitmapDrawable) bitmap).getBitmap());
                                int intIconSize = (int) iconSize;
                                iconBitmap = Bitmap.createScaledBitmap(
                                        iconBitmap,
                                        intIconSize,
                                        intIconSize,
                                        false
                                );
                                currentSpeakerImageSpan = new CenteredImageSpan(
                                        context,
                                        iconBitmap
                                );
                            } else {
                                currentSpeakerImageSpan = null;
                            }


                            // Blocked members get the secondary in-use color and are counted; this
                            // count decides below whether the group row is checked.
                            if (isBlocked.get()) {
                                currentSpeakerName.setSpan(
                                        new ForegroundColorSpan(
                                                ContextCompat.getColor(
                                                        context,
                                                        R.color.modular_list_item_secondary_inuse_text_color
                                                )
                                        ),
                                        0,
                                        currentSpeakerName.length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                );
                                ++numberOfInUseStateChangedSpeakers;
                            }
                            if (currentSpeakerImageSpan != null) {
                                if (isBlocked.get()) {
                                    if (inUseSpannableStringBuilder.length() != 0) {
                                        inUseSpannableStringBuilder.append(", ");
                                    }
                                    // Placeholder text that the icon span replaces
                                    inUseSpannableStringBuilder.append("[icon]");
                                    // The placeholder is six characters, so the span from length -
                                    // 6 to length covers exactly it. For example, a builder
                                    // holding "A, " (length 3) grows to 9 and the span is set on 3
                                    // to 9.
                                    inUseSpannableStringBuilder.setSpan(
                                            currentSpeakerImageSpan,
                                            inUseSpannableStringBuilder.length() - 6,
                                            inUseSpannableStringBuilder.length(),
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                    );
                                    inUseSpannableStringBuilder.append(" ");
                                    inUseSpannableStringBuilder.append(currentSpeakerName);
                                } else {
                                    if (availableSpannableStringBuilder.length() != 0) {
                                        availableSpannableStringBuilder.append(", ");
                                    }
                                    availableSpannableStringBuilder.append("[icon]");
                                    availableSpannableStringBuilder.setSpan(
                                            currentSpeakerImageSpan,
                                            availableSpannableStringBuilder.length() - 6,
                                            availableSpannableStringBuilder.length(),
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                    );
                                    availableSpannableStringBuilder.append(" ");
                                    availableSpannableStringBuilder.append(currentSpeakerName);
                                }
                            } else {
                                if (blockedSpannableStringBuilder.length() != 0) {
                                    blockedSpannableStringBuilder.append(", ");
                                }
                                // Members without an icon are listed by name only, after all
                                // iconed members.
                                blockedSpannableStringBuilder.append(currentSpeakerName);
                            }
                        }

                        // When every member failed the source check, the subtext is the
                        // not-certified message. An empty group also matches, since 0 equals 0.
                        if (totalInUseSpeakers == numberOfBandpassSpeakers) {
                            groupSpeakerListItem.setText(appSettings.getNotCertifiedMessage(
                                    context,
                                    mediaSourceType
                            ));
                            groupSpeakerListItem.setLevel(ContextCompat.getColor(
                                    context,
                                    android.R.color.black
                            ));
                        } else {
                            // Joins the non-empty parts with ", " only between them. Blocked "X",
                            // no available members and "Z" without an icon give "X, Z".
                            SpannableStringBuilder combinedSpannableStringBuilder = new SpannableStringBuilder();
                            combinedSpannableStringBuilder.append(inUseSpannableStringBuilder);
                            if (inUseSpannableStringBuilder.length() != 0 && (availableSpannableStringBuilder
                                    .length() != 0 ||
                                    blockedSpannableStringBuilder.length() != 0)) {
                                combinedSpannableStringBuilder.append(", ");
                            }
                            combinedSpannableStringBuilder.append(availableSpannableStringBuilder);
                            if (availableSpannableStringBuilder.length() != 0 && blockedSpannableStringBuilder
                                    .length() !=
                                    0) {
                                combinedSpannableStringBuilder.append(", ");
                            }
                            combinedSpannableStringBuilder.append(blockedSpannableStringBuilder);
                            groupSpeakerListItem.setText(combinedSpannableStringBuilder);
                        }

                        // Number of speakers in the group
                        final String detail = "" + currentSpeakerGroup.getDevices().size();
                        groupSpeakerListItem.setDetail(detail);
                        // All members blocked checks the row. If every member is also mid settings
                        // change, the subtext is replaced with the in-progress string. An empty
                        // group passes both tests, so it ends up showing that string.
                        if (totalInUseSpeakers == numberOfInUseStateChangedSpeakers) {
                            groupSpeakerListItem.setChecked(true);
                            if (allGroupSpeakersBlocked(currentSpeakerGroup)) {
                                groupSpeakerListItem.setText(getString(R.string.Setting_Change_In_Progress));
                                groupSpeakerListItem.setSortKey(R.color.modular_dark_background_textview_color);
                                groupSpeakerListItem.setLevel(ContextCompat.getColor(context, android.R.color.black));
                            }
                        }
                        Drawable icon;
                        // Checked groups use the default icon and leave the color index unchanged;
                        // each unchecked group takes the next group color.
                        if (groupSpeakerListItem.isChecked()) {
                            icon = SpeakerHelper.getDefaultIcon(context);
                        } else {
                            icon = SpeakerHelper.getGroupIcon(context, currentIconColorIndex);
                            ++currentIconColorIndex;
                        }

                        groupSpeakerListItem.setIcon(icon);
                        // The group of the current zone is disabled
                        groupSpeakerListItem.setEnabled(isGroupDifferentThanPrimary);
                        // Store the currentSpeakerGroup reference in the list item
                        groupSpeakerListItem.setData(currentSpeakerGroup);

                        builtSpeakerListItems.add(groupSpeakerListItem);
                    }
                }
            }
        }
        // The Speakers section appears whenever any standalone speaker exists, in either mode.
        synchronized (standaloneSpeakers) {
            if (standaloneSpeakers.size() > 0) {
                // "Speakers" header (not interactable)
                SpeakerListItem speakersListItemSeparator = new SpeakerListItem(SpeakerItemType.LIST_ITEM_TEXT_ICON_SEPARATOR);

                // Only DEFAULT_ZONE gets the Speakers label and the tinted single-color
                // background; every other mode gets the critical listening label and full-color
                // background.
                if (zoneType == ListeningZone.DEFAULT_ZONE) {
                    speakersListItemSeparator.setLabel(resources.getString(R.string.Speakers));
                    speakersListItemSeparator.setEnabled(false);

                    Drawable background = ContextCompat.getDrawable(
                            context,
                            R.drawable.critical_listening_mode_single_color
                    );
                    DrawableCompat.setTint(
                            background,
                            ContextCompat.getColor(
                                    context,
                                    R.color.critical_listening_disabled_icon_color
                            )
                    );
                    speakersListItemSeparator.setBackground(background);

                    speakersListItemSeparator.setZone(zoneType);
                } else {
                    speakersListItemSeparator.setLabel(resources.getString(R.string.Critical_Listening_Mode));
                    speakersListItemSeparator.setEnabled(false);
                    speakersListItemSeparator.setBackground(ContextCompat.getDrawable(
                            context,
                            R.drawable.critical_listening_mode_full_color
                    ));
                    speakersListItemSeparator.setZone(zoneType);
                    speakersListItemSeparator.setMaxLines(R.style.Theme_Brandable_Modular_CriticalListening);
                }
                builtSpeakerListItems.add(speakersListItemSeparator);

                // Every speaker row carries the total speaker count as its progress value.
                int speakerCount = standaloneSpeakers.size();
                // Speaker list
                for (int index = 0; index < standaloneSpeakers.size(); index++) {
                    DeviceGroup currentSpeakerOrSpeakerGroup = standaloneSpeakers.get(index);
                    if (null == currentSpeakerOrSpeakerGroup) {
                        continue;
                    }
                    // A speaker equal to the zone's registered primary device starts out disabled;
                    // the blocked check further down can also disable it.
                    DeviceGroup controlInfoDeviceGroup = moduleRegistry.getControlInfo(
                            getCurrentZoneId()
                    );
                    boolean isDialogSpeakerEnabled = !(null != (controlInfoDeviceGroup) && currentSpeakerOrSpeakerGroup
                            .equals(
                                    controlInfoDeviceGroup));
                    // Default the blocking message to null
                    String blockingMessage = null;
                    boolean showBlockingMessage = false;

                    // Only the CRITICAL_LISTENING_ZONE should be rendering Blocking Messages
                    if (moduleRegistry.getProvider() == ListeningZone.CRITICAL_LISTENING_ZONE) {
                        if (currentSpeakerOrSpeakerGroup
                                .getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES) {
                            showBlockingMessage = true;
                            blockingMessage = context.getString(R.string.Critical_Listening_Stereo_Pair);
                        } else if (!currentSpeakerOrSpeakerGroup
                                .isCompatible()) {
                            blockingMessage = context.getString(R.string.Device_Not_Compatible);
                            showBlockingMessage = true;
                        } else {
                            if (!currentSpeakerOrSpeakerGroup.supportsFeature(ChannelKind.CRITICAL_LISTENING)) {
                                String defaultName = currentSpeakerOrSpeakerGroup.getFirstDeviceLabel();
                                if (AppSession.knownProductIds.contains(defaultName.toLowerCase())) {
                                    showBlockingMessage = false;
                                } else {
                                    blockingMessage = context.getString(R.string.Device_Not_Compatible);
                                    showBlockingMessage = true;
                                }
                            }
                        }
                    }

                    // The stereo-abort message applies only to rows still enabled, and overrides
                    // any critical listening message.
                    if (stereoAbortCase && isDialogSpeakerEnabled
                            && !playerManager.canPlaySource(currentSpeakerOrSpeakerGroup, mediaSourceType, currentZone)) {
                        blockingMessage = appSettings.getNotCertifiedMessage(context, mediaSourceType);
                        showBlockingMessage = true;
                    }

                    SpeakerListItem listItem = new SpeakerListItem(SpeakerItemType.LIST_ITEM_SPEAKER_ICON_TEXT_CHECKBOX);

                    listItem.setProgress(speakerCount);
                    String speakerOrMediaDeviceName = currentSpeakerOrSpeakerGroup.getGroupLabel();

                    // Rows in the pending restored selection start active; all others start
                    // inactive.
                    if (selectedSpeakers != null && selectedSpeakers.contains(currentSpeakerOrSpeakerGroup)) {
                        listItem.setActive(true);
                    } else {
                        listItem.setActive(false);
                    }

                    final AtomicBoolean isActive = new AtomicBoolean(false);
                    final AtomicBoolean isInUse = new AtomicBoolean(false);
                    final AtomicBoolean isBlocked = new AtomicBoolean(false);
                    final AtomicBoolean isDisabled = new AtomicBoolean(false);
                    final StringBuilder appendedString = new StringBuilder();
                    // Wraps the shared color index into the color table; index 5 with four colors
                    // gives slot 1.
                    final int location = (currentIconColorIndex % ListItemRules.iconColorIds
                            .size());

                    int filledColorResource = ListItemRules.iconColorIds.get(location).intValue();

                    // Resolves the icon in the row's color and fills the out-parameters that the
                    // code below relies on for blocked, disabled, in-use and appended-text
                    // handling.
                    listItem.setIcon(iconFactory.resolveIcon(
                            currentSpeakerOrSpeakerGroup,
                            filledColorResource,
                            isActive,
                            isInUse,
                            appendedString,
                            isBlocked,
                            isDisabled,
                            getZoneId(),
                            ListItemRules.allRulesEnabledView,
                            ListItemRuleRegistry.getDefaultRules()
                    ));

                    // Reread from the adapter for every speaker, so it reflects the selection from
                    // before this rebuild.
                    List<SpeakerListItem> selectedItems = ((ModularListAdapter) getListAdapter()).getSelectedItems();
                    List<DeviceGroup> selectedDeviceGroups = new ArrayList<>();
                    if (null != selectedItems) {
                        for (SpeakerListItem currentSelectedItem : selectedItems) {
                            selectedDeviceGroups.add((DeviceGroup) currentSelectedItem.getData());
                        }
                    }
                    // Mark the speaker as connecting when another zone is connecting to it
                    for (int i = 0; i < 4; ++i) {
                        String zoneId = ModuleRegistry.describeZone(appSettings.getZoneByIndex(i));
                        DeviceGroup currentPrimary = moduleRegistry.getControlInfo(zoneId);

                        List<DeviceGroup> currentZoneList = moduleRegistry.getZoneList(zoneId);
                        // The row is skipped for this zone index unless it is already selected, or
                        // this zone is connecting and its primary has the same group id, or this
                        // zone is connecting and its zone list contains it. An already selected
                        // speaker therefore gets marked Connecting at index 0.
                        if (!selectedDeviceGroups.contains(currentSpeakerOrSpeakerGroup)
                                && (null == currentPrimary
                                || moduleRegistry.getModuleState(zoneId) != SpeakerPanelState.CONNECTING_STATE
                                || !currentPrimary.getGroupId().equals(currentSpeakerOrSpeakerGroup.getGroupId()))
                                && (null == currentZoneList
                                || moduleRegistry.getModuleState(zoneId) != SpeakerPanelState.CONNECTING_STATE
                                || !currentZoneList.contains(currentSpeakerOrSpeakerGroup))) {
                            continue;
                        }
                        listItem.setIcon(ContextCompat.getDrawable(
                                getContext(),
                                R.drawable.modular_icon_speaker_in_use_blocking
                        ));
                        // A connecting speaker is blocked but not disabled, so the check further
                        // down disables it and it shows dark, or light in critical listening.
                        isBlocked.set(true);
                        isDisabled.set(false);
                        isInUse.set(true);
                        appendedString.append(getString(R.string.Connecting));
                        break;
                    }

                    int type_normal_txt_and_image_color = R.color.modular_light_background_textview_color;
                    // A blocking message replaces the subtext and icon and checks the row; the
                    // text color follows the registry's provider.
                    if (showBlockingMessage) {
                        listItem.setText(blockingMessage);
                        listItem.setIcon(ContextCompat.getDrawable(
                                context,
                                R.drawable.modular_icon_speaker_in_use_blocking
                        ));

                        listItem.setChecked(true);

                        final int sortKey;
                        if (moduleRegistry.getProvider() == ListeningZone.CRITICAL_LISTENING_ZONE) {
                            sortKey = R.color.modular_light_background_textview_color;
                        } else {
                            sortKey = R.color.modular_dark_background_textview_color;
                        }
                        listItem.setSortKey(sortKey);
                    }

                    listItem.setHidden(true);

                    // Only active speakers advance the shared color index, so the next row gets
                    // the next color.
                    if (isActive.get()) {
                        currentIconColorIndex++;
                    }
                    // Blocked rows are checked. Disabled ones use the mode's muted text color, and
                    // the rest start black, though the blocked check further down may still change
                    // that.
                    if (isBlocked.get()) {
                        int colorId;
                        if (isDisabled.get()) {
                            if (zoneType == ListeningZone.CRITICAL_LISTENING_ZONE) {
                                colorId = R.color.modular_light_background_textview_color;
                            } else {
                                colorId = R.color.modular_dark_background_textview_color;
                            }
                        } else {
                            colorId = android.R.color.black;
                        }

                        listItem.setChecked(true);
                        listItem.setSortKey(colorId);
                    }

                    // An in-use row without subtext shows the appended text there; otherwise any
                    // appended text goes into the label, so "Kitchen" with "Connecting" becomes
                    // "Kitchen (Connecting)".
                    if (isInUse.get() && listItem.getText() == null) {
                        listItem.setText(appendedString.toString());
                    } else if (appendedString.length() > 0) {
                        speakerOrMediaDeviceName += " (" + appendedString + ")";
                    }

                    listItem.setLabel(speakerOrMediaDeviceName);
                    // Any update state other than NO_UPDATE checks the row and gives it the mode's
                    // muted text color.
                    if (updateManager.getUpdateAvailability(
                            currentSpeakerOrSpeakerGroup
                    ) != UpdateAvailability2.NO_UPDATE) {
                        int colorId;

                        if (zoneType == ListeningZone.CRITICAL_LISTENING_ZONE) {
                            colorId = R.color.modular_light_background_textview_color;
                        } else {
                            colorId = R.color.modular_dark_background_textview_color;
                        }
                        listItem.setChecked(true);
                        listItem.setSortKey(colorId);
                    }

                    // Blocked but not disabled wins over everything above: the row is checked,
                    // takes the dark color outside critical listening, and is disabled.
                    if (!isDisabled.get() && isBlocked.get()) {
                        listItem.setChecked(true);
                        if (moduleRegistry.getProvider() != ListeningZone.CRITICAL_LISTENING_ZONE) {
                            type_normal_txt_and_image_color = R.color.modular_dark_background_textview_color;
                        }
                        listItem.setSortKey(type_normal_txt_and_image_color);
                        isDialogSpeakerEnabled = false;
                    }
                    listItem.setEnabled(isDialogSpeakerEnabled);

                    listItem.setData(currentSpeakerOrSpeakerGroup);
                    listItem.setZone(zoneType);
                    if (zoneType == ListeningZone.CRITICAL_LISTENING_ZONE) {
                        listItem.setMaxLines(R.style.Theme_Brandable_Modular_CriticalListening);
                    }

                    builtSpeakerListItems.add(listItem);
                }
            }
        }

        // Headphones separator list
        SpeakerListItem headphonesSpeakerListItemSeparator = new SpeakerListItem(SpeakerItemType.LIST_ITEM_SEPARATOR);
        headphonesSpeakerListItemSeparator.setLabel(resources.getString(R.string.Headphones));
        headphonesSpeakerListItemSeparator.setEnabled(false);
        headphonesSpeakerListItemSeparator.setZone(zoneType);
        if (zoneType == ListeningZone.CRITICAL_LISTENING_ZONE) {
            headphonesSpeakerListItemSeparator.setMaxLines(R.style.Theme_Brandable_Modular_CriticalListening);
        }
        builtSpeakerListItems.add(headphonesSpeakerListItemSeparator);

        SpeakerListItem headfiSpeakerListItem = new SpeakerListItem(SpeakerItemType.LIST_ITEM_SPEAKER_ICON_TEXT_ICON);
        headfiSpeakerListItem.setLabel(resources.getString(R.string.Headphones_App));
        headfiSpeakerListItem.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_headphones));
        headfiSpeakerListItem.setTrailingIcon(ContextCompat.getDrawable(
                context,
                R.drawable.ic_settings_launch_external
        ));
        // The click handler recognizes this row by this data value.
        headfiSpeakerListItem.setData(LIST_ITEM_HEADPHONES_APP);
        if (zoneType == ListeningZone.CRITICAL_LISTENING_ZONE) {
            headfiSpeakerListItem.setMaxLines(R.style.Theme_Brandable_Modular_CriticalListening);
        }
        headfiSpeakerListItem.setZone(zoneType);
        builtSpeakerListItems.add(headfiSpeakerListItem);

        return builtSpeakerListItems;
    }

    /**
     * True as soon as one member has a settings change in progress; onItemSelected then warns but
     * still selects the group.
     */
    private boolean anyGroupInUse(DeviceGroup2 group2){
        //Check if any device of the group is in use
        for(DeviceGroup deviceGroup : group2.getDevices()){
            if(appSettings.isSettingsChangeInProgress(deviceGroup)){
                return true;
            }
        }
        return false;
    }

    /**
     * Powered or synced counts as in use. A GroupException counts as not in use, which lets the
     * device match in onSeekEnd.
     */
    private boolean isSpeakerInUse(DeviceGroup device){
        try{
            return (controllerManager.isDevicePowered(device) || controllerManager.isDeviceSynced(device));
        }catch (DeviceGroup.GroupException e){
            return false;
        }
    }

    /**
     * True only when every member has a settings change in progress, and so also for a group with
     * no members.
     */
    private boolean allGroupSpeakersBlocked(DeviceGroup2 group2){
        for(DeviceGroup deviceGroup : group2.getDevices()){
            if(!appSettings.isSettingsChangeInProgress(deviceGroup)){
                return false;
            }
        }
        return true;
    }

    /**
     * Checks run in order. With no devices at all, the host is asked to pop back to ModuleFragment
     * and nothing else happens. If expansion files are expected but invalid, the missing-file
     * dialog is shown instead. Only then does an available update open the software update page.
     */
    void checkSpeakerUpdate(DeviceGroup deviceGroupOrDevice) {

        if (!controllerManager.hasDevices()) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
            intent.putExtra(
                    "com.solrovia.playfi.spotify.pop_tag_arg",
                    "ModuleFragment"
            );
            LocalBroadcastManager broadcastManager = this.broadcastManager;
            if (null != broadcastManager) {
                broadcastManager.sendBroadcast(intent);
            }
            return;
        }

        // Check expansion file is present
        boolean bIsUsingExpansionFile = getResources().getBoolean(R.bool.isPlayFiUsingExpansion);

        Logger.debug(
                TAG,
                "bIsUsingExpansionFile: " + bIsUsingExpansionFile
        );

        if (bIsUsingExpansionFile) {
            // The flag comes from a boolean resource, so the expansion check runs only in builds
            // that set it.
            boolean expansionFilesDelivered = ExpansionFileChecker.areExpansionFilesValid(getActivity());
            Logger.debug(
                    TAG,
                    "expansionFilesDelivered: " + expansionFilesDelivered
            );

            if (!expansionFilesDelivered) {
                showExpansionFileMissingDialog();
                return;
            }
        }

        UpdateAvailability2 updateAvailability = updateManager.getUpdateAvailability(deviceGroupOrDevice);
        if (updateAvailability != UpdateAvailability2.NO_UPDATE) {
            //Go to the update software page
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.speaker.ui.update.update_playfi_device_software_fragment");
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Function used to render a dialog telling the user that the expansion file is missing.
     */
    private void showExpansionFileMissingDialog() {
        // Plain alert whose OK button only dismisses it; it needs an attached activity.
        final FragmentActivity activity = getActivity();
        final AlertDialog.Builder expansionFilesUpdateRequired = new AlertDialog.Builder(
                activity
        );

        expansionFilesUpdateRequired.setIcon(R.drawable.warning_icon_yellow);
        expansionFilesUpdateRequired.setTitle(R.string.Expansion_File_Missing);
        expansionFilesUpdateRequired.setMessage(R.string.Expansion_File_Missing_Verbose);
        expansionFilesUpdateRequired.setPositiveButton(
                android.R.string.ok,
                (dialog, which) -> { }
        );
        expansionFilesUpdateRequired.show();
    }

    /**
     * Function that controls the visibility of the next and stream from buttons.
     *
     * @param buttonsVisibility Whether to display the next button.
     * @param seekbarUpdate     Whether play to stays inactive and the container is kept.
     */
    public void updateStreamFromVisibility(boolean buttonsVisibility, boolean seekbarUpdate) {
        viewModel.setViewUpdatesEnabled(!seekbarUpdate);
        // Runs on every call, so a zone with a single standalone speaker proceeds to playTo at
        // once.
        clickNextIfSingle();

        if (buttonsVisibility) {
            if (!expanded) {
                expandCollapseContainer.setVisibility(View.VISIBLE);
                streamFromButtonsContainer.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
                AnimationHelper.expandView(
                        expandCollapseContainer,
                        LAYOUT_ANIMATION_DURATION,
                        animatedView -> hideFooterDivider()
                );
                collapsed = false;
            }
            expanded = true;
        } else if (!seekbarUpdate) {
            expanded = false;
            collapsed = false;
            showFooterDivider();
            nextButton.setVisibility(View.GONE);
            streamFromButtonsContainer.setVisibility(View.GONE);
            if (expandCollapseContainer.getVisibility() == View.VISIBLE) {
                AnimationHelper.collapseView(
                        expandCollapseContainer,
                        LAYOUT_ANIMATION_DURATION
                );
            }
        }
    }

    /**
     * Subset of the selection that is primary capable, is a SpeakerSetupConfig, and reports a
     * first speaker id other than NOT_YET_SETUP; it is recomputed on every call.
     */
    private List<DeviceGroup> getSetupSpeakers(){
        List<DeviceGroup> adapterSpeakers = getAdapterSpeakers();
        List<DeviceGroup> setupSpeakers = new ArrayList<>();
        if(adapterSpeakers.size() > 0){
            for(DeviceGroup deviceGroup : adapterSpeakers){
                if(deviceGroup.isPrimaryCapable()){
                    if(deviceGroup instanceof SpeakerSetupConfig){
                        SpeakerSetupConfig deviceGroup2 = (SpeakerSetupConfig) deviceGroup;
                        if(deviceGroup2.getFirstSpeakerId() != SpeakerSetupConfig.SetupType.NOT_YET_SETUP){
                            setupSpeakers.add(deviceGroup);
                        }
                    }
                }
            }
        }
        return setupSpeakers;
    }

    /**
     * Switches between the default and the critical listening mode, unless a zone
     * plays in high audio quality.
     */
    @Override
    public void setMuted(boolean isMute) {
        boolean isAudioQualitySetToHigh;
        for (int zoneIndex = 0; zoneIndex < 4; zoneIndex++) {
            ZoneId zoneId = appSettings.getZoneByIndex(zoneIndex);
            AudioQuality audioQuality = playerManager.getAudioQuality(zoneId);
            isAudioQualitySetToHigh = audioQuality == AudioQuality.HIGH;

            if (isAudioQualitySetToHigh) {
                dialogManager.showCriticalListeningActiveDialog(new ZoneCallbackWithRefresh(this));
                refreshList();
                return;
            }
        }

        boolean isCurrentModuleInCriticalListeningMode =
                zoneType != null && zoneType == ListeningZone.CRITICAL_LISTENING_ZONE;
        if (isCurrentModuleInCriticalListeningMode) {
            zoneType = ListeningZone.DEFAULT_ZONE;
            moduleRegistry.setProvider(zoneType);
            tabDivider.setVisibility(View.VISIBLE);
        } else {
            zoneType = ListeningZone.CRITICAL_LISTENING_ZONE;
            // Entering critical listening hides the footer container and tab divider; leaving it
            // shows the divider again but leaves the container to the next onSeekEnd.
            expandCollapseContainer.setVisibility(View.GONE);
            tabDivider.setVisibility(View.GONE);
            moduleRegistry.setProvider(ListeningZone.CRITICAL_LISTENING_ZONE);
        }

        Intent switchToDefaultMode = new Intent("com.solrovia.playfi.speaker.action.switch_to_default_or_clm_audio_mode");
        LocalBroadcastManager.getInstance(context).sendBroadcast(switchToDefaultMode);

        // Expand and collapse state needs to be made false
        expanded = false;
        collapsed = false;
        refreshList();
    }

    /**
     * A group whose members are all mid settings change, an empty group included, is refused with
     * a toast. A group with only some members changing is warned about but still passed on. Every
     * accepted item's data goes to the view model with the given mode.
     */
    private void onItemSelected(SpeakerListItem speakerListItem, ListeningZone listeningZone) {
        if(speakerListItem.getData() instanceof DeviceGroup2){
            DeviceGroup2 deviceGroup = (DeviceGroup2) speakerListItem.getData();
            if (allGroupSpeakersBlocked(deviceGroup)) {
                showToast(getString(R.string.Please_Wait_Settings_Change_In_Progress));
                return;
            }

            if(anyGroupInUse(deviceGroup)) {
                showToast(getString(R.string.Devices_Undergoing_Settings_Update));
            }

        }
        viewModel.onZoneSelected(speakerListItem.getData(), listeningZone);
    }
}
