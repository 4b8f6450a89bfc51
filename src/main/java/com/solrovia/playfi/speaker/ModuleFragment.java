/*
 * Shows the speaker screen as a vertical list of cards and decides which card is faded in as the
 * focus while the others fade out. There is one ZoneModule per zone index 0 to 3 that is
 * registered or paired, and one SessionModule per remote session. Cards live in the modules map,
 * keyed by the registry's zone description or the session udn, and their views sit in
 * moduleHolder; ModuleRegistry holds the per-name data and state that decide whether a zone card
 * should exist. Session cards follow the controller: refreshSessions pulls differences on resume,
 * then listener callbacks add, update, change or remove cards, filtered by ignoreList and
 * updatePendingList. Focus is recomputed from the player's current session or source, and card
 * callbacks become local broadcasts, dialogs or zone switches. Instance state keeps focus, panel,
 * dialog and session colour data for restoreFromBundle and createContentView, and preset playback
 * runs either a static polling task or a foreground service.
 */
package com.solrovia.playfi.speaker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.BrandDefaults;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.playback.PresetPlaybackCallback;
import com.solrovia.playfi.preset.playback.StartPresetPlaybackNotificationService;
import com.solrovia.playfi.sdk.controller.Brand;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.EventListener;
import com.solrovia.playfi.sdk.controller.PlayFiAppCompatActivity;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.PlayFiSessionListener;
import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.update.UpdateAvailability2;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.sling.support.TransferPlaybackFactory;
import com.solrovia.playfi.sling.ui.SlingDialogHelper;
import com.solrovia.playfi.sling.ui.SlingViewHelper;
import com.solrovia.playfi.speaker.util.MenuEntry;
import com.solrovia.playfi.speaker.util.TakeoverHelper;
import com.solrovia.playfi.widget.PriorityTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds the Modular UI elements in a vertical list. Decides which elements should be in focus and which should be faded
 * out.
 */
public class ModuleFragment extends ModularNavigatorBaseFragment implements SpeakerViewListener,
        PlayFiSessionListener, EventListener {

    /**
     * Log tag for the Logger calls in this class, including those made from the nested preset
     * task.
     */
    final static private String TAG = "ModularUI";

    /**
     * Bundle keys. Each *_DIALOG_KEY stores whether that dialog was showing at save time, and
     * restoreFromBundle reopens at most one of them. The remaining keys hold the session card
     * infos, the focused module name, the two remote session id lists, the last known zone and two
     * flags.
     */
    private final static String MUSIC_SERVICE_IN_USE_DIALOG_KEY = "music_service_in_use_dialog";
    private final static String MAX_ZONES_DIALOG_KEY = "max_zones_dialog";
    private final static String OPEN_MODULE_WARNING_DIALOG_KEY = "open_module_warning_dialog";
    private final static String MORE_SPEAKERS_REQUIRED_DIALOG_KEY = "more_speakers_required_dialog";
    private final static String EDIT_EXISTING_SESSIONS_DIALOG_KEY = "edit_existing_sessions_dialog";
    private static final String REDISTRIBUTION_STOPPED_DIALOG_KEY = "redistribution_stopped_dialog";
    private final static String CRITICAL_LISTENING_ACTIVE_DIALOG_KEY = "critical_listening_active_dialog";
    private final static String CRITICAL_LISTENING_INFORMATION_DIALOG_KEY = "critical_listening_information_dialog";
    private final static String INTERNET_RADIO_NOT_AVAILABLE_DIALOG_KEY = "internet_radio_not_available_dialog";
    private final static String NO_SPEAKERS_DETECTED_DIALOG_KEY = "no_speakers_detected_dialog";
    private final static String TRANSFER_FAILED_DIALOG_KEY = "transfer_failed_dialog";
    private final static String SESSION_MODULE_INFO_KEY = "session_module_info";
    private final static String FOCUS_SESSION_MODULE_INFO_KEY = "focus_session_module_info";
    private final static String REMOTE_SESSION_IGNORE_LIST_KEY = "remote_session_ignore_list_key";
    private final static String REMOTE_SESSION_UPDATE_PENDING_LIST_KEY = "remote_session_update_pending_list_key";
    private final static String LAST_KNOWN_ZONE_KEY = "last_known_zone";
    private final static String ZONE_MODULE_CHECKED_FOR_REMOTE_SESSION_KEY = "zone_module_checked_for_remote_session";
    private final static String CHECK_FOR_LINE_IN_MODULE_KEY = "check_for_line_in_module_on_created";

    /**
     * Shared registry singleton set in onCreate. It holds the per-name module data and
     * SpeakerPanelState that decide whether a zone card should be listed. addModuleAt,
     * removeModule and showMessage keep it in step with the modules map.
     */
    ModuleRegistry zoneRegistry;
    /**
     * Shared singleton set in onCreate; it maps indices 0 to 3 to a ZoneId and holds the app's
     * current zone.
     */
    AppSession zoneManager;
    /**
     * Player singleton set in onCreate; its current session, or else its current source, names the
     * card that should hold focus.
     */
    private PlayerManager playbackController;

    /**
     * Scrollview used to auto scroll to the zone module.
     */
    protected ScrollView mModuleScroll;

    protected CoordinatorLayout coordinatorLayout;

    /**
     * Vertical container for every card view; zone cards are inserted at their zone index when
     * enough children exist, see addModuleAt.
     */
    protected LinearLayout moduleHolder;

    /**
     * Visible only while moduleHolder has at most one child and is not forced hidden; each new
     * zone card hides it again.
     */
    ImageButton startPanelButton;

    /**
     * Session id of the zone volume panel that should be restored.
     */
    private String focusZoneId;

    /**
     * Filter mode of the zone volume panel that should be restored.
     */
    private ZonePanelController.FilterMode focusSpecialer;

    /**
     * Session id of the add/remove speaker panel that should be restored.
     */
    private String addRemoveZoneId;

    /**
     * Keeps track of the module that should be in focus but the view was destroyed before the focus change occurred.
     */
    AbstractModule focusModule;
    /**
     * Name of the card to refocus after recreation. createContentView sets it from the saved
     * bundle, restoreFocusModule applies it, and onResume clears it once used.
     */
    String focusModuleId;

    /**
     * Reset on every content build, and set true on a first build when the current zone is not
     * ZONE_0.
     */
    private boolean scrollPending;

    /**
     * Used to keep track of which zone was active prior to activating a zone switch.
     */
    private ZoneId lastKnownZone = ZoneId.ZONE_0;

    /**
     * Set to true once the view has been created.
     */
    private boolean viewInitialized;

    /**
     * Cached in onAttach, which runs before onCreate registers moduleReceiver on it.
     */
    LocalBroadcastManager broadcastManager;
    /**
     * Created and registered in onCreate for the actions listed there and unregistered only in
     * onDestroy, so it keeps receiving while the fragment is paused.
     */
    private BroadcastReceiver moduleReceiver;

    /**
     * Listed modules by name: ModuleRegistry.describeZone(zone) for zone modules, the session udn
     * for session modules.
     */
    HashMap<String, AbstractModule> modules;

    /**
     * Dialog helper built in onCreate; it shows the WiFi required dialog and the single speaker
     * dialog used by clearPresetNotification.
     */
    private SpeakerDialogs presetNotifier;

    /**
     * Intents waiting to be broadcast; onResume sends each one and then empties the list.
     */
    final ArrayList<Intent> pendingIntents = new ArrayList<>();

    /**
     * Sessions that have a card, keyed by udn. refreshSessions hands it to the controller as the
     * baseline to diff against and then replaces it, and createContentView resets it to an empty
     * map.
     */
    TreeMap<String, PlayFiSession> knownSessions = new TreeMap<>();

    /**
     * Saved colour index and session bundle per udn. A session card that is rebuilt later gets its
     * old colour and state back from here in addSessionModule, and destroySessionModule drops the
     * entry.
     */
    private final TreeMap<String, ModuleInfo> moduleInfos = new TreeMap<>();

    /**
     * Udns of sessions to hide. onSessionsAdded skips them, onSessionsUpdated2 removes their
     * cards, and navigateTo moves an entry out to updatePendingList; onIgnoreRemoteSession never
     * adds a duplicate.
     */
    private ArrayList<String> ignoreList = new ArrayList<>();

    /**
     * Udns released from the ignore list whose cards still need a refresh; onSessionsChanged
     * updates each listed udn once it has a card and then drops it from this list.
     */
    private ArrayList<String> updatePendingList = new ArrayList<>();

    /**
     * Each dialog field holds the last dialog built by its show method, which dismisses the
     * previous one first. onSaveInstanceState records whether each is showing, and onDestroy
     * dismisses all of them except noSpeakersDialog, which dismissDiscoveryFailure handles.
     */
    private AlertDialog musicServiceInUseDialog;

    private AlertDialog maxZonesDialog;

    private AlertDialog openModuleWarningDialog;

    private AlertDialog moreSpeakersDialog;

    private AlertDialog editExistingSessionDialog;

    private AlertDialog redistributionStoppedDialog;

    private AlertDialog criticalListeningActiveDialog;

    private AlertDialog criticalListeningInfoDialog;

    private AlertDialog internetRadioDialog;

    /**
     * Set by showNoSpeakersDialog and cleared by dismissDiscoveryFailure; while it is set,
     * onResume does not schedule another discovery retry.
     */
    AlertDialog noSpeakersDialog;

    private AlertDialog transferFailedDialog;

    /**
     * Controller singleton set in onCreate, where this fragment also registers as its event
     * listener; onDestroy removes that registration.
     */
    PlayFiController controller;

    /**
     * True from onDestroyView or onSaveInstanceState until the next onResume; while it is true,
     * refreshView only clears focus instead of recomputing it.
     */
    private boolean viewDestroyed = false;

    /**
     * Main thread handler for the discovery retry and the no speakers callbacks, so
     * dismissDiscoveryFailure can cancel both with removeCallbacks.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Delay in milliseconds (5 seconds) before restartSearchRunnable runs after onResume finds no
     * devices.
     */
    private final long RESTART_SEARCH_DELAY = 5000L;

    /**
     * Set when a discovery retry is scheduled or the no speakers dialog is shown; FOUND_DEVICES
     * and NETWORK_HAS_CHANGED events cancel that handling only while the flag is set.
     */
    boolean discoveryFailureShown = false;

    /**
     * Both runnables are posted on mainHandler, and dismissDiscoveryFailure removes them together.
     */
    private final Runnable restartSearchRunnable = new DiscoveryRestartRunnable(this);
    final Runnable scrollToBottomRunnable = new NoSpeakersAlertRunnable(this);

    /**
     * Keeps track of whether the Lifecycle is in the Resumed state.  This is used to prevent foreground dialogs from
     * being displayed if we start to enter the background.
     */
    boolean resumed;

    /**
     * Only saved and restored with instance state, under
     * ZONE_MODULE_CHECKED_FOR_REMOTE_SESSION_KEY.
     */
    private boolean zoneModuleChecked;

    /**
     * When set, the next added sessions are checked for a line-in session.
     */
    boolean checkLineInModule;

    /**
     * Receives the "com.solrovia.playfi.sdk.player.notification_update_action" broadcast while resumed.
     */
    private final BroadcastReceiver notificationUpdateReceiver = new ConnectivityReceiver(this);

    /**
     * The running preset transfer task, if any.
     */
    private static PresetPlaybackTask transferTask;

    /**
     * Undoes onCreate. It unregisters moduleReceiver and the controller event listener, detaches
     * every card and dismisses the open dialogs. It then stops
     * StartPresetPlaybackNotificationService, which startPresetPlayback may have started.
     * broadcastManager is null only if onAttach never ran.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(moduleReceiver);
        }

        controller.removeEventListener(this);

        detachModules();

        if (musicServiceInUseDialog != null) {
            musicServiceInUseDialog.dismiss();
            musicServiceInUseDialog = null;
        }

        if (criticalListeningActiveDialog != null) {
            criticalListeningActiveDialog.dismiss();
            criticalListeningActiveDialog = null;
        }

        if (internetRadioDialog != null) {
            internetRadioDialog.dismiss();
            internetRadioDialog = null;
        }

        if (maxZonesDialog != null) {
            maxZonesDialog.dismiss();
            maxZonesDialog = null;
        }

        if (openModuleWarningDialog != null) {
            openModuleWarningDialog.dismiss();
            openModuleWarningDialog = null;
        }

        if (transferFailedDialog != null) {
            transferFailedDialog.dismiss();
            transferFailedDialog = null;
        }

        if (moreSpeakersDialog != null) {
            moreSpeakersDialog.dismiss();
            moreSpeakersDialog = null;
        }

        if (editExistingSessionDialog != null) {
            editExistingSessionDialog.dismiss();
            editExistingSessionDialog = null;
        }

        if (redistributionStoppedDialog != null) {
            redistributionStoppedDialog.dismiss();
            redistributionStoppedDialog = null;
        }

        if (criticalListeningInfoDialog != null) {
            criticalListeningInfoDialog.dismiss();
            criticalListeningInfoDialog = null;
        }

        Context context = getContext();
        context.stopService(new Intent(context, StartPresetPlaybackNotificationService.class));
    }

    /**
     * Marks the view as gone so refreshView stops recomputing focus, cancels the discovery retry
     * handling and its dialog, and detaches the cards; the modules map itself is kept.
     */
    @Override
    public void onDestroyView() {
        Logger.debug(TAG, this + " - onDestroyView() called");
        super.onDestroyView();
        viewDestroyed = true;
        dismissDiscoveryFailure();
        detachModules();
    }

    @Override
    public androidx.loader.app.LoaderManager getModuleLoaderManager() {
        return getLoaderManager();
    }

    /**
     * Broadcasts a close request that names the activity class zoneManager reports for one music
     * service constant.
     */
    @Override
    public void showSetupScreen() {
        Logger.debug(TAG, "onClosePandoraActivity()");
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.action.close_activity");
        intent.putExtra("com.solrovia.playfi.extra.close_activity", zoneManager.getActivityClassName(AppSession.MusicService.PANDORA));
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Only dismisses the music service in use dialog, if there is one.
     */
    @Override
    public void hideSetupScreen() {
        if (musicServiceInUseDialog != null) {
            musicServiceInUseDialog.dismiss();
            musicServiceInUseDialog = null;
        }
    }

    /**
     * Undoes the registrations of onResume: the session listener added by refreshSessions and the
     * notification receiver are removed, so session callbacks arrive only while resumed. Every
     * card then gets onModuleCreated through pauseModules.
     */
    @Override
    public void onPause() {
        resumed = false;
        super.onPause();

        this.controller.removeSessionListener(this);
        Logger.debug(TAG, this + " - onPause() called");
        pauseModules();
        broadcastManager.unregisterReceiver(notificationUpdateReceiver);
    }

    /**
     * Rebuilds state in a fixed order. Sessions are diffed first, then cards are added for paired
     * zones, the saved focus is restored, and a discovery retry is scheduled when no devices are
     * known. Next, cards whose registry data vanished are removed and missing zone cards are
     * added, and only then is focus chosen and queued intents sent.
     */
    @Override
    public void onResume() {
        resumed = true;
        super.onResume();

        // Cleared here because onSaveInstanceState and onDestroyView set it, and the view is in
        // use again.
        viewDestroyed = false;

        updateActionBarSeparator();

        updateActionBar();

        setStatusBarColor(getActivity(), R.color.modular_status_bar_color);

        // Also registers this fragment as session listener again, which onPause undid.
        refreshSessions();
        addActiveZoneModules();

        // focusModuleId is used once; clearing it stops a later resume from forcing the same card
        // back into focus.
        if (focusModuleId != null) {
            restoreFocusModule();
            focusModuleId = null;
        }

        // If no devices were found and no dialog is shown, restart the search after a delay
        List<DeviceGroup> devices = controller.getAllDevices();
        int deviceCount = 0;
        if (devices != null) {
            deviceCount = devices.size();
        }

        // Example: with zero devices and no dialog open, restartSearchRunnable runs 5000 ms later.
        // dismissDiscoveryFailure first cancels any earlier pending retry and no speakers
        // callback, so at most one retry is queued.
        if (deviceCount == 0 && noSpeakersDialog == null) {
            Logger.debug(TAG, "DiscoveryFailure - about to call restart search runnable");
            dismissDiscoveryFailure();

            discoveryFailureShown = true;
            mainHandler.postDelayed(restartSearchRunnable, RESTART_SEARCH_DELAY);
        }

        //Make sure zoneModules are still active
        ArrayList<AbstractModule> currentModList = new ArrayList<>(this.modules.values());
        // Iterates a copy because removeModule edits modules during the loop. COMMUNICATION_LOST
        // and TAKEN_OVER events drop only a zone's registry data and leave its card; this pass
        // removes such cards.
        for (final AbstractModule module : currentModList){
            if (module instanceof ZoneModule) {

                final String moduleName = ((ZoneModule) module).getModuleName();
                if (!zoneRegistry.hasModuleData(moduleName)) {
                    Logger.recordException2(new Throwable("Removing " + moduleName + " from mHashOfPlayFiModule because ModuleData was missing"));
                    Logger.error(TAG, this + " removing " + moduleName + " from mHashOfPlayFiModule");
                    removeModule(moduleName);
                }
            }
        }

        addMissingZoneModules();

        Logger.debug(TAG, this + " - onResume() called");
        // Resume all modules.
        ArrayList<AbstractModule> mods = new ArrayList<>(this.modules.values());
        for (final AbstractModule module : mods){
            module.onFocusLost();
        }

        // In the foreground, a remembered focusModule is looked up by name and the listed card is
        // faded in, since the listed object may differ from the remembered one. With nothing
        // remembered, focus is recomputed, and in the background all focus is cleared.
        AppSession zoneManager = this.zoneManager;
        // Give a focus module if in view hierarchy or clear focuses
        if (zoneManager.isForeground()){
            if (focusModule != null){
                AbstractModule currentFocus = this.modules.get(focusModule.getModuleName());
                if (this.getFocusModule() != currentFocus) {
                    if (currentFocus instanceof ZoneModule){
                        ZoneModule module = (ZoneModule) currentFocus;
                        this.unfocusModule();
                        module.fadeIn();
                        focusModule = module;
                    }else if (currentFocus instanceof SessionModule){
                        SessionModule module = (SessionModule) currentFocus;
                        this.unfocusModule();
                        module.fadeIn();
                        focusModule = module;
                    }
                }
            }else {
                updateFocusModule();
            }
        }else {
            this.unfocusModule();
        }

        // Each queued intent is broadcast once, after the card list is rebuilt, and then the queue
        // is emptied.
        for (Intent pendingIntent : pendingIntents) {
            Logger.debug(TAG, this + "onResume() - Process pending intent [" + pendingIntent + "]");
            broadcastManager.sendBroadcast(pendingIntent);
        }

        pendingIntents.clear();

        // Registered here and unregistered in onPause, so notification updates arrive only while
        // resumed.
        IntentFilter intentFilter = new IntentFilter("com.solrovia.playfi.sdk.player.notification_update_action");

        broadcastManager.registerReceiver(notificationUpdateReceiver, intentFilter);
    }

    /**
     * Counts the zones among indices 0 to 3 that the controller reports paired, and adds a focused
     * card for each paired zone without registry data. Example: with indices 0 and 2 paired and
     * only index 0 registered, one card is added for index 2 and 2 is returned. Without an
     * activity no card is added, but the zone is still counted.
     */
    private int addActiveZoneModules() {
        int numberOfActiveZones = 0;

        for (int i = 0; i < 4; i++){
            ZoneId zoneId = zoneManager.getZoneByIndex(i);

            if (controller.isZonePaired(zoneId)) {
                numberOfActiveZones++;
                if (!zoneRegistry.hasModuleData(ModuleRegistry.describeZone(zoneId))) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        addZoneModule(activity, zoneId, true);
                    }
                }

            }
        }

        return numberOfActiveZones;
    }

    /**
     * Removes the card of each registered zone the controller no longer reports paired, and
     * returns true if at least one was removed; unregistered zones are not touched.
     * onSessionsAdded runs it after a line-in session appears.
     */
    final boolean removeStaleZoneModules() {
        boolean removedModule = false;

        for (int i = 0; i < 4; i++) {
            ZoneId zoneId = zoneManager.getZoneByIndex(i);
            String moduleName = ModuleRegistry.describeZone(zoneId);
            if (zoneRegistry.hasModuleData(moduleName)) {
                if (!controller.isZonePaired(zoneId)) {
                    Logger.debug(TAG, "Removing zone module for " + zoneId);
                    removeModule(moduleName);
                    removedModule = true;
                }
            }
        }

        return removedModule;
    }

    /**
     * Adds zone modules for registered zones that are not listed yet and focuses on them.
     */
    private void addMissingZoneModules() {
        // Skipped when the registry has no module data at all. A zone qualifies only with registry
        // data and no entry in modules; each added card takes the focus, so when several are added
        // the last one keeps it.
        if (zoneRegistry.getModuleCount() > 0) {
            FragmentActivity activity = getActivity();
            for (int i = 0; i < 4; i++) {
                ZoneId zoneId = zoneManager.getZoneByIndex(i);
                String moduleName = ModuleRegistry.describeZone(zoneId);
                if (zoneRegistry.hasModuleData(moduleName) && !modules.containsKey(moduleName) && activity != null) {
                    Logger.debug(TAG, "Adding ZoneModule for Zone: " + zoneId);
                    ZoneModule zoneModule = addZoneModule(activity, zoneId, false);
                    modules.put(zoneModule.getModuleName(), zoneModule);
                    unfocusModule();
                    zoneModule.fadeIn();
                    focusModule = zoneModule;

                    // Only scroll down when no session module is listed
                    boolean sessionModuleFound = false;
                    for (AbstractModule module : modules.values()) {
                        if (module instanceof SessionModule) {
                            sessionModuleFound = true;
                            break;
                        }
                    }
                    if (!sessionModuleFound) {
                        scrollToBottom();
                    }
                }
            }
        }
    }

    /**
     * Passes the known session to each session module.
     */
    private void refreshSessionModules() {
        // A card whose udn is not in knownSessions is left as it is.
        for (AbstractModule module : modules.values()) {
            if (module instanceof SessionModule) {
                SessionModule sessionModule = (SessionModule) module;
                PlayFiSession session = knownSessions.get(sessionModule.getModuleName());
                if (session != null) {
                    sessionModule.onSessionChanged(session);
                }
            }
        }
    }

    /**
     * Checks only the modules map, not the registry, for any of the four zone names.
     */
    final boolean zoneModuleExists() {
        boolean exists = false;
        for (int i = 0; i < 4; i++) {
            if (modules.containsKey(ModuleRegistry.describeZone(zoneManager.getZoneByIndex(i)))) {
                exists = true;
                break;
            }
        }
        Logger.debug(TAG, "zoneModuleExists() - " + exists);
        return exists;
    }

    /**
     * Unpairs the zone of the zone module with the given id.
     */
    public void resetZoneModule(String moduleName) {
        // The cast expects the name of a zone card; an unknown name does nothing.
        ZoneModule module = (ZoneModule) this.modules.get(moduleName);

        if (module != null) {
            module.unpairZone();
        }
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.MODULE_SCREEN;
    }

    /**
     * Compares with equals, so only the given module is skipped and every other card gets
     * onRefresh; addModuleAt calls it when a new card takes focus.
     */
    private void refreshOtherModules(AbstractModule exception) {
        for (AbstractModule module : this.modules.values()){
            if (!module.equals(exception)){
                module.onRefresh();
            }
        }
    }

    /**
     * Broadcasts the activity launch request with the groups flag set to false.
     */
    final void launchSpotifyActivity() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.speaker.spotify_activity");
        intent.putExtra("com.solrovia.playfi.spotify.extra.launch_spotify_groups_boolean", false);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Calls on each module to detach their listeners.
     */
    private void detachModules(){
        // When the activity is finishing, session cards also run cleanUp. Every card then gets
        // removeFocus(false) and keeps its entry in modules; onDestroyView and onDestroy both call
        // this.
        for (AbstractModule module : this.modules.values()){
            Activity activity = this.getActivity();
            if (activity != null && activity.isFinishing() && module instanceof SessionModule) {
                ((SessionModule) module).cleanUp();
            }
            module.removeFocus(false);
        }
    }

    /**
     * Removes focus and views from a module with the given id and returns the module. Will return null if the module
     * with given id does not exist.
     *
     * @param id identifies the module.
     * @return the module that was removed.
     */
    public AbstractModule removeModule(final String id){
        // Tears down in this order: onModuleCreated and removeFocus(true) on the card, its view
        // out of moduleHolder, its map entry, its registry data, and then a focus recompute among
        // the rest. An unknown id only logs and records an exception, and null is returned.
        AbstractModule module = this.modules.get(id);

        if (module != null) {
            module.onModuleCreated();
            module.removeFocus(true);
            moduleHolder.removeView(module.getCardView());
            this.modules.remove(id);
            zoneRegistry.removeModuleData(id);
            updateFocusModule();
        }else {
            Logger.error(TAG, "removeModule - module was null for ID: " + id);
            Logger.recordException2(new Throwable("removeModule module was NULL [" + id + "]"));
        }
        return module;
    }

    /**
     * Looks up focusModuleId and, when that card is listed, fades out any other focused card and
     * fades this one in. focusModule takes the lookup result, so it becomes null if the name is no
     * longer listed.
     */
    private void restoreFocusModule(){
        if (focusModuleId != null && modules != null){
            focusModule = modules.get(focusModuleId);
            if (focusModule != null){
                if (focusModule != getFocusModule()){
                    unfocusModule();
                }
                focusModule.fadeIn();
            }
        }
    }

    /**
     * Unfocuses any views before switching focus to a new one.
     */
    private void unfocusModule(){
        AbstractModule focusedModule = getFocusModule();
        if (focusedModule != null){
            focusedModule.fadeOut();
        }
    }

    /**
     * Returns the module that currently receives focus. Can be null if no views are in focus.
     *
     * @return the module that currently receives focus. Can be null if no views are in focus.
     */
    final AbstractModule getFocusModule(){
        // Scans the map on every call, so the answer follows each card's isInFocus flag rather
        // than the focusModule field; with several cards in focus, the first in HashMap order
        // wins.
        for (AbstractModule module : modules.values()) {
            if (module != null && module.isInFocus()) {
                return module;
            }
        }
        return null;
    }

    /**
     * Pause all attached modules
     */
    final void pauseModules(){
        // Runs from onPause on every card; onResume runs onFocusLost on every card as the
        // counterpart.
        for (final AbstractModule module : this.modules.values()){

            module.onModuleCreated();
            Logger.debug(TAG, this + " Module [" + module + "] paused");
        }
    }

    /**
     * Resume all attached modules
     */
    final void resumeModules(){
        for (final AbstractModule module : this.modules.values()){

            module.onFocusLost();
            Logger.debug(TAG, this + " Module [" + module + "] resumed");
        }
    }

    /**
     * Queries the controller for session changes against the known sessions and applies them.
     */
    private void refreshSessions(){

        // The controller fills the four references with the sessions added, updated, removed and
        // changed relative to knownSessions; a null list means none of that kind. Removals are
        // applied first, then updates, adds and changes, each with a null udn.
        AtomicReference<List<PlayFiSession>> addedAtomicRef = new AtomicReference<>();
        AtomicReference<List<PlayFiSession>> removedAtomicRef = new AtomicReference<>();
        AtomicReference<List<PlayFiSession>> updatedAtomicRef = new AtomicReference<>();
        AtomicReference<List<PlayFiSession>> changedAtomicRef = new AtomicReference<>();
        this.controller.getSessionUpdates(this.knownSessions, addedAtomicRef, updatedAtomicRef, removedAtomicRef, changedAtomicRef);
        List<PlayFiSession> addedSessions = addedAtomicRef.get();
        List<PlayFiSession> updatedSessions = updatedAtomicRef.get();
        List<PlayFiSession> removedSessions = removedAtomicRef.get();
        List<PlayFiSession> changedSessions = changedAtomicRef.get();

        final TreeMap<String, PlayFiSession> sessionUpdateMap = new TreeMap<>();

        if (removedSessions != null) {
            this.onSessionsRemoved(removedSessions, null);
        }

        if (updatedSessions != null) {
            this.onSessionsUpdated2(updatedSessions, null);
            for (PlayFiSession session : updatedSessions) {
                sessionUpdateMap.put(session.getUdn(), session);
            }
        }

        if (addedSessions != null) {
            this.onSessionsAdded(addedSessions, null);
            for (PlayFiSession session : addedSessions) {
                sessionUpdateMap.put(session.getUdn(), session);
            }
        }

        if (changedSessions != null) {
            this.onSessionsChanged(changedSessions, null);
            for (PlayFiSession session : changedSessions) {
                sessionUpdateMap.put(session.getUdn(), session);
            }
        }

        // knownSessions becomes just the sessions reported as updated, added or changed in this
        // pass, replacing the map that the callbacks above edited.
        this.knownSessions = sessionUpdateMap;

        // Listening starts only after the pull; onPause removes the listener again.
        this.controller.addSessionListener(this);
    }

    /**
     * Posts a scroll to the end of the list with a 500 ms delay; does nothing without a view or
     * scroll view.
     */
    final void scrollToBottom(){
        if (getView() != null && mModuleScroll != null) {
            mModuleScroll.postDelayed(() -> mModuleScroll.fullScroll(View.FOCUS_DOWN), 500);
        }
    }

    /**
     * Adds a {@code ZoneModule} for the first zone without one
     * or displays the max zone dialog otherwise.
     */
    final void addZoneOrShowMaxDialog(){
        // Example: with indices 0 and 1 registered and 2 free, a focused card is added for index 2
        // and the loop stops. If all four have data, the max zones dialog opens. Without an
        // activity no card is added, but moduleAdded is still set, so no dialog shows either.
        boolean moduleAdded = false;
        for (int i = 0; i < 4; i++) {
            ZoneId zoneId = zoneManager.getZoneByIndex(i);
            String moduleName = ModuleRegistry.describeZone(zoneId);
            boolean moduleExists = zoneRegistry.hasModuleData(moduleName);
            if (!moduleExists) {
                FragmentActivity activity = this.getActivity();
                if (activity != null) {
                    addZoneModule(activity, zoneId, true);
                }
                moduleAdded = true;
                break;
            }
        }

        if (!moduleAdded) {
            showMaxZonesDialog();
        }
    }

    /**
     * Updates the focus module if it has changed.
     */
    final void updateFocusModule(){

        // The target name is the current session's udn, else the current source zone's
        // description. With neither, or with no card of that name, selectFocusModule chooses
        // instead. Nothing changes when the focused card already has that name, compared ignoring
        // case.
        PlayFiSession playFiSession = playbackController.getCurrentSession();
        ZoneId zone = playbackController.getCurrentSource();
        String focusId = null;

        /*
        If connected to a session, use that to determine which module to focus on. If not, then use the zone to
        determine the module to focus on.
         */
        if (playFiSession != null){
            focusId = playFiSession.getUdn();
        }else if(zone != null) {
            focusId = ModuleRegistry.describeZone(zone);
        }

        if(focusId != null){
            AbstractModule newFocusModule = modules.get(focusId);

            if (newFocusModule != null){
                AbstractModule currentFocusModule = getFocusModule();
                if (currentFocusModule == null || !currentFocusModule.getModuleName().equalsIgnoreCase(focusId)) {
                    // When no card reports focus, the remembered focusModule may still be faded
                    // in, so it is faded out before another card takes over.
                    if (getFocusModule() == null && focusModule != null && focusModule != newFocusModule) {
                        focusModule.fadeOut();
                    }

                    if (getFocusModule() != newFocusModule) {
                        if (getFocusModule() == null && focusModule != null && focusModule != newFocusModule) {
                            focusModule.fadeOut();
                        } else if (getFocusModule() == null) {
                            selectFocusModule();
                            if (focusModule != null) {
                                focusModule.fadeIn();
                                return;
                            }
                        } else {
                            unfocusModule();
                        }
                        newFocusModule.fadeIn();
                        focusModule = newFocusModule;
                    }
                }
            }else {
                selectFocusModule();
            }
        }else {
            selectFocusModule();
        }
    }

    /**
     * Selects the appropriate module to be in focus. A session module with a redistribution type session is chosen
     * unless such a session is already in focus; a zone module is chosen when it is connecting or has no music
     * selected, or when it is the only module.
     */
    private void selectFocusModule(){
        PlayFiSession playFiSession = playbackController.getCurrentSession();
        // Fade out the module of the session that is currently played.
        if (playFiSession != null){
            AbstractModule module = modules.get(playFiSession.getUdn());
            if (module != null){
                module.fadeOut();
            }
        }

        AbstractModule partnerZoneCandidate = null;
        // A session card becomes a candidate when its session is redistribution-type, unless the
        // focused card is already a session card with such a session; a later match replaces an
        // earlier one. The first zone card that is connecting, has no source or content, or is the
        // only card wins and ends the scan, so which zone is chosen follows HashMap order.
        for (AbstractModule module : modules.values()) {
            if (module instanceof SessionModule){
                SessionModule sessionModule = (SessionModule) module;
                PlayFiSession session = sessionModule.getRemoteSession();
                boolean candidate = false;
                if (session != null){
                    candidate = isRedistributionType(session);
                    if (candidate){
                        AbstractModule focusModule = getFocusModule();
                        if (focusModule instanceof SessionModule) {
                            candidate = !(isRedistributionType(((SessionModule) focusModule).getRemoteSession()));
                        }
                    }
                }

                if (candidate && getFocusModule() != sessionModule){
                    partnerZoneCandidate = sessionModule;
                }

            }else if (module instanceof ZoneModule){
                ZoneModule zoneModule = (ZoneModule) module;
                SpeakerPanelState state = zoneRegistry.getModuleState(zoneModule.getModuleName());
                if (state == SpeakerPanelState.CONNECTING_STATE ||
                        state == SpeakerPanelState.CONNECTED_SELECT_MUSIC_WITH_NO_SOURCE ||
                        state == SpeakerPanelState.CONNECTED_SELECT_MUSIC_WITH_NO_CONTENT ||
                        modules.size() == 1) {
                    partnerZoneCandidate = zoneModule;
                    break;
                }
            }
        }

        // Example: a single zone card in CONNECTING_STATE becomes the candidate; if it is not
        // already focused, the current focus fades out and it fades in.
        if (partnerZoneCandidate != null && getFocusModule() != partnerZoneCandidate){
            unfocusModule();
            partnerZoneCandidate.fadeIn();
            focusModule = partnerZoneCandidate;
        }
    }

    private void refreshModule(AbstractModule module) {
        module.onRefresh();
    }

    /**
     * Refreshes the module of the specified zone
     * @param zoneId the zone whose module is refreshed
     */
    public void updateModuleState(ZoneId zoneId){
        // A null zone or null map does nothing; a zone without a card records an exception instead
        // of refreshing.
        if (zoneId != null && this.modules != null){
            AbstractModule module = this.modules.get(ModuleRegistry.describeZone(zoneId));
            if (module != null){
                this.refreshModule(module);
            }else {
                Logger.recordException2(new Throwable("updateModuleState module was NULL [" + ModuleRegistry.describeZone(zoneId) + "]"));
            }
        }
    }

    /**
     * Ends a preset start on the zone's card, when the zone has a card.
     * @param zoneId the zone whose preset loading stops
     */
    public void stopPresetLoading(ZoneId zoneId) {
        // Only zone cards respond; any other card listed under that zone's name is ignored.
        if (zoneId != null && this.modules != null) {
            AbstractModule module = this.modules.get(ModuleRegistry.describeZone(zoneId));
            if (module instanceof ZoneModule) {
                ((ZoneModule) module).stopPresetLoading();
            }
        }
    }

    /**
     * @return the controller's current zone, the one the hardware volume keys act on
     */
    public ZoneId getActiveZone() {
        return controller.getCurrentZone();
    }

    /**
     * Refreshes the cards of the other three zones, then every session card from knownSessions. A
     * missing card is reported only when the registry still has data under that name, because then
     * the two are out of step.
     */
    @Override
    public void updateOtherModulesFromZoneModule(ZoneId zone) {
        for (int i = 0; i < 4; i++) {
            ZoneId otherZone = zoneManager.getZoneByIndex(i);
            if (otherZone != null && otherZone != zone) {
                String moduleName = ModuleRegistry.describeZone(otherZone);
                AbstractModule module = modules.get(moduleName);
                if (module != null) {
                    refreshModule(module);
                } else if (zoneRegistry.hasModuleData(moduleName)) {
                    Logger.recordException2(new Throwable("updateOtherModulesFromZoneModule module was NULL [" + moduleName + "]"));
                }
            }
        }
        refreshSessionModules();
    }

    /**
     * Picks one of two footer logos by BrandDefaults.DEFAULT_BRAND and tints it with the footer
     * tint colour; a drawable that fails to load is returned as null, untinted.
     */
    @Override
    public Drawable getCenterImage() {
        Drawable drawable;

        if (BrandDefaults.DEFAULT_BRAND == Brand.DTS) {
            drawable = ContextCompat.getDrawable(getThemedContext(), R.drawable.footer_logo_play_fi_skin);
        } else {
            drawable = ContextCompat.getDrawable(getThemedContext(), R.drawable.footer_logo_partner_skins);
        }

        if(drawable != null){
            DrawableCompat.setTint(drawable, ContextCompat.getColor(getThemedContext(), R.color.modular_footer_controls_tint_color));
        }
        return drawable;
    }

    @Override
    public void onLeftButtonClick(){ }

    @Override
    public int getBackgroundLevel() {
        return 2;
    }

    @Override
    public Drawable getRightButtonIcon(){
        Drawable drawable = ContextCompat.getDrawable(getThemedContext(), R.drawable.modular_start_something);
        if (drawable != null) {
            DrawableCompat.setTint(drawable, ContextCompat.getColor(getThemedContext(), R.color.modular_footer_controls_tint_color));
        }

        return drawable;
    }

    /**
     * Expects the host activity to be MainActivity and asks it to collapse the start panel.
     */
    @Override
    public void onRightButtonClick() {
        if(getActivity() != null) {
            ((MainActivity) getActivity()).collapseStartPanel();
        }
    }

    /**
     * Selecting the zone that is already current switches back to lastKnownZone, which
     * onSessionsRemovedLocation stores before it changes zones; selecting any other zone changes
     * nothing here.
     */
    @Override
    public void onZoneSelected(ZoneId zoneId){
        if(this.zoneManager.getCurrentZone() == zoneId) {
            this.zoneManager.setCurrentZone(lastKnownZone);
        }
    }

    /**
     * Sets the app's current zone and, with a PlayFiAppCompatActivity host, the viewed zone as
     * well; callers decide separately whether the player's active zone moves.
     */
    private void notifyZoneChanged(ZoneId zone) {
        zoneManager.setCurrentZone(zone);
        FragmentActivity activity = getActivity();
        if (activity instanceof PlayFiAppCompatActivity) {
            ((PlayFiAppCompatActivity) activity).setCurrentlyViewedZone(zone);
        }
    }

    /**
     * Tints the bottom bar button with the critical listening colour when the registry reports
     * CRITICAL_LISTENING_ZONE for the current zone, and with the footer tint otherwise.
     */
    @Override
    public Drawable getBackgroundDrawable() {
        Drawable drawable = ContextCompat.getDrawable(getThemedContext(), R.drawable.modular_master_bottom_bar_left_button);

        if (drawable != null) {
            ZoneId defaultZone = AppSession.getInstance().getCurrentZone();
            ZoneModule.ZoneType zoneType = ModuleRegistry.getInstance().getZoneType(ModuleRegistry.describeZone(defaultZone));

            if (zoneType == ZoneModule.ZoneType.CRITICAL_LISTENING_ZONE) {
                DrawableCompat.setTint(drawable, ContextCompat.getColor(getThemedContext(), R.color.critical_listening_tint));
                return drawable;
            }
            DrawableCompat.setTint(drawable, ContextCompat.getColor(getThemedContext(), R.color.modular_footer_controls_tint_color));
        }

        return drawable;
    }

    @Override
    public void onMusicServiceInUse(String moduleId) {
        showMusicServiceInUseDialog();
    }

    @Override
    public void onRedistributionStopped(String moduleId) {
        showRedistributionStoppedDialog();
    }

    /**
     * Adds the udn once. The session's card is then removed on its next update in
     * onSessionsUpdated2, when the update differs from the known session and the card is not being
     * edited.
     */
    @Override
    public void onIgnoreRemoteSession(String moduleId) {
        if (!ignoreList.contains(moduleId)) {
            ignoreList.add(moduleId);
        }
    }

    /**
     * Broadcasts communication lost with the card's zone, or with REDISTRIBUTION_ZONE for a
     * session card; an unknown id sends nothing.
     */
    @Override
    public void onCommunicationLost(String moduleId) {
        AbstractModule module = this.modules.get(moduleId);
        if (module instanceof ZoneModule) {
            ZoneId zone = ((ZoneModule) module).getZoneEnum();
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.speaker.action.communication_lost");
            intent.putExtra("com.solrovia.playfi.speaker.extra.communication_lost", zone);
            broadcastManager.sendBroadcast(intent);
        } else if (module instanceof SessionModule) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.speaker.action.communication_lost");
            intent.putExtra("com.solrovia.playfi.speaker.extra.communication_lost", ZoneId.REDISTRIBUTION_ZONE);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Example: one card in moduleHolder with forceHidden false shows the button; two cards, or
     * forceHidden true, hide it.
     */
    @Override
    public void updateStartPanelButton(boolean forceHidden) {
        if (moduleHolder.getChildCount() <= 1 && !forceHidden) {
            startPanelButton.setVisibility(View.VISIBLE);
        } else {
            startPanelButton.setVisibility(View.GONE);
        }
    }

    /**
     * For a zone card, makes its zone current and moves the player's active zone when the zone
     * changed or a session is current. It then broadcasts a now playing launch with the source
     * kind whenever the zone is playing or paused and that kind is not null. Session cards and
     * unknown ids do nothing.
     */
    @Override
    public void onWarningShown(String moduleId) {
        AbstractModule module = modules.get(moduleId);

        if (module instanceof ZoneModule) {
            ZoneModule zoneModule = (ZoneModule) module;
            AppSession zoneManager = this.zoneManager;
            PlayerManager playerFacade = this.playbackController;

            ZoneId currentZone = zoneManager.getCurrentZone();
            ZoneId moduleZone = zoneModule.getZoneEnum();

            // Update zone if any
            notifyZoneChanged(moduleZone);
            if(currentZone != moduleZone || playerFacade.getCurrentSession() != null) {
                playerFacade.setActiveZone(moduleZone);
            }

            MediaSourceType streamingServiceType = null;
            if (playerFacade.isPlaying(moduleZone) || playerFacade.isPaused(moduleZone)) {
                streamingServiceType = playerFacade.getSourceKind(moduleZone);
            } else {
                streamingServiceType = playerFacade.getSourceKind(moduleZone);

                if (streamingServiceType == MediaSourceType.NO_MUSIC_SOURCE) {
                    streamingServiceType = null;
                }
            }

            if (streamingServiceType != null && (playerFacade.isPlaying(moduleZone) || playerFacade.isPaused(moduleZone))) {

                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.speaker.action.launch_music_service_activity_now_playing");
                intent.putExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_now_playing", streamingServiceType);
                this.broadcastManager.sendBroadcast(intent);
            }
        }
    }

    /**
     * Returns true when any listed zone card has the critical listening type; only then, and only
     * for a close action, is the single speaker dialog shown through clearPresetNotification.
     */
    @Override
    public boolean confirmAction(boolean closeAction) {
        boolean criticalSourceActive = false;
        for (AbstractModule module : modules.values()) {
            if (module instanceof ZoneModule && ((ZoneModule) module).getZoneType() == ZoneModule.ZoneType.CRITICAL_LISTENING_ZONE) {
                criticalSourceActive = true;
                break;
            }
        }

        if (criticalSourceActive && closeAction) {
            clearPresetNotification();
        }
        return criticalSourceActive;
    }

    /**
     * Restores the prior shown dialog if any.
     *
     * @param savedInstanceState is the savedInstanceState bundle
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        Logger.debug(TAG, this + " - onActivityCreated() called");
        if (savedInstanceState != null) {
            restoreFromBundle(savedInstanceState);
        }
    }

    /**
     * Saves the module states and the current shown dialog if any.
     *
     * @param outState is the bundle where the instance state get saved
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // viewDestroyed is set and focus cleared first, so refreshView calls after the save leave
        // the cards unfocused until onResume.
        this.viewDestroyed = true;

        this.unfocusModule();

        ArrayList<ModuleInfo> moduleInfos = new ArrayList<>();

        // Session cards being edited are saved as RedistModuleInfo with their state, and their
        // bundle is also stored under the udn so createContentView can rebuild them at once. Other
        // session cards save only colour and bundle, reused when their session comes back. Zone
        // cards write into outState directly.
        for (AbstractModule module : this.modules.values()) {
            if (module instanceof SessionModule) {
                SessionModule sessionModule = (SessionModule) module;
                Integer colorIndex = sessionModule.getColorIndex();
                String redistributionId = sessionModule.getModuleName();

                Bundle sessionBundle = new Bundle();
                sessionModule.saveState(sessionBundle);

                if (sessionModule.isEditing()) {
                    RedistModuleInfo info = new RedistModuleInfo(redistributionId, colorIndex, sessionModule.getModuleState(), sessionBundle);
                    moduleInfos.add(info);
                    outState.putBundle(redistributionId, sessionBundle);
                } else {
                    moduleInfos.add(new ModuleInfo(redistributionId, colorIndex, sessionBundle));
                }
            } else {
                module.saveState(outState);
            }
        }

        outState.putStringArrayList(REMOTE_SESSION_IGNORE_LIST_KEY, this.ignoreList);
        outState.putStringArrayList(REMOTE_SESSION_UPDATE_PENDING_LIST_KEY, this.updatePendingList);

        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();

            // When the add/remove panel reports state 3, its device lists are saved. For a session
            // card focus the session udn is added too, taking the remembered focusModule when it
            // is the focused card or when no card reports focus.
            if (mainActivity.addRemovePanel.getPanelState() == 3) {
                AbstractModule panelFocus = getFocusModule() != null ? getFocusModule() : focusModule;
                if (!(panelFocus instanceof SessionModule)) {
                    outState.putInt("com.solrovia.playfi.add_remove_panel_state", mainActivity.addRemovePanel.getPanelState());
                    outState.putSerializable("com.solrovia.playfi.add_remove_panel_linking_progress_devices", (Serializable) mainActivity.addRemovePanel.getLinkedDevices());
                    outState.putSerializable("com.solrovia.playfi.add_remove_panel_unlinking_progress_devices", (Serializable) mainActivity.addRemovePanel.getPendingRemoteUnlinks());
                    outState.putSerializable("com.solrovia.playfi.add_remove_panel_clm_switch_device", mainActivity.addRemovePanel.getSelectedDevice());
                } else {
                    SessionModule focus = null;
                    if (getFocusModule() == focusModule) {
                        focus = (SessionModule) focusModule;
                    } else if (getFocusModule() == null) {
                        focus = (SessionModule) focusModule;
                    } else {
                        focus = (SessionModule) getFocusModule();
                    }
                    outState.putInt("com.solrovia.playfi.add_remove_panel_state", mainActivity.addRemovePanel.getPanelState());
                    outState.putSerializable("com.solrovia.playfi.add_remove_panel_linking_progress_devices", (Serializable) mainActivity.addRemovePanel.getLinkedDevices());
                    outState.putSerializable("com.solrovia.playfi.add_remove_panel_unlinking_progress_devices", (Serializable) mainActivity.addRemovePanel.getPendingRemoteUnlinks());
                    outState.putSerializable("com.solrovia.playfi.add_remove_panel_clm_switch_device", mainActivity.addRemovePanel.getSelectedDevice());
                    outState.putSerializable("com.solrovia.playfi.add_remove_panel_session_zone_id", focus.getRemoteSession().getUdn());
                }
            }
        }

        if (musicServiceInUseDialog != null) {
            outState.putBoolean(MUSIC_SERVICE_IN_USE_DIALOG_KEY, musicServiceInUseDialog.isShowing());
        }
        if (maxZonesDialog != null) {
            outState.putBoolean(MAX_ZONES_DIALOG_KEY, maxZonesDialog.isShowing());
        }
        if (openModuleWarningDialog != null) {
            outState.putBoolean(OPEN_MODULE_WARNING_DIALOG_KEY, openModuleWarningDialog.isShowing());
        }
        if (moreSpeakersDialog != null) {
            outState.putBoolean(MORE_SPEAKERS_REQUIRED_DIALOG_KEY, moreSpeakersDialog.isShowing());
        }
        if (editExistingSessionDialog != null) {
            outState.putBoolean(EDIT_EXISTING_SESSIONS_DIALOG_KEY, editExistingSessionDialog.isShowing());
        }
        if (redistributionStoppedDialog != null) {
            outState.putBoolean(REDISTRIBUTION_STOPPED_DIALOG_KEY, redistributionStoppedDialog.isShowing());
        }
        if (criticalListeningActiveDialog != null) {
            outState.putBoolean(CRITICAL_LISTENING_ACTIVE_DIALOG_KEY, criticalListeningActiveDialog.isShowing());
        }
        if (criticalListeningInfoDialog != null) {
            outState.putBoolean(CRITICAL_LISTENING_INFORMATION_DIALOG_KEY, criticalListeningInfoDialog.isShowing());
        }

        if (internetRadioDialog != null) {
            outState.putBoolean(INTERNET_RADIO_NOT_AVAILABLE_DIALOG_KEY, internetRadioDialog.isShowing());
        }

        if (noSpeakersDialog != null) {
            outState.putBoolean(NO_SPEAKERS_DETECTED_DIALOG_KEY, noSpeakersDialog.isShowing());
        }

        if (transferFailedDialog != null) {
            outState.putBoolean(TRANSFER_FAILED_DIALOG_KEY, transferFailedDialog.isShowing());
        }

        // Written only when at least one session card exists; createContentView treats a missing
        // list as none.
        if (moduleInfos.size() > 0) {
            outState.putParcelableArrayList(SESSION_MODULE_INFO_KEY, moduleInfos);
        }

        // The remembered focusModule is saved; the unfocusModule call above does not clear that
        // field.
        AbstractModule currentFocusModule = focusModule;
        if (currentFocusModule != null) {
            String id = currentFocusModule.getModuleName();
            outState.putString(FOCUS_SESSION_MODULE_INFO_KEY, id);
        }

        // lastKnownZone and both flags are always written; the restore reads the flags with false
        // as default.
        outState.putSerializable(LAST_KNOWN_ZONE_KEY, lastKnownZone);
        outState.putBoolean(ZONE_MODULE_CHECKED_FOR_REMOTE_SESSION_KEY, zoneModuleChecked);
        outState.putBoolean(CHECK_FOR_LINE_IN_MODULE_KEY, checkLineInModule);

        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            // When the zone volume panel reports sheet state 3, its filter mode is saved, plus the
            // session udn when a session card is remembered as focus.
            if (mainActivity.zoneVolumePanel.getSheetState() == 3) {
                if (focusModule instanceof SessionModule) {
                    outState.putString("zone_volume_panel_session_zone_id", ((SessionModule) focusModule).getRemoteSession().getUdn());
                }
                outState.putSerializable("zone_volume_panel_speaker_list_state", mainActivity.zoneVolumePanel.getFilterMode());
            }
        }
    }

    /**
     * Restores {@code AbstractModule} and dialogs from {@code savedInstanceState}
     *
     * @param savedInstanceState is the bundle from {@code onSaveInstanceState(Bundle)}
     */
    public void restoreFromBundle(Bundle savedInstanceState) {
        // Zone cards read back their own keys; session cards are rebuilt from the saved infos in
        // createContentView instead.
        for (AbstractModule module : this.modules.values()){
            if (!(module instanceof SessionModule)) {
                module.restoreState(savedInstanceState);
            }
        }

        AbstractModule currentFocusModule = focusModule;

        // The remembered focus is matched by name against the listed cards, and the listed object
        // is faded in and remembered.
        if (currentFocusModule != null) {
            AbstractModule checkModule = this.modules.get(currentFocusModule.getModuleName());
            if (this.getFocusModule() != checkModule) {
                if (checkModule instanceof ZoneModule) {
                    ZoneModule zoneModule = (ZoneModule) checkModule;
                    this.unfocusModule();
                    zoneModule.fadeIn();
                    focusModule = zoneModule;
                } else if (checkModule instanceof SessionModule) {
                    SessionModule sessionModule = (SessionModule) checkModule;
                    this.unfocusModule();
                    sessionModule.fadeIn();
                    focusModule = sessionModule;
                }
            }
        }

        // A saved filter mode with a zone card focus relaunches the zone volume panel now.
        // Otherwise a saved session udn with a listed card relaunches the panel for that session.
        // If the filter mode was saved, no focus is remembered and the card is not listed yet,
        // both values stay set and onSessionsAdded relaunches the panel when that session arrives.
        focusSpecialer = (ZonePanelController.FilterMode) savedInstanceState.getSerializable("zone_volume_panel_speaker_list_state");
        focusZoneId = savedInstanceState.getString("zone_volume_panel_session_zone_id");

        if (focusSpecialer != null && focusModule != null) {
            if (focusModule instanceof ZoneModule) {
                Intent intent = new Intent("com.solrovia.playfi.speaker.action.launch_zone_volume_panel");
                intent.putExtra("com.solrovia.playfi.speaker.extra.current_zone", ((ZoneModule) focusModule).getZoneEnum());
                intent.putExtra("com.solrovia.playfi.extra.zone_volume_panel_speaker_filter_enum", focusSpecialer);
                intent.putExtra("com.solrovia.playfi.extra.zone_volume_panel_speaker_filter_visibility", true);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
            focusSpecialer = null;
        } else if (focusZoneId != null) {
            AbstractModule module = this.modules.get(focusZoneId);
            if(module != null){
                SessionModule sessionModule = (SessionModule) module;
                Intent intent = new Intent("com.solrovia.playfi.speaker.action.launch_zone_volume_panel");
                intent.putExtra("com.solrovia.playfi.speaker.extra.current_zone_devices", (Serializable) sessionModule.getRemoteSession().getSortedDevices());
                intent.putExtra("com.solrovia.playfi.speaker.extra.remote_zone_playfisession", sessionModule.getRemoteSession());
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                focusSpecialer = null;
                focusZoneId = null;
            }
        }

        // Panel state defaults to 0 when nothing was saved. A zone card focus without a session
        // udn relaunches the add/remove panel with the saved device lists. With a session udn the
        // card must be listed, otherwise addRemoveZoneId stays set for onSessionsAdded.
        int panelState = savedInstanceState.getInt("com.solrovia.playfi.add_remove_panel_state", 0);
        addRemoveZoneId = savedInstanceState.getString("com.solrovia.playfi.add_remove_panel_session_zone_id");
        DeviceGroup clmSwitchDevice = (DeviceGroup) savedInstanceState.getSerializable("com.solrovia.playfi.add_remove_panel_clm_switch_device");
        List panelLinkingDevices = (List) savedInstanceState.getSerializable("com.solrovia.playfi.add_remove_panel_linking_progress_devices");
        List panelUnlinkingDevices = (List) savedInstanceState.getSerializable("com.solrovia.playfi.add_remove_panel_unlinking_progress_devices");

        if (panelState == 3) {
            if (focusModule instanceof ZoneModule && addRemoveZoneId == null) {
                Intent intent = new Intent("com.solrovia.playfi.speaker.action.launch_add_remove_switch_speaker_panel");
                intent.putExtra("com.solrovia.playfi.speaker.extra.current_zone", ((ZoneModule) focusModule).getZoneEnum());
                intent.putExtra("com.solrovia.playfi.add_remove_panel_linking_progress_devices", (Serializable) panelLinkingDevices);
                intent.putExtra("com.solrovia.playfi.add_remove_panel_unlinking_progress_devices", (Serializable) panelUnlinkingDevices);
                intent.putExtra("com.solrovia.playfi.add_remove_panel_clm_switch_device", clmSwitchDevice);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            } else if (addRemoveZoneId != null) {
                AbstractModule module = this.modules.get(addRemoveZoneId);
                if (module != null) {
                    SessionModule sessionModule = (SessionModule) module;
                    Intent intent = new Intent("com.solrovia.playfi.speaker.action.launch_add_remove_switch_speaker_panel");
                    intent.putExtra("com.solrovia.playfi.speaker.extra.current_zone_devices", (Serializable) sessionModule.getRemoteSession().getSortedDevices());
                    intent.putExtra("com.solrovia.playfi.speaker.extra.remote_zone", sessionModule.getRemoteSession().getMaster());
                    intent.putExtra("com.solrovia.playfi.speaker.extra.remote_zone_playfisession", sessionModule.getRemoteSession());
                    intent.putExtra("com.solrovia.playfi.add_remove_panel_linking_progress_devices", (Serializable) panelLinkingDevices);
                    intent.putExtra("com.solrovia.playfi.add_remove_panel_unlinking_progress_devices", (Serializable) panelUnlinkingDevices);
                    intent.putExtra("com.solrovia.playfi.add_remove_panel_clm_switch_device", clmSwitchDevice);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    addRemoveZoneId = null;
                }
            }
        }

        // Both lists are replaced with the saved ones; onSaveInstanceState always writes both
        // keys.
        this.ignoreList = savedInstanceState.getStringArrayList(REMOTE_SESSION_IGNORE_LIST_KEY);
        this.updatePendingList = savedInstanceState.getStringArrayList(REMOTE_SESSION_UPDATE_PENDING_LIST_KEY);

        // The saved zone replaces lastKnownZone, and both flags are read with false as default.
        this.lastKnownZone = (ZoneId) savedInstanceState.getSerializable(LAST_KNOWN_ZONE_KEY);
        this.zoneModuleChecked = savedInstanceState.getBoolean(ZONE_MODULE_CHECKED_FOR_REMOTE_SESSION_KEY, false);
        this.checkLineInModule = savedInstanceState.getBoolean(CHECK_FOR_LINE_IN_MODULE_KEY, false);

        // Only the first showing dialog in this if-else order is reopened, music service first and
        // critical listening info last. The critical listening active flag reopens the single
        // speaker dialog through clearPresetNotification.
        boolean musicServiceInUseDialogShowing = savedInstanceState.getBoolean(MUSIC_SERVICE_IN_USE_DIALOG_KEY);
        boolean maxZonesDialogShowing = savedInstanceState.getBoolean(MAX_ZONES_DIALOG_KEY);
        boolean openModuleWarningDialogShowing = savedInstanceState.getBoolean(OPEN_MODULE_WARNING_DIALOG_KEY);
        boolean moreSpeakersRequiredDialogShowing = savedInstanceState.getBoolean(MORE_SPEAKERS_REQUIRED_DIALOG_KEY);
        boolean editExistingSessionDialogShowing = savedInstanceState.getBoolean(EDIT_EXISTING_SESSIONS_DIALOG_KEY);
        boolean redistributionStoppedDialogShowing = savedInstanceState.getBoolean(REDISTRIBUTION_STOPPED_DIALOG_KEY);
        boolean criticalListeningDialogShowing = savedInstanceState.getBoolean(CRITICAL_LISTENING_ACTIVE_DIALOG_KEY);
        boolean internetRadioDialogShowing = savedInstanceState.getBoolean(INTERNET_RADIO_NOT_AVAILABLE_DIALOG_KEY);
        boolean noSpeakersDetectedDialogShowing = savedInstanceState.getBoolean(NO_SPEAKERS_DETECTED_DIALOG_KEY, false);
        boolean transferFailedDialogShowing = savedInstanceState.getBoolean(TRANSFER_FAILED_DIALOG_KEY, false);
        boolean criticalListeningInfoDialogShowing = savedInstanceState.getBoolean(CRITICAL_LISTENING_INFORMATION_DIALOG_KEY);

        if (musicServiceInUseDialogShowing) {
            showMusicServiceInUseDialog();
        } else if (maxZonesDialogShowing) {
            showMaxZonesDialog();
        } else if (openModuleWarningDialogShowing) {
            showOpenModuleWarning();
        } else if (moreSpeakersRequiredDialogShowing) {
            showMoreSpeakersDialog();
        } else if (redistributionStoppedDialogShowing) {
            showRedistributionStoppedDialog();
        } else if (criticalListeningDialogShowing) {
            clearPresetNotification();
        } else if (internetRadioDialogShowing) {
            showInternetRadioDialog();
        } else if (editExistingSessionDialogShowing) {
            showEditExistingSessionDialog();
        } else if (noSpeakersDetectedDialogShowing) {
            showNoSpeakersDialog();
        } else if (transferFailedDialogShowing) {
            showTransferFailedDialog();
        } else if (criticalListeningInfoDialogShowing) {
            showCriticalListeningInfo();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.debug(TAG, this + " - onAttach() called");
        // Cache broadcast manager
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Fetches the singletons and creates the modules map. It registers both the controller event
     * listener and moduleReceiver, which stay registered until onDestroy, so events arrive while
     * paused or without a view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, this + " - onCreate() called");
        this.zoneRegistry = ModuleRegistry.getInstance();
        this.zoneManager = AppSession.getInstance();
        this.controller = PlayFiController.getInstance();
        this.playbackController = PlayerManager.getInstance();
        this.presetNotifier = new SpeakerDialogs(getContext());
        this.modules = new HashMap<>();
        this.controller.addEventListener(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.speaker.remove_connect_speaker_screen_intent_action");
        intentFilter.addAction("com.solrovia.playfi.speaker.add_zone_module_intent_action");
        intentFilter.addAction("com.solrovia.playfi.preset.start_preset_playback_service");
        intentFilter.addAction("com.solrovia.playfi.pandora_caprica_service_login_dialog_shown");
        intentFilter.addAction("com.solrovia.playfi.pandora_caprica_service_login_dialog_cancelled");
        intentFilter.addAction("com.solrovia.playfi.pandora_caprica_service_login_dialog_complete");
        intentFilter.addAction("com.solrovia.playfi.sling_succes_scroll_to_bottom");
        intentFilter.addAction("com.solrovia.playfi.extra.zone_volume_panel_expanded");
        intentFilter.addAction("com.solrovia.playfi.extra.zone_volume_panel_collapsed");

        this.moduleReceiver = new ModuleReceiver(this);

        this.broadcastManager.registerReceiver(this.moduleReceiver, intentFilter);
    }

    @Override
    protected int getModularLayoutId() {
        return R.layout.modular_speaker_fragment;
    }

    @Override
    protected String getTagName() {
        return "ModuleFragment";
    }

    @Override
    protected boolean hasActionBarBackground() {
        return true;
    }

    @Override
    protected Drawable createActionBarBackground() {
        Drawable actionBarBackground = new ColorDrawable(ContextCompat.getColor(getThemedContext(), R.color.modular_action_bar_background));
        return actionBarBackground;
    }

    /**
     * Finds the scroll view, coordinator, holder and start button and sets up the action bar. It
     * then adds a card for each zone index with registry data or a paired zone, and restores
     * session cards, from retained cards on a fresh build or from saved infos after recreation.
     */
    @Override
    protected View createContentView(Context context, ViewGroup parent, Bundle savedInstanceState) {
        View view = super.createContentView(context, parent, savedInstanceState);

        mModuleScroll = (ScrollView) view.findViewById(R.id.scrollView);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator_layout);

        final ZoneId activeZone = zoneManager.getCurrentZone();
        scrollPending = false;

        // Only a first fresh build with ZONE_0 current attaches the layout listener;
        // viewInitialized, set below, prevents that on later builds.
        if(savedInstanceState == null) {
            if (!viewInitialized) {
                if (activeZone == ZoneId.ZONE_0) {
                    mModuleScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ModuleLayoutListener(this));
                } else {
                    scrollPending = true;
                }
            }
        }

        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setIcon(R.drawable.action_bar_speaker_brand_logo);
                actionBar.setTitle(R.string.Empty_String);
            }
        }

        moduleHolder = (LinearLayout) view.findViewById(R.id.module_holder);

        startPanelButton = (ImageButton) view.findViewById(R.id.start_panel_image_button);
        startPanelButton.setOnClickListener(new MainActivityClickListener(this));

        moduleHolder.setOnHierarchyChangeListener(new ModuleHolderHierarchyListener(this));

        int numberOfActiveZones = 0;
        for (int i = 0; i < 4; i++){
            ZoneId zoneId = zoneManager.getZoneByIndex(i);

            // Cards are added without forced focus; a card whose registry entry reports
            // initialized takes the focus, so when several do the last such index keeps it.
            if ((zoneRegistry.hasModuleData(ModuleRegistry.describeZone(zoneId)) ||
                    controller.isZonePaired(zoneId)) && activity != null) {
                Logger.debug(TAG, "Adding ZoneModule for Zone: " + zoneId);
                ZoneModule zoneModule = addZoneModule(activity, zoneId, false);
                String zoneName = zoneModule.getModuleName();
                if (zoneRegistry.isInitialized(zoneName) && getFocusModule() != zoneModule && focusModule != zoneModule) {
                    unfocusModule();
                    zoneModule.fadeIn();
                    focusModule = zoneModule;
                }

                numberOfActiveZones++;
            }
        }

        Logger.debug(TAG, "numberOfActiveZones: " + numberOfActiveZones);

        viewInitialized = true;

        // modules is created in onCreate, so cards can remain from an earlier view. Each known,
        // not ignored session card that is not being edited is dropped from the map, with its
        // colour and state kept in moduleInfos for when its session is added again.
        if (savedInstanceState == null) {
            if (this.modules.size() > 0) {
                for (String id : knownSessions.keySet()) {
                    if (!ignoreList.contains(id)) {
                        SessionModule sessionModule = (SessionModule) this.modules.get(id);
                        if (sessionModule != null) {
                            if (!sessionModule.isEditing()) {
                                this.modules.remove(id);
                                Bundle sessionBundle = new Bundle();
                                sessionModule.saveState(sessionBundle);
                                ModuleInfo info = new ModuleInfo(id, sessionModule.getColorIndex(), sessionBundle);
                                this.moduleInfos.put(id, info);
                            }
                        }
                    }
                }

                // Iterates a copy. The cards dropped above are no longer in the map, so only
                // editing session cards are rebuilt here, with focus and their saved state.
                ArrayList<AbstractModule> mods = new ArrayList<>(this.modules.values());
                for (AbstractModule module : mods) {
                    if (module instanceof SessionModule) {
                        SessionModule sessionModule = (SessionModule) module;
                        if (sessionModule.isEditing()) {
                            Bundle sessionBundle = new Bundle();
                            module.saveState(sessionBundle);
                            addSessionModule(sessionModule.getModuleName(), sessionModule.getModuleState(), sessionBundle, sessionModule.getColorIndex(), activity);
                        }
                    }
                }
            }
        } else {
            // Plain infos wait in moduleInfos for their session, while RedistModuleInfo entries
            // are rebuilt now from the bundle stored under their udn.
            ArrayList<ModuleInfo> moduleInfos = savedInstanceState.getParcelableArrayList(SESSION_MODULE_INFO_KEY);
            if (moduleInfos != null) {
                List<RedistModuleInfo> redistModuleInfos = new ArrayList<>();
                for (ModuleInfo info : moduleInfos) {
                    if (info instanceof RedistModuleInfo) {
                        RedistModuleInfo redistInfo = (RedistModuleInfo) info;
                        redistModuleInfos.add(redistInfo);
                    } else if (info != null) {
                        this.moduleInfos.put(info.moduleId, info);
                    }
                }

                for (RedistModuleInfo info : redistModuleInfos) {
                    Bundle sessionBundle = savedInstanceState.getBundle(info.moduleId);
                    addSessionModule(info.moduleId, info.redistributionState, sessionBundle, info.colorIndex, activity);
                }
            }
        }

        // Emptied so the next refreshSessions diffs against an empty baseline.
        this.knownSessions = new TreeMap<>();

        this.moduleHolder.invalidate();
        if(savedInstanceState != null) {
            // The saved focus name is applied now and again in onResume, which then clears it.
            focusModuleId = savedInstanceState.getString(FOCUS_SESSION_MODULE_INFO_KEY);

            restoreFocusModule();
        }

        return view;
    }

    /**
     * Adds a {@code SessionModule} to the modular listing
     *
     * @param remoteSession is the {@code PlayFiSession} to be associated with the {@code SessionModule}
     * @param activity is the reference to the activity
     * @return the new {@code SessionModule} that was added to the modular listing
     */
    SessionModule addSessionModule(PlayFiSession remoteSession, Activity activity) {
        // Colour and bundle come from a saved ModuleInfo when one exists. Otherwise a new colour
        // is allocated, except for the one session type checked here, which gets a null colour and
        // no bundle.
        ModuleInfo info = moduleInfos.get(remoteSession.getUdn());
        Integer color = null;
        Bundle bundle = null;

        if (info != null) {
            color = info.colorIndex;
            bundle = info.sessionBundle;
        }
        else if (remoteSession.getSessionType() != SessionType.PLAYFI_SPOTIFY_SESSION) {
            color = SessionModule.allocateColor(this.getActivity());
        }
        return addSessionModule(remoteSession, color, activity, bundle);
    }

    /**
     * Adds a {@code SessionModule} to the modular listing
     *
     * @param remoteSession is the {@code PlayFiSession} to be associated with the {@code SessionModule}
     * @param color is the color associated with the {@code SessionModule}
     * @param activity is the reference to the activity
     * @param sessionBundle is the session bundle to be associated with the {@code SessionModule}
     * @return the new {@code SessionModule} that was added to the modular listing
     */
    private SessionModule addSessionModule(PlayFiSession remoteSession, Integer color, Activity activity, Bundle sessionBundle) {
        // Added without focus and recorded in knownSessions under the session's udn.
        SessionModule sessionModule = new SessionModule(activity, this.moduleHolder, this, remoteSession, color, sessionBundle);

        addModule(sessionModule, false);

        this.knownSessions.put(remoteSession.getUdn(), remoteSession);

        Logger.debug(TAG, "Session Module added for [" + sessionModule.getModuleName() + "], info [" + remoteSession + "]");

        return sessionModule;

    }

    /**
     * Adds a {@code SessionModule} to the modular listing
     *
     * @param moduleId is the moduleId to be associated with the {@code SessionModule}
     * @param redistributionState is the {@code SessionModule.RedistributionState} to be associated with the {@code SessionModule}
     * @param sessionBundle is the session bundle to be associated with the {@code SessionModule}
     * @param color is the color associated with the {@code SessionModule}
     * @param activity is the reference to the activity
     * @return the new {@code SessionModule} that was added to the modular listing
     */
    private SessionModule addSessionModule(String moduleId, SessionModule.RedistributionState redistributionState, Bundle sessionBundle, Integer color, Activity activity) {
        // Rebuilds a session card from an id and saved state, with focus and scroll; knownSessions
        // is not changed here.
        SessionModule sessionModule = new SessionModule(activity, moduleHolder, this, moduleId, redistributionState, sessionBundle, color);

        addModule(sessionModule, true);

        Logger.debug(TAG, "Session Module added for redistribution zone [" + sessionModule.getModuleName() + "]");

        return sessionModule;
    }

    /**
     * Adds a {@code ZoneModule} to the modular listing.
     *
     * @param activity is the activity
     * @param zoneId is the zoneId
     * @return The created zoneModule
     */
    private ZoneModule addZoneModule(Activity activity, ZoneId zoneId, boolean scroll) {
        // Adds a zone card without registering data up front or applying a preset.
        return addZoneModule(activity, zoneId, scroll, false, null);
    }

    /**
     * Generates a new {@link ZoneModule}. If {@code unpair} is true then the module data is registered and
     * {@code presetRecord} is applied to the module.
     *
     * @param context     is the parent context
     * @param zoneId      is the zone of the module
     * @param focusForced is a flag that when true then {@code ZoneModule} will be focused and scrolled to
     * @param unpair      is a flag that when true applies {@code presetRecord}
     * @param presetRecord is the {@link PresetRecord} applied to the module
     * @return {@link ZoneModule}
     */
    private ZoneModule addZoneModule(Activity context, ZoneId zoneId, boolean focusForced, boolean
            unpair, PresetRecord presetRecord) {
        // The card is placed at its zone index, so zone cards keep their index order. With unpair
        // set, the registry data is added and presetRecord applied before the card is inserted.
        ZoneModule zoneModule = new ZoneModule(context, this.moduleHolder, zoneId, this);

        startPanelButton.setVisibility(View.GONE);

        if (unpair) {
            String moduleName = zoneModule.getModuleName();
            if (!zoneRegistry.hasModuleData(moduleName)) {
                zoneRegistry.addModuleData(moduleName);
            }
            zoneModule.applyPreset(presetRecord);
        }

        addModuleAt(zoneModule, focusForced, zoneManager.getZoneIndex(zoneId));

        return zoneModule;
    }

    /**
     * Adds the module to modules HashMap and adds its cardView to the holder.
     *
     * @param module is the module to be added to the Modular Fragment
     * @param focus is the flag to set the focus of the newly added module
     */
    private void addModule(final AbstractModule module, final boolean focus) {
        // Index -1 always appends the card at the end.
        addModuleAt(module, focus, -1);
    }

    /**
     * Adds the module to modules HashMap and adds its cardView to the holder.
     *
     * @param module is the module to be added to the Modular Fragment
     * @param focus is the flag to set the focus of the newly added module
     * @param index is the view index that the module is added
     */
    private void addModuleAt(final AbstractModule module, final boolean focus, int index) {
        // Registers data for the name if missing, builds the card view, records the card under its
        // name, and inserts it at index when that is below the current child count, else appends
        // it. Example: index 2 with one child appends, so the card becomes the second child.
        String zoneName = module.getModuleName();
        boolean zoneExists = zoneRegistry.hasModuleData(zoneName);
        if (!zoneExists) {
            zoneRegistry.addModuleData(zoneName);
        }

        ViewGroup cardView = module.createModule2();

        this.modules.put(module.getModuleName(), module);
        if (index != -1 && index < moduleHolder.getChildCount()) {
            moduleHolder.addView(cardView, index);
        }
        else {
            moduleHolder.addView(cardView);
        }

        // Session cards always get onFocusLost on insertion; zone cards get it only when focus is
        // requested.
        if (module instanceof ZoneModule) {
            if (focus) {
                module.onFocusLost();
            }
        } else {
            module.onFocusLost();
        }

        // A focused insertion refreshes every other card and scrolls to the new card 400 ms later.
        if (focus) {
            refreshOtherModules(module);
        }

        if (focus) {
            mModuleScroll.postDelayed(new ScrollToModuleRunnable(this, cardView), 400);
        }
    }

    /**
     * Check for a {@link SessionModule} that matches a certain criteria.
     *
     * @param sessionCheckEnum The certain criteria that will be applied. IE
     *                         {@link com.solrovia.playfi.speaker.ModuleFragment.SessionCheck#LINE_IN}
     * @return true if one of the known sessions matches the criteria of {@code sessionCheckEnum}
     */
    private boolean sessionExists(SessionCheck sessionCheckEnum) {
        // Scans known sessions in udn order, skipping ignored udns and null entries, and stops at
        // the first match. LINE_IN matches PLAYFI_REDISTRIBUTION_SESSION; NOT_VOLUME_REMOTE
        // matches any type but PLAYFI_EXTERNAL_SOURCE_SESSION. Example: one external source and
        // one redistribution session give true for both checks; an empty map gives false.
        Logger.debug(TAG, "sessionExists - mKnownSession.size(): " + knownSessions.size() + ", sessionCheckEnum: " + sessionCheckEnum);
        boolean exists = false;
        for (String udn : knownSessions.keySet()) {
            if (!ignoreList.contains(udn)) {
                PlayFiSession session = knownSessions.get(udn);
                if (session == null) {
                    continue;
                }
                switch (sessionCheckEnum) {
                    case LINE_IN:
                        if (session.getSessionType() == SessionType.PLAYFI_REDISTRIBUTION_SESSION) {
                            exists = true;
                        }
                        break;
                    case NOT_VOLUME_REMOTE:
                        if (session.getSessionType() != SessionType.PLAYFI_EXTERNAL_SOURCE_SESSION) {
                            exists = true;
                        }
                        break;
                }
                if (exists) {
                    break;
                }
            }
        }
        Logger.debug(TAG, "sessionExists - exists: " + exists + ", sessionCheckEnum: " + sessionCheckEnum);

        return exists;
    }

    /**
     * Check for a line-in remote session in the known sessions.
     *
     * @return true if a line-in remote session is found.
     */
    final boolean hasLineInSession() {
        return this.sessionExists(SessionCheck.LINE_IN);
    }

    /**
     * Check for a non-volume remote session in the known sessions.
     *
     * @return true if a non-volume remote session is found.
     */
    final boolean hasNonVolumeRemoteSession() {
        return this.sessionExists(SessionCheck.NOT_VOLUME_REMOTE);
    }

    /**
     * Removes the module of {@code remoteSession} and drops the session from {@code knownSessions}.
     *
     * @param remoteSession is the {@code PlayFiSession} to remove
     */
    private void removeSessionModule(PlayFiSession remoteSession){
        // Goes through removeModule, so the view and registry data go too and focus is recomputed
        // before knownSessions forgets the udn.
        Logger.debug(TAG, "Session Module removed for [" + remoteSession.getUdn() + "], info [" + remoteSession + "]");
        removeModule(remoteSession.getUdn());
        this.knownSessions.remove(remoteSession.getUdn());
    }

    /**
     * Called when receiving new {@code PlayFiSession}s. Adds a SessionModule for each session that has no module yet
     * and updates the others.
     *
     * @param remoteSessionList is the list of remote sessions added to the list
     * @param udn is the udn associated with the matching remote session
     */
    @Override
    public void onSessionsAdded(List<PlayFiSession> remoteSessionList, String udn) {
        // Reached from the controller, refreshSessions and onSessionsUpdated2. Sessions that
        // already have a card go back through onSessionsUpdated2. There they are neither ignored
        // nor the hidden external source and are now in knownSessions, so they reach
        // updateSessionModule and are not handed back; the two methods recurse at most one round.
        List<PlayFiSession> remoteSessionsToUpdate = new ArrayList<>();
        PlayFiSession addedSession = null;

        for (PlayFiSession remoteSession : remoteSessionList) {

            String moduleId = remoteSession.getUdn();
            // Skips the controller's external source session while it is not shown, and any
            // ignored udn. The && terms bind before ||, so an ignored udn is skipped whatever its
            // type.
            if (!this.controller.isExternalSourceShown() &&
                    this.controller.getExternalSourceSession() != null &&
                    this.controller.getExternalSourceSession().getUdn() != null &&
                    remoteSession.getSessionType() == SessionType.PLAYFI_EXTERNAL_SOURCE_SESSION &&
                    this.controller.getExternalSourceSession().getUdn().equals(moduleId) ||
                    ignoreList.contains(moduleId)) {
                continue;
            }

            if (this.modules.containsKey(moduleId)) {
                if (!this.knownSessions.containsKey(moduleId)) {
                    this.knownSessions.put(moduleId, remoteSession);
                }
                remoteSessionsToUpdate.add(remoteSession);
                continue;
            }

            FragmentActivity activity = this.getActivity();
            if (activity != null) {
                // addedSession ends as the last session given a new card; only that one is
                // considered for focus below.
                addSessionModule(remoteSession, activity);
                addedSession = remoteSession;
            }
        }

        onSessionsUpdated2(remoteSessionsToUpdate, udn);

        // The line-in check runs once per set flag. The flag is cleared first, and stale zone
        // cards are removed only if a line-in session now exists.
        if (this.checkLineInModule) {
            this.checkLineInModule = false;
            if (hasLineInSession()) {
                removeStaleZoneModules();
            }
        }

        // A sole card is always faded in. Otherwise forceFocus stays true only when no zone card
        // is listed and the added session is none of the listed types and neither playing nor
        // paused; any zone card, or such a session, leaves the current focus alone.
        if (addedSession != null) {
            AbstractModule addedModule = this.modules.get(addedSession.getUdn());
            if (addedModule != null && getFocusModule() != addedModule) {
                if (this.modules.size() != 1) {
                    boolean forceFocus = true;
                    for (AbstractModule module : this.modules.values()) {
                        if (module instanceof ZoneModule) {
                            forceFocus = false;
                            break;
                        }
                        if (!(module instanceof SessionModule)) {
                            continue;
                        }
                        SessionModule sessionModule = (SessionModule) addedModule;
                        // Prioritize to focus on these states, ignore the rest.
                        if (sessionModule.getRemoteSession().getSessionType().equals(SessionType.PLAYFI_REDISTRIBUTION_SESSION) ||
                                sessionModule.getRemoteSession().getSessionType().equals(SessionType.PLAYFI_TV_MULTIROOM_SESSION) ||
                                sessionModule.getRemoteSession().getSessionType().equals(SessionType.PLAYFI_WINDOWS_VIDEO_SESSION) ||
                                sessionModule.getRemoteSession().getSessionType().equals(SessionType.PLAYFI_DIRECT_STREAM_SESSION) ||
                                sessionModule.getRemoteSession().getPlaybackState() == PlayFiSession.PlaybackState.PLAYING ||
                                sessionModule.getRemoteSession().getPlaybackState() == PlayFiSession.PlaybackState.PAUSED ||
                                sessionModule.getRemoteSession().getSessionType().equals(SessionType.PLAYFI_REMOTE_VOLUME_SESSION) ||
                                sessionModule.getRemoteSession().getSessionType().equals(SessionType.PLAYFI_ALEXA_3PDA_SESSION) ||
                                sessionModule.getRemoteSession().getSessionType().equals(SessionType.PLAYFI_ALEXA_AVS_SESSION)) {
                            forceFocus = false;
                            break;
                        }
                    }

                    if (forceFocus && getFocusModule() != addedModule) {
                        unfocusModule();
                        addedModule.fadeIn();
                    }
                } else {
                    unfocusModule();
                    addedModule.fadeIn();
                }
            }
        }

        // Relaunches panels waiting on this session. The zone volume panel opens when
        // restoreFromBundle left both a filter mode and this udn set, with the filter row shown
        // only for FilterMode.ALL. The add/remove panel opens when addRemoveZoneId matches; each
        // pending value is cleared after use.
        for (PlayFiSession remoteSession : remoteSessionList) {
            if (focusSpecialer != null && remoteSession.getUdn().equals(focusZoneId)) {
                if (focusSpecialer == ZonePanelController.FilterMode.ALL) {
                    Intent intent = new Intent("com.solrovia.playfi.speaker.action.launch_zone_volume_panel");
                    intent.putExtra("com.solrovia.playfi.speaker.extra.current_zone_devices", (Serializable) remoteSession.getSortedDevices());
                    intent.putExtra("com.solrovia.playfi.speaker.extra.remote_zone_playfisession", remoteSession);
                    intent.putExtra("com.solrovia.playfi.extra.zone_volume_panel_speaker_filter_visibility", true);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                } else {
                    Intent intent = new Intent("com.solrovia.playfi.speaker.action.launch_zone_volume_panel");
                    intent.putExtra("com.solrovia.playfi.speaker.extra.current_zone_devices", (Serializable) remoteSession.getSortedDevices());
                    intent.putExtra("com.solrovia.playfi.speaker.extra.remote_zone_playfisession", remoteSession);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
                focusSpecialer = null;
                focusZoneId = null;
            }

            if (remoteSession.getUdn().equals(addRemoveZoneId)) {
                Intent intent = new Intent("com.solrovia.playfi.speaker.action.launch_add_remove_switch_speaker_panel");
                intent.putExtra("com.solrovia.playfi.speaker.extra.current_zone_devices", (Serializable) remoteSession.getSortedDevices());
                intent.putExtra("com.solrovia.playfi.speaker.extra.remote_zone", remoteSession.getMaster());
                intent.putExtra("com.solrovia.playfi.speaker.extra.remote_zone_playfisession", remoteSession);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                addRemoveZoneId = null;
            }
        }
    }

    /**
     * Updates the modules of known sessions and passes the sessions without a module on to
     * {@link #onSessionsAdded(List, String)}.
     *
     * @param remoteSessionList is the list of updated {@code PlayFiSession}s
     * @param udn is the udn tied to the zone
     */
    @Override
    public void onSessionsUpdated2(List<PlayFiSession> remoteSessionList, String udn) {
        // The hidden external source session and ignored udns lose their card when the update
        // differs from the known session and the card is not being edited. A session with both a
        // known entry and a card goes through updateSessionModule. The rest are collected and
        // passed to onSessionsAdded in one call.
        List<PlayFiSession> newSessions = new ArrayList<>();
        for (PlayFiSession remoteSession : remoteSessionList) {
            String moduleId = remoteSession.getUdn();
            boolean showingExternalSource = this.controller.isExternalSourceShown();
            boolean removeSessionModule = false;
            if (!showingExternalSource &&
                    this.controller.getExternalSourceSession() != null &&
                    this.controller.getExternalSourceSession().getUdn() != null &&
                    remoteSession.getSessionType() == SessionType.PLAYFI_EXTERNAL_SOURCE_SESSION &&
                    this.controller.getExternalSourceSession().getUdn().equals(moduleId)) {
                PlayFiSession knownSession = this.knownSessions.get(moduleId);
                // A known session equal to the update, a missing card, or a card being edited
                // keeps the current state.
                if (knownSession != null && !knownSession.equals(remoteSession)) {
                    SessionModule sessionModule = (SessionModule) this.modules.get(moduleId);
                    if (sessionModule != null) {
                        removeSessionModule = !sessionModule.isEditing();
                    }
                    if (removeSessionModule) {
                        destroySessionModule(knownSession);
                    }
                }
                continue;
            }

            if (ignoreList.contains(moduleId)) {
                PlayFiSession knownSession = this.knownSessions.get(moduleId);
                if (knownSession != null && !knownSession.equals(remoteSession)) {
                    SessionModule sessionModule = (SessionModule) this.modules.get(moduleId);
                    if (sessionModule != null) {
                        removeSessionModule = !sessionModule.isEditing();
                    }
                    if (removeSessionModule) {
                        destroySessionModule(knownSession);
                    }
                }
                continue;
            }

            if (this.knownSessions.get(moduleId) != null && this.modules.get(moduleId) != null) {
                this.updateSessionModule(remoteSession);
                continue;
            }

            newSessions.add(remoteSession);
        }

        if (newSessions.size() > 0) {
            onSessionsAdded(newSessions, udn);
        }
    }

    /**
     * Removes the modules of the removed sessions unless they are being edited.
     *
     * @param remoteSessionList is the removed {@code PlayFiSession} list
     * @param udn is the udn tied to the zone
     */
    @Override
    public void onSessionsRemoved(List<PlayFiSession> remoteSessionList, String udn) {

        // The outer test is the negation of the hidden external source test, so that session is
        // never removed here; only known, not ignored udns are considered.
        for (PlayFiSession remoteSession : remoteSessionList) {
            String moduleId = remoteSession.getUdn();
            if (this.controller.isExternalSourceShown() ||
                    this.controller.getExternalSourceSession() == null ||
                    this.controller.getExternalSourceSession().getUdn() == null ||
                    remoteSession.getSessionType() != SessionType.PLAYFI_EXTERNAL_SOURCE_SESSION ||
                    !this.controller.getExternalSourceSession().getUdn().equals(moduleId)) {
                if (knownSessions.get(moduleId) != null && !ignoreList.contains(moduleId)) {
                    boolean removeSessionModule = false;
                    // Cards of these three types survive while being edited; any other type is
                    // removed at once.
                    switch (remoteSession.getSessionType()) {
                        case PLAYFI_REDISTRIBUTION_SESSION:
                        case PLAYFI_TV_MULTIROOM_SESSION:
                        case PLAYFI_WINDOWS_VIDEO_SESSION:
                            SessionModule sessionModule = (SessionModule) this.modules.get(moduleId);
                            if (sessionModule != null) {
                                removeSessionModule = !sessionModule.isEditing();
                                Logger.debug(TAG, "Ignore Session Destroy [" + remoteSession + "] as it is being edited");
                            }
                            break;
                        default:
                            removeSessionModule = true;
                            break;
                    }
                    if (removeSessionModule) {
                        destroySessionModule(remoteSession);
                    }
                }
            }
        }
    }

    /**
     * Remembers the current zone and switches {@code zoneManager} to the given zone.
     *
     * @param remoteSessionsLocation is the {@link ZoneId} that will be set onto {@code zoneManager}
     */
    @Override
    public void onSessionsRemovedLocation(ZoneId remoteSessionsLocation){
        // onZoneSelected reads lastKnownZone to switch back to it.
        lastKnownZone = zoneManager.getCurrentZone();
        zoneManager.setCurrentZone(remoteSessionsLocation);
    }

    /**
     * Check type of {@code remoteSession} matches any of them from {@link SessionType#PLAYFI_REDISTRIBUTION_SESSION},
     * {@link SessionType#PLAYFI_TV_MULTIROOM_SESSION}, {@link SessionType#PLAYFI_WINDOWS_VIDEO_SESSION}, {@link SessionType#PLAYFI_DIRECT_STREAM_SESSION}
     *
     * @param remoteSession is the session to be check
     * @return {@code true} if {@code remoteSession} type equals to any one of them
     * {@link SessionType#PLAYFI_REDISTRIBUTION_SESSION} | {@link SessionType#PLAYFI_TV_MULTIROOM_SESSION} |
     * {@link SessionType#PLAYFI_WINDOWS_VIDEO_SESSION} | {@link SessionType#PLAYFI_DIRECT_STREAM_SESSION}
     */
    boolean isRedistributionType(PlayFiSession remoteSession) {
        return remoteSession.getSessionType().equals(SessionType.PLAYFI_REDISTRIBUTION_SESSION) ||
                remoteSession.getSessionType().equals(SessionType.PLAYFI_TV_MULTIROOM_SESSION) ||
                remoteSession.getSessionType().equals(SessionType.PLAYFI_WINDOWS_VIDEO_SESSION) ||
                remoteSession.getSessionType().equals(SessionType.PLAYFI_DIRECT_STREAM_SESSION);
    }

    /**
     * Cleans up and removes the module of a session if one is listed.
     *
     * @param remoteSession is the session to clean up
     */
    private void destroySessionModule(PlayFiSession remoteSession) {
        // Nothing happens without a card. Otherwise the card cleans up, then loses its view,
        // registry data and known entry, and its saved info is dropped, so a later card for the
        // same udn gets a fresh colour.
        SessionModule sessionModule = (SessionModule) this.modules.get(remoteSession.getUdn());
        if (sessionModule != null) {
            sessionModule.cleanUp();

            this.removeSessionModule(remoteSession);

            this.moduleInfos.remove(remoteSession.getUdn());
        }
    }

    /**
     * Applies changed sessions to pending and waiting session modules.
     *
     * @param remoteSessionList is the changed {@link PlayFiSession} list
     * @param udn is the udn tied to the zone
     */
    @Override
    public void onSessionsChanged(List<PlayFiSession> remoteSessionList, String udn) {

        // Pending udns are served first. Each one that is not ignored, is not the hidden external
        // source and has a card is removed from updatePendingList and updated, and the loop stops
        // once the list is empty. A pending udn without a card waits for a later change.
        if (!updatePendingList.isEmpty()) {

            for (PlayFiSession remoteSession : remoteSessionList) {
                String moduleId = remoteSession.getUdn();
                if (this.controller.isExternalSourceShown() ||
                        this.controller.getExternalSourceSession() == null ||
                        this.controller.getExternalSourceSession().getUdn() == null ||
                        remoteSession.getSessionType() != SessionType.PLAYFI_EXTERNAL_SOURCE_SESSION ||
                        !this.controller.getExternalSourceSession().getUdn().equals(moduleId)) {
                    if (!ignoreList.contains(moduleId) && updatePendingList.contains(moduleId)) {
                        AbstractModule module = this.modules.get(moduleId);
                        if (module != null) {
                            updatePendingList.remove(moduleId);

                            this.updateSessionModule(remoteSession);

                            if (updatePendingList.isEmpty()) {
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Then every changed session card updates fully while in WAITING_STATE, and receives the
        // session when its playback controls are shown; both can apply to one card.
        for (PlayFiSession remoteSession : remoteSessionList) {
            AbstractModule module = this.modules.get(remoteSession.getUdn());

            if (module instanceof SessionModule) {
                SessionModule sessionModule = (SessionModule) module;

                if (sessionModule.getModuleState() == SessionModule.RedistributionState.WAITING_STATE) {
                    this.updateSessionModule(remoteSession);
                }

                if (sessionModule.isPlaybackControlsShown()) {
                    sessionModule.onSessionChanged(remoteSession);
                }
            }
        }
    }

    /**
     * Runs only from API 21 and while attached. Integer.MIN_VALUE is the background flag that lets
     * the window draw the status bar colour. For the brand checked here on API 23 and up, bit
     * 0x2000 is cleared so status bar icons are drawn light.
     */
    private void setStatusBarColor(Activity activity, int colorResId) {
        if (Build.VERSION.SDK_INT >= 21 && getActivity() != null) {
            Window window = activity.getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            window.addFlags(Integer.MIN_VALUE);
            window.setStatusBarColor(getResources().getColor(colorResId));
            if (BrandDefaults.DEFAULT_BRAND == Brand.DTS && Build.VERSION.SDK_INT >= 23) {
                // Clear SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                int visibility = window.getDecorView().getSystemUiVisibility() & ~0x2000;
                window.getDecorView().setSystemUiVisibility(visibility);
            }
        }
    }

    /**
     * Only a listed card is updated, and only then is knownSessions refreshed, so a session
     * without a card stays unknown.
     */
    private void updateSessionModule(PlayFiSession remoteSession) {
        SessionModule sessionModule = (SessionModule) this.modules.get(remoteSession.getUdn());
        Logger.debug(TAG, "Session Module updated for [" + remoteSession.getUdn() + "], info [" + remoteSession + "]");
        if (sessionModule != null) {
            sessionModule.onSessionChanged(remoteSession);
            this.knownSessions.put(remoteSession.getUdn(), remoteSession);
        }
    }

    /**
     * Broadcasts a source switch for the card's zone; session cards and unknown ids send nothing.
     */
    @Override
    public void onSessionStarted(String moduleId) {
        AbstractModule module = this.modules.get(moduleId);
        if (module instanceof ZoneModule) {
            ZoneId zone = ((ZoneModule) module).getZoneEnum();
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.speaker.action.primary_device_source_switch");
            intent.putExtra("com.solrovia.playfi.speaker.extra.primary_device_source_switch", zone);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Moves focus to the card that reported the stop, if it is listed and not already focused.
     */
    @Override
    public void onSessionStopped(String moduleId) {
        AbstractModule primaryModule = this.modules.get(moduleId);
        if (primaryModule != null && primaryModule != this.getFocusModule()) {
            this.unfocusModule();
            primaryModule.fadeIn();
            focusModule = primaryModule;
        }
    }

    @Override
    public void onError(String moduleId) { }

    /**
     * Broadcasts remote closed only for a zone card's zone.
     */
    @Override
    public void onLinkChanged(String moduleId) {
        AbstractModule module = this.modules.get(moduleId);
        if (module instanceof ZoneModule) {
            ZoneId zone = ((ZoneModule) module).getZoneEnum();
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.speaker.action.primary_device_remote_closed");
            intent.putExtra("com.solrovia.playfi.speaker.extra.primary_device_remote_closed", zone);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Finds the card the player is using the same way updateFocusModule does. When the touched
     * card differs, the previous card fades out and the touched one fades in and becomes
     * focusModule. A zone card's zone then becomes current, while a session card's session starts
     * playing. Touching the card already in use does nothing.
     */
    @Override
    public void onGroupChanged(String moduleId) {
        Logger.debug(TAG, moduleId + " touched.");

        PlayFiSession playFiSession = playbackController.getCurrentSession();
        String currentlyInFocusModuleId = null;
        ZoneId zone = playbackController.getCurrentSource();

        /*
        If connected to a session, use that to determine which module to focus on. If not, then use the zone to
        determine the module to focus on.
         */
        if (playFiSession != null) {
            currentlyInFocusModuleId = playFiSession.getUdn();
            Logger.debug(TAG, "Current Notification Session [" + playFiSession + "]");
        } else if (zone != null) {
            currentlyInFocusModuleId = ModuleRegistry.describeZone(zone);
            Logger.debug(TAG, "Current Zone [" + zone + "]");
        }

        Logger.debug(TAG, "Previous In Focus Module Id [" + currentlyInFocusModuleId + "]");
        if (currentlyInFocusModuleId == null || !currentlyInFocusModuleId.equalsIgnoreCase(moduleId)) {
            if (currentlyInFocusModuleId != null){
                // A NullPointerException here logs every listed card's name and is rethrown
                // unchanged.
                try {
                    AbstractModule previousModule = modules.get(currentlyInFocusModuleId);

                    if (previousModule != null){
                        previousModule.fadeOut();
                    }
                }catch (NullPointerException npe){
                    for (AbstractModule module : modules.values()){
                        if (module != null) {
                            Logger.debug(TAG, "Module is [" + module + "] Id [" + module.getModuleName() + "]");
                        }
                    }

                    throw npe;
                }
            }

            AbstractModule nextModule = modules.get(moduleId);

            if (nextModule != null){
                this.unfocusModule();
                nextModule.fadeIn();
                focusModule = nextModule;
            }

            AbstractModule module = modules.get(moduleId);

            if (module instanceof ZoneModule) {
                ZoneModule zoneModule = (ZoneModule) module;
                AppSession zoneManager = this.zoneManager;
                PlayerManager playerFacade = this.playbackController;

                ZoneId currentZone = zoneManager.getCurrentZone();
                ZoneId nextZone = zoneModule.getZoneEnum();

                // Update zone if any
                notifyZoneChanged(nextZone);
                // The player's active zone moves only when the zone changed or a session is
                // current.
                if(currentZone != nextZone || playerFacade.getCurrentSession() != null ) {
                    playerFacade.setActiveZone(nextZone);
                }
            } else if (module instanceof SessionModule) {
                PlayFiSession session = ((SessionModule) module).getRemoteSession();
                PlayerManager.getInstance().playSession(session);
            }
        }
    }

    /**
     * Broadcasts power off only for a zone card's zone.
     */
    @Override
    public void onPowerOff(final String moduleId) {
        AbstractModule module = this.modules.get(moduleId);
        if (module instanceof ZoneModule) {
            ZoneId zone = ((ZoneModule) module).getZoneEnum();
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.speaker.action.primary_device_power_off");
            intent.putExtra("com.solrovia.playfi.speaker.extra.primary_device_power_off", zone);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Reacts to controller events for the given zone or udn. The listener stays registered from
     * onCreate to onDestroy, so this also runs while paused or without a view.
     */
    @Override
    public void onEvent(final ControllerEvent event, final String udn, final ZoneId zone) {
        switch (event){
            case STATE_UNPAIRED:
                // An unpaired zone's module stays listed while it is switching device or while a
                // preset start unpairs it to pair it again.
                if (modules.get(ModuleRegistry.describeZone(zone)) != null
                        && zoneRegistry.getModuleState(ModuleRegistry.describeZone(zone)) != SpeakerPanelState.CONNECTED_OR_CONNECTING_SWITCH_DEVICE
                        && zoneRegistry.getModuleState(ModuleRegistry.describeZone(zone)) != SpeakerPanelState.PRESET_PLAYBACK_INITIALIZATION_IN_PROGRESS) {
                    removeModule(ModuleRegistry.describeZone(zone));
                }
                break;
            case FOUND_DEVICES:
            case NETWORK_HAS_CHANGED:
                // Any device or network change cancels a pending discovery retry; if resumed and
                // the controller still has no devices, the WiFi required dialog opens.
                if (discoveryFailureShown) {
                    dismissDiscoveryFailure();
                }
                if (resumed && !this.controller.hasDevices()) {
                    presetNotifier.showWifiRequiredDialog(new ModuleWifiCallbacks(this));
                }
                break;
            case STATE_PAIRED:
                // Newly registered zones are listed first (the SDK has no device switch for a zone
                // in switch mode). focusModule becomes the zone's module, or null when none is
                // listed.
                addMissingZoneModules();
                Logger.debug(TAG, "stateChanged - STATE_PAIRED - zone: " + zone);
                String moduleName = ModuleRegistry.describeZone(zone);
                if (zoneRegistry.hasModuleData(moduleName)) {
                    boolean needSwitch = zoneRegistry.isSelected(moduleName);
                    Logger.debug(TAG, "stateChanged - STATE_PAIRED - zone: " + zone + ", switchMode: " + needSwitch);
                }

                focusModule = modules.get(moduleName);
                break;
            case COMMUNICATION_LOST:
            case TAKEN_OVER:
                // Communication loss and takeover both drop the zone from the service list and its
                // registry data, send the dispatch command with the zone, stop playback and hide
                // MainActivity overlays. The card itself stays until onResume finds its data
                // missing.
                Logger.debug(TAG, "stateChanged - " + event + " - zone: " + zone);
                zoneManager.removeZoneWhichIsPlayingService(zone);

                zoneRegistry.removeModuleData(ModuleRegistry.describeZone(zone));
                PlayerManager.getInstance().dispatchCommand(391808, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", zone});

                PlayerManager.getInstance().stop(zone);
                MainActivity mainActivity = (MainActivity) this.getActivity();
                if (mainActivity != null) {
                    mainActivity.hideOverlays();
                }
                break;
            case POWER_OFF:
                // Power off only stops the zone's playback; the card stays listed.
                PlayerManager.getInstance().stop(zone);
                break;
            default:
                break;
        }
    }

    /**
     * Updates the focus module, or removes the focus when the view was destroyed.
     */
    @Override
    public void refreshView(){
        if (!this.viewDestroyed) {
            updateFocusModule();
        } else {
            unfocusModule();
        }
    }

    /**
     * Scrolls to the module with the given id.
     *
     * @param target is the id of the module to pan into focus
     */
    @Override
    public void onFocusModule(String target) {
        // Reads the card's top position now and the modular padding dimension, and posts the
        // scroll 200 ms later; an unknown id records an exception instead.
        Logger.debug(TAG, target + " onFocusModule");
        AbstractModule module = modules.get(target);
        if (module != null) {
            int top = module.getCardView().getTop();
            float paddingPixels = getResources().getDimension(R.dimen.modular_padding);
            Logger.verbose(TAG, "onFocusModule - topPosition: " + top + ", paddingPixels: " + paddingPixels);

            mModuleScroll.postDelayed(new ModuleScrollRunnable(this, top, paddingPixels), 200);

        }else {
            Logger.recordException2(new Throwable("onFocusModule focusedModule was NULL [" + target + "]"));
        }
    }

    /**
     * Removes the card first. For a zone card, the speaker list is refreshed, the zone leaves the
     * service list, and each of the four zones that is playing or paused becomes current in turn,
     * so the highest such index ends current. Example: zones at indices 1 and 3 playing leave
     * index 3 current. The other cards are refreshed and the closed zone is stopped last; a
     * session card is cleaned up and dropped from knownSessions.
     */
    @Override
    public void onModuleClosed(String moduleId) {
        Logger.debug(TAG, "onModuleClosed + " + moduleId);
        AbstractModule module = this.removeModule(moduleId);

        if (module instanceof ZoneModule) {
            ZoneId zone = ((ZoneModule) module).getZoneEnum();
            MainActivity mainActivity = (MainActivity) this.getActivity();
            if (mainActivity != null) {
                mainActivity.sendRefreshSpeakerList();
            }
            zoneManager.removeZoneWhichIsPlayingService(zone);

            for (int i = 0; i < 4; i++) {
                ZoneId otherZone = zoneManager.getZoneByIndex(i);
                PlayerManager playbackController = this.playbackController;
                if (playbackController.isPlaying(otherZone) || playbackController.isPaused(otherZone)) {
                    ZoneId currentZone = zoneManager.getCurrentZone();
                    notifyZoneChanged(otherZone);
                    if (currentZone != otherZone && this.playbackController.getCurrentSession() == null) {
                        this.playbackController.setActiveZone(otherZone);
                    }
                }
            }

            this.updateOtherModulesFromZoneModule(zone);

            this.playbackController.stop(zone);
        } else if (module instanceof SessionModule) {
            Logger.debug(TAG, "Remove session [" + moduleId + "] from Known sessions list");
            SessionModule sessionModule = (SessionModule) module;
            sessionModule.cleanUp();
            this.knownSessions.remove(moduleId);
        }

    }

    /**
     * Opens the software update screens for a device unless WiFi is off.
     *
     * @param updateAction is the update availability of the device
     * @param moduleId the ID of the module
     */
    @Override
    public void handleUpdateAction(UpdateAvailability2 updateAction, String moduleId) {

        // Without devices, the WiFi lost dialog opens. The two no longer supported values open the
        // update available screen, NO_UPDATE does nothing, and any other value opens the device
        // software update screen.
        Logger.debug(TAG, moduleId + " - onUpdateDeviceClicked - " + updateAction);

        if (!this.controller.hasDevices()) {
            FragmentActivity activity = this.getActivity();
            if (activity != null) {
                ((PlayFiAppCompatActivity) activity).showWifiLostDialog2();
            }
        } else if (updateAction == UpdateAvailability2.NO_LONGER_SUPPORTED ||
                updateAction == UpdateAvailability2.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY){
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.speaker.ui.update.update_available_fragment");
            broadcastManager.sendBroadcast(intent);
        } else if (updateAction != UpdateAvailability2.NO_UPDATE) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.speaker.ui.update.update_playfi_device_software_fragment");
            broadcastManager.sendBroadcast(intent);
        }

    }

    /**
     * Opens the appropriate music service activity
     */
    @Override
    public void onMusicServiceClicked(MenuEntry menuEntry, String moduleId) {
        // Zone cards treat two services specially: one launches its own activity, and the other
        // shows the internet radio dialog when the zone device can play neither radio source.
        // Every other entry broadcasts a launch with the menu entry. Session cards look their
        // session up in knownSessions instead.
        AbstractModule module = this.modules.get(moduleId);

        if (module instanceof ZoneModule) {
            boolean connected = true;

            switch (menuEntry.getService()) {
                case SPOTIFY:
                    this.launchSpotifyActivity();
                    connected = false;
                    break;
                case VTUNER:
                    ZoneId zoneId = ((ZoneModule) module).getZoneEnum();
                    DeviceGroup playFiDevice = this.controller.getZoneDevice(zoneId);
                    // A null zone device skips the check, so the launch still goes ahead.
                    if (playFiDevice != null
                            && !this.playbackController.canPlaySource(playFiDevice, MediaSourceType.VTUNER_RADIO, zoneId)
                            && !this.playbackController.canPlaySource(playFiDevice, MediaSourceType.VTUNER_PODCAST, zoneId)) {
                        this.showInternetRadioDialog();
                        connected = false;
                    }
                    break;
                default:
                    break;
            }

            if (connected) {
                String musicServiceURL = menuEntry.getAction();
                Class navigateClass = menuEntry.getActivityClass();

                // The zone switch runs when the entry's action is empty or the entry names an
                // activity class; only an entry with an action and no class skips it and logs.
                if (!org.apache.commons.lang3.StringUtils.isNotEmpty(musicServiceURL) || !(navigateClass == null)) {
                    ZoneModule zoneModule = (ZoneModule) module;
                    AppSession zoneManager = this.zoneManager;
                    PlayerManager playerFacade = this.playbackController;

                    ZoneId currentZone = zoneManager.getCurrentZone();
                    ZoneId moduleZone = zoneModule.getZoneEnum();

                    // Update zone if any
                    notifyZoneChanged(moduleZone);
                    // The player's active zone changes only when the zone changed or a session is
                    // current, and the zone is also playing or paused.
                    if(currentZone != moduleZone || playerFacade.getCurrentSession() != null) {
                        if ((playerFacade.isPlaying(moduleZone) || playerFacade.isPaused(moduleZone))) {
                            playerFacade.setActiveZone(moduleZone);
                        }
                    }
                } else {
                    Logger.info(TAG, "MusicService URL is NOT Empty! musicServiceURL: " + musicServiceURL);
                }

                Logger.verbose(TAG, "onMusicServiceClicked - launch task");
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.speaker.action.launch_music_service_activity");
                intent.putExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_pop_now_playing", true);
                intent.putExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity", menuEntry);
                // The stream-from entry also carries the zone's device.
                if (menuEntry.getService() == AppSession.MusicService.STREAM_FROM) {
                    ZoneModule zoneModule = (ZoneModule) module;
                    intent.putExtra("com.solrovia.playfi.linein.ui.primary_device_extra", this.controller.getZoneDevice(zoneModule.getZoneEnum()));
                }
                broadcastManager.sendBroadcast(intent);
            }
        } else if (this.knownSessions.containsKey(moduleId)) {

            PlayFiSession session = this.knownSessions.get(moduleId);

            DeviceGroup primaryDevice = session.getMaster();
            ArrayList deviceList = (ArrayList) session.getSortedDevices();

            Logger.verbose(TAG, "onMusicServiceClicked - SessionModule - launch task - session: " + session + ", primaryDevice: " + primaryDevice + ", deviceList: " + deviceList);

            // A session without master or device list only logs. The stream-from entry opens
            // line-in editing for that session; other entries show the max zones dialog instead of
            // launching when TakeoverHelper reports all zones paired.
            if (primaryDevice == null || deviceList == null) {
                Logger.error(TAG, "onMusicServiceClicked - SessionModule - primary device was null! Session: " + session);
            } else if (menuEntry.getService() == AppSession.MusicService.SPOTIFY) {
                this.launchSpotifyActivity();
            } else if (menuEntry.getService() == AppSession.MusicService.STREAM_FROM) {
                this.launchLineInEdit(session);
            } else {
                if(TakeoverHelper.allZonesPaired()) {
                    this.showMaxZonesDialog();
                } else {
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.speaker.action.launch_music_service_activity");
                    intent.putExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity", menuEntry);
                    intent.putExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device", primaryDevice);
                    intent.putExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list", deviceList);

                    broadcastManager.sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Moves the module registered under {@code oldModuleId} to {@code newModuleId}.
     */
    @Override
    public void showMessage(String oldModuleId, String newModuleId){
        // The registry entry is renamed as well, so the card keeps its data; an unknown old id
        // changes nothing.
        AbstractModule module = this.modules.remove(oldModuleId);
        if (module != null) {
            Logger.error(TAG, "Replacing Old Module [" + oldModuleId + "] with New Module [" + newModuleId + "]");
            this.modules.put(newModuleId, module);
            zoneRegistry.renameModuleData(oldModuleId, newModuleId);
        }
    }

    /**
     * Opens the update screen for a surround device unless WiFi is off.
     *
     * @param zoneId is the id of the module
     */
    @Override
    public void onZoneRenamed(String zoneId) {
        Logger.debug(TAG, zoneId + " - onUpdateSurroundDeviceClicked");
        if (!this.controller.hasDevices()) {
            FragmentActivity activity = this.getActivity();
            if (activity != null) {
                ((PlayFiAppCompatActivity) activity).showWifiLostDialog2();
            }
        } else {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.speaker.ui.update.update_available_fragment");
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Removes the {@code moduleId} from the ignore list and adds it to the pending update list.
     *
     * @param moduleId is the moduleId that will be moved to the pending update list
     */
    @Override
    public void navigateTo(String moduleId) {
        // Only an udn that was ignored moves, so repeating the call adds it to the pending list
        // once.
        if(ignoreList.remove(moduleId)) {
            updatePendingList.add(moduleId);
        }
    }

    /**
     * Broadcasts that the primary device of the module was taken over.
     */
    @Override
    public void showToast(String moduleId) {
        // Session cards report REDISTRIBUTION_ZONE instead of a zone; unknown ids send nothing.
        AbstractModule module = this.modules.get(moduleId);
        if (module instanceof ZoneModule) {
            ZoneId zone = ((ZoneModule) module).getZoneEnum();
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.speaker.action.primary_device_taken_over");
            intent.putExtra("com.solrovia.playfi.speaker.extra.primary_device_taken_over", zone);
            broadcastManager.sendBroadcast(intent);
        } else if (module instanceof SessionModule) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.speaker.action.primary_device_taken_over");
            intent.putExtra("com.solrovia.playfi.speaker.extra.primary_device_taken_over", ZoneId.REDISTRIBUTION_ZONE);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Does nothing while the controller's current zone card is connecting. With no cards, the zone
     * volume panel opens for ZONE_0 with the ALL filter. Otherwise each card that is initialized,
     * or the sole card, requests the panel for its session devices or its zone.
     */
    @Override
    public void onCenterTextClick() {
        SpeakerPanelState state = this.zoneRegistry.getModuleState(ModuleRegistry.describeZone(this.controller.getCurrentZone()));
        if (state == SpeakerPanelState.CONNECTING_STATE) {
            return;
        }
        if (this.getActivity() != null) {
            MainActivity mainActivity = (MainActivity) this.getActivity();
            ArrayList<AbstractModule> modulesList = new ArrayList<>(this.modules.values());
            if (modulesList.size() == 0) {
                Intent intent = new Intent("com.solrovia.playfi.speaker.action.launch_zone_volume_panel");
                intent.putExtra("com.solrovia.playfi.speaker.extra.current_zone", ZoneId.ZONE_0);
                intent.putExtra("com.solrovia.playfi.extra.zone_volume_panel_speaker_filter_enum", ZonePanelController.FilterMode.ALL);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            } else {
                for (AbstractModule module : modulesList) {
                    if (this.zoneRegistry.isInitialized(module.getModuleName()) || modulesList.size() == 1) {
                        if (module instanceof SessionModule) {
                            PlayFiSession playFiSession = ((SessionModule) module).getRemoteSession();
                            if (playFiSession != null) {
                                mainActivity.showVolumePanelForDevices(playFiSession.getSortedDevices(), playFiSession, true);
                            }
                        } else if (module instanceof ZoneModule) {
                            mainActivity.showZoneVolumePanel(((ZoneModule) module).getZoneEnum());
                        }
                    }
                }
            }
        }
    }

    /**
     * The settings icon is wrapped and mutated before tinting, so the tint stays on this item's
     * own copy of the drawable.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.debug(TAG, "onCreateOptionsMenu [" + this + "]");

        inflater.inflate(R.menu.module_fragment_menu, menu);

        Context context = getContext();

        if(context != null) {
            MenuItem settingsMenuItem = menu.findItem(R.id.action_settings);

            Drawable settingsDrawable = DrawableCompat.wrap(settingsMenuItem.getIcon().mutate());
            DrawableCompat.setTint(settingsDrawable, ContextCompat.getColor(context, R.color.modular_action_bar_settings_icon_color));
            settingsMenuItem.setIcon(settingsDrawable);
        }
    }

    /**
     * The add action opens a popup anchored to the action view, with a fixed set of entries shown
     * and the presets entry hidden. Settings is refused with a toast while zoneManager reports
     * setup in progress.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_add:
                Activity activity = getActivity();
                if (activity != null) {
                    View view = activity.findViewById(R.id.action_add);
                    PopupMenu actionPopup = new PopupMenu(activity, view);
                    actionPopup.inflate(R.menu.module_fragment_add_menu);
                    actionPopup.setOnMenuItemClickListener(new ModuleMenuItemListener(this));

                    actionPopup.getMenu().findItem(R.id.action_spotify_connect).setVisible(true);
                    actionPopup.getMenu().findItem(R.id.action_stream_audio_input).setVisible(true);
                    actionPopup.getMenu().findItem(R.id.action_extra_volume_control).setVisible(true);
                    actionPopup.getMenu().findItem(R.id.action_presets).setVisible(false);
                    actionPopup.getMenu().findItem(R.id.action_app_recents).setVisible(true);
                    actionPopup.getMenu().findItem(R.id.action_app_presets).setVisible(true);
                    actionPopup.getMenu().findItem(R.id.action_headphones).setVisible(true);
                    actionPopup.show();
                }
                return true;
            case R.id.action_settings:
                if (isDeviceBusyAndWarn()) {
                    return true;
                }
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.speaker.settings_activity");
                this.broadcastManager.sendBroadcast(intent);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a toast when WiFi is off.
     * @return true if WiFi is off, false otherwise.
     */
    final boolean checkWifiOff() {
        // No devices is read as WiFi off; true is returned even without an activity to show the
        // toast.
        if (!controller.hasDevices()) {
            Activity activity = this.getActivity();
            if (activity != null) {
                Toast.makeText(activity.getApplicationContext(), R.string.WiFi_is_Off, Toast.LENGTH_SHORT).show();

            }
            return true;
        }
        return false;
    }

    /**
     * Shows a toast when the app is busy.
     * @return true if the app is busy, false otherwise.
     */
    private boolean isDeviceBusyAndWarn() {
        // Returns true while zoneManager reports setup in progress, toast or not.
        if (zoneManager.isInSetup()) {
            Activity activity = this.getActivity();
            if (activity != null) {
                Toast.makeText(activity.getApplicationContext(), R.string.Please_Wait, Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        return false;
    }

    private void launchLineInEdit(PlayFiSession remoteSession) {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.speaker.line_in_edit_activity");
        intent.putExtra("com.solrovia.playfi.linein.ui.session_extra", remoteSession);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Both flags travel as intent extras for the line-in setup screen.
     */
    void launchLineInSetup(boolean launchStreamFrom, boolean moreSpeakersRequired) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("com.solrovia.playfi.linein.ui.launch_stream_from_arg", launchStreamFrom);
        bundle.putBoolean("com.solrovia.playfi.linein.ui.more_speakers_required_dialog_arg", moreSpeakersRequired);
        intent.putExtras(bundle);
        intent.setAction("com.solrovia.playfi.speaker.line_in_setup_activity");
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Removes the session's card and its saved info through destroySessionModule.
     */
    @Override
    public void updatePlayback(PlayFiSession remoteSession) {
        destroySessionModule(remoteSession);
    }

    /**
     * Cancels the pending discovery failure handling and dismisses the no speakers dialog.
     */
    final void dismissDiscoveryFailure() {
        // Cancels both pending discovery callbacks and closes the no speakers dialog; calling it
        // again with nothing pending only clears the flag.
        discoveryFailureShown = false;
        Logger.debug(TAG, "DiscoveryFailure - dismissDiscoveryFailureHandling()");
        mainHandler.removeCallbacks(restartSearchRunnable);
        mainHandler.removeCallbacks(scrollToBottomRunnable);
        if (noSpeakersDialog != null) {
            noSpeakersDialog.dismiss();
            noSpeakersDialog = null;
        }
    }

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Brandable_Modular;
    }

    /**
     * transferTask is static, so resume, pause and cancel act on the one running task across
     * fragment instances. Pausing makes its poll loop sleep 5 s at a time; cancel passes true and
     * clears the field, and the loop returns an error on its next pass.
     */
    public void resumeTransferTask() {
        Logger.debug(TAG, "resumeTransferTask()");
        if (transferTask != null) {
            transferTask.resume();
        }
    }

    public void pauseTransferTask() {
        Logger.debug(TAG, "pauseTransferTask()");
        if (transferTask != null) {
            transferTask.pause();
        }
    }

    public void cancelTransferTask() {
        Logger.debug(TAG, "cancelTransferTask()");
        if (transferTask != null) {
            transferTask.cancel(true);
            transferTask = null;
        }
    }

    /**
     * Uses the scanned focus, not focusModule; returns null when a zone card or nothing is
     * focused.
     */
    public PlayFiSession getFocusSession() {
        if (getFocusModule() instanceof SessionModule) {
            return ((SessionModule) getFocusModule()).getRemoteSession();
        }
        return null;
    }

    /**
     * Only for the brand checked here, broadcasts the separator colour update.
     */
    private void updateActionBarSeparator() {
        if (BrandDefaults.DEFAULT_BRAND == Brand.DTS) {
            Intent intent = new Intent("com.solrovia.playfi.update_action_bar_separator_color");
            intent.putExtra("com.solrovia.playfi.update_action_bar_separator_arg", true);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Adds a zone module for the preset and starts its playback, either with a transfer task or with
     * {@code StartPresetPlaybackNotificationService}.
     */
    void startPresetPlayback(final PresetPlaybackCallback callback, ArrayList<DeviceGroup> allZones, DeviceGroup primaryDevice,
                  ZoneId zone, PresetRecord presetRecord, boolean unpair) {

        // Replace an existing module of the zone.
        if (modules.containsKey(ModuleRegistry.describeZone(zone))){
            removeModule(ModuleRegistry.describeZone(zone));
        }

        FragmentActivity activity = getActivity();
        Logger.debug(TAG, "startPresetPlaybackNotificationService - Adding zone");
        // With unpair true, addZoneModule registers the zone's data and applies presetRecord
        // before the new card is inserted with focus.
        ZoneModule zoneModule = this.addZoneModule(activity, zone, true, true, presetRecord);

        scrollToBottom();

        if (zoneModule != null) {
            AppSession zoneManager = this.zoneManager;
            PlayerManager playerFacade = this.playbackController;

            ZoneId currentZone = zoneManager.getCurrentZone();
            ZoneId moduleZone = zoneModule.getZoneEnum();

            // Update zone if any
            notifyZoneChanged(moduleZone);
            // As elsewhere, the player's active zone moves only when the zone changed or a session
            // is current.
            if(currentZone != moduleZone || playerFacade.getCurrentSession() != null ) {
                playerFacade.setActiveZone(moduleZone);
            }
        }

        // Transfer-enabled presets run on the static task, cancelling any earlier one first, so
        // only one polls at a time. Other presets start the foreground service with the callback
        // and all arguments as extras; onDestroy stops that service.
        if(presetRecord.isTransferToSpeakerEnabled()) {
            if (transferTask != null) {
                transferTask.cancel(true);
                transferTask = null;
            }
            transferTask = new PresetPlaybackTask(broadcastManager, allZones, primaryDevice, zone, presetRecord);
            transferTask.execute();
        } else {
            Context context = getContext();
            Intent intent = new Intent(context, StartPresetPlaybackNotificationService.class);
            intent.putExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_callback", callback);
            intent.putExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_device_list", allZones);
            intent.putExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_primary_device", primaryDevice);
            intent.putExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_zone", zone);
            intent.putExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_preset", presetRecord);
            intent.putExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_unpair", unpair);
            ContextCompat.startForegroundService(context, intent);
        }
    }

    /**
     * Shows the limited to one speaker dialog with a null callback; confirmAction and the critical
     * listening restore use it.
     */
    private void clearPresetNotification() {
        presetNotifier.showLimitedToOneSpeakerDialog(null);
    }

    /**
     * Each show method follows the same pattern: dismiss and drop any earlier dialog, then build
     * and show a new one only when an activity exists. Here the message line spacing is widened to
     * 1.2 after showing, because the dialog's message view is looked up only then.
     */
    private void showCriticalListeningInfo() {
        if (criticalListeningInfoDialog != null) {
            criticalListeningInfoDialog.dismiss();
            criticalListeningInfoDialog = null;
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.Critical_Listening_Mode);
            builder.setMessage(R.string.Critical_Listening_Mode_Description);
            builder.setCancelable(true);
            builder.setPositiveButton(android.R.string.ok, new ModuleDialogNoOpListenerC(this));

            criticalListeningInfoDialog = builder.create();
            criticalListeningInfoDialog.show();

            if (criticalListeningInfoDialog != null && criticalListeningInfoDialog.isShowing()) {
                TextView messageText = (TextView) criticalListeningInfoDialog.findViewById(android.R.id.message);

                if (messageText != null) {
                    messageText.setLineSpacing(1, 1.2f);
                }
            }
        }
    }

    final void showEditExistingSessionDialog() {
        if (editExistingSessionDialog != null) {
            editExistingSessionDialog.dismiss();
            editExistingSessionDialog = null;
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.LineInStyle_AlertDialogStyle);
            builder.setTitle(R.string.LineIn_Edit_Existing_Session);
            builder.setMessage(R.string.LineIn_All_Line_In_Enabled_Devices_Are_Actively_Streaming);
            builder.setCancelable(true);
            builder.setOnKeyListener(new SearchKeyFilter(this));
            builder.setPositiveButton(android.R.string.ok, null);
            editExistingSessionDialog = builder.create();
            editExistingSessionDialog.show();
        }
    }

    private void showInternetRadioDialog() {
        if (internetRadioDialog != null) {
            internetRadioDialog.dismiss();
            internetRadioDialog = null;
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.Internet_Radio_Not_Available);
            builder.setMessage(R.string.Internet_Radio_Not_Available_Message);
            builder.setCancelable(true);
            builder.setOnKeyListener(new SearchKeyListenerA(this));
            builder.setPositiveButton(android.R.string.ok, new ModuleDialogNoOpListenerD(this));
            internetRadioDialog = builder.create();
            internetRadioDialog.show();
        }
    }

    private void showMaxZonesDialog() {
        if (maxZonesDialog != null) {
            maxZonesDialog.dismiss();
            maxZonesDialog = null;
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.Max_Zones_Dialog_Title);
            builder.setMessage(R.string.Max_Zones_Dialog_Message);
            builder.setCancelable(true);
            builder.setOnKeyListener(new DialogSearchKeyListener(this));
            builder.setPositiveButton(android.R.string.ok, new ModuleDialogNoOpListenerA(this));
            maxZonesDialog = builder.create();
            maxZonesDialog.show();
        }
    }

    private void showMoreSpeakersDialog() {
        if (moreSpeakersDialog != null) {
            moreSpeakersDialog.dismiss();
            moreSpeakersDialog = null;
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.LineInStyle_AlertDialogStyle);
            builder.setTitle(R.string.LineIn_More_Speakers_Needed);
            builder.setMessage(R.string.More_Than_One_Speaker_Needed_Line_In);
            builder.setCancelable(true);
            builder.setOnKeyListener(new SearchKeyHandler(this));
            builder.setPositiveButton(android.R.string.ok, null);

            moreSpeakersDialog = builder.create();
            moreSpeakersDialog.show();
        }
    }

    private void showMusicServiceInUseDialog() {
        if (musicServiceInUseDialog != null) {
            musicServiceInUseDialog.dismiss();
            musicServiceInUseDialog = null;
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.Sorry_ellipsis);
            builder.setMessage(R.string.Each_music_service_on_this_device_can_stream_to_one_set_of_speakers_at_a_time);
            builder.setCancelable(true);
            builder.setOnKeyListener(new SpeakerSearchKeyListener(this));
            builder.setPositiveButton(android.R.string.ok, new EmptyDialogClickListener(this));

            musicServiceInUseDialog = builder.create();
            musicServiceInUseDialog.show();
        }
    }

    /**
     * Not cancelable. discoveryFailureShown is set even without an activity, so the next device or
     * network event still clears the handling.
     */
    final void showNoSpeakersDialog() {
        Logger.debug(TAG, "DiscoveryFailure - showNoSpeakersDetectedDialog()");

        if (noSpeakersDialog != null) {
            noSpeakersDialog.dismiss();
            noSpeakersDialog = null;
        }

        discoveryFailureShown = true;

        FragmentActivity activity = getActivity();
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.No_Speakers_Detected);
            builder.setMessage(R.string.No_Speakers_Detected_Off_and_On);
            builder.setCancelable(false);
            builder.setOnKeyListener(new ModuleFragmentKeyListener(this));
            builder.setPositiveButton(R.string.OK, new DismissDialogListener(this));

            noSpeakersDialog = builder.create();
            noSpeakersDialog.show();
        }
    }

    final void showOpenModuleWarning() {
        if (openModuleWarningDialog != null) {
            openModuleWarningDialog.dismiss();
            openModuleWarningDialog = null;
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.Open_Module_Warning_Dialog_Title);
            builder.setMessage(R.string.Open_Module_Warning_Dialog_Message);
            builder.setCancelable(true);
            builder.setOnKeyListener(new SearchKeyListenerB(this));
            builder.setPositiveButton(android.R.string.ok, new ModuleDialogNoOpListenerB(this));
            openModuleWarningDialog = builder.create();
            openModuleWarningDialog.show();
        }
    }

    private void showRedistributionStoppedDialog() {
        if (redistributionStoppedDialog != null) {
            redistributionStoppedDialog.dismiss();
            redistributionStoppedDialog = null;
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.Session_Closed);
            builder.setMessage(R.string.Session_Has_Been_Closed_By_Another_User);
            builder.setCancelable(true);
            builder.setOnKeyListener(new ModuleFragmentSearchKeyListener(this));
            builder.setPositiveButton(android.R.string.ok, null);

            redistributionStoppedDialog = builder.create();
            redistributionStoppedDialog.show();
        }
    }

    /**
     * The dialog itself is built by SlingDialogHelper.
     */
    final void showTransferFailedDialog() {
        if (transferFailedDialog != null) {
            transferFailedDialog.dismiss();
            transferFailedDialog = null;
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            transferFailedDialog = SlingDialogHelper.createTransferFailedDialog(activity, new NoOpDialogListener(this));
            transferFailedDialog.show();
        }
    }

    /**
     * Adds the session card's RedistributionState, written after the three base fields. Its
     * presence marks a card that was being edited, which createContentView rebuilds at once on
     * restore.
     */
    static class RedistModuleInfo extends ModuleInfo implements Parcelable {
        public static final Parcelable.Creator<RedistModuleInfo> CREATOR = new RedistModuleInfoCreator();

        final SessionModule.RedistributionState redistributionState;

        RedistModuleInfo(String moduleId, Integer color, SessionModule.RedistributionState state, Bundle sessionBundle) {
            super(moduleId, color, sessionBundle);
            this.redistributionState = state;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeSerializable(this.redistributionState);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Saved colour and state of a session module: the module id, the colour index and the session
     * bundle. They are written in that order, and the creator must read them back in the
     * same order.
     */
    static class ModuleInfo implements Parcelable {
        public static final Parcelable.Creator<ModuleInfo> CREATOR = new ModuleInfoCreator();

        final String moduleId;
        final Integer colorIndex;
        final Bundle sessionBundle;

        ModuleInfo(String moduleId, Integer color, Bundle sessionBundle) {
            this.moduleId = moduleId;
            this.colorIndex = color;
            this.sessionBundle = sessionBundle;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.moduleId);
            dest.writeInt(this.colorIndex);
            dest.writeBundle(this.sessionBundle);
        }
    }

    /**
     * Background job that sends a preset transfer to the zone's speaker and then polls for the
     * resulting remote session, reporting the result by broadcast. The static transferTask field
     * holds it, and the fragment can pause, resume or cancel it.
     */
    private static class PresetPlaybackTask extends PriorityTask<Void, Void, FileCheckError> {

        private final LocalBroadcastManager broadcastManager;
        private final ArrayList<DeviceGroup> devices;
        private final DeviceGroup primaryDevice;
        private final ZoneId zone;
        private final PresetRecord preset;
        /**
         * Written from the fragment and read in the poll loop on another thread, hence volatile.
         */
        private volatile boolean paused;
        private boolean remoteSessionFound;

        private void pause() {
            paused = true;
        }

        private void resume() {
            paused = false;
        }

        private PresetPlaybackTask(LocalBroadcastManager broadcastManager, ArrayList<DeviceGroup> devices, DeviceGroup primaryDevice, ZoneId zone, PresetRecord preset) {
            this.broadcastManager = broadcastManager;
            this.devices = devices;
            this.primaryDevice = primaryDevice;
            this.zone = zone;
            this.preset = preset;

            remoteSessionFound = false;
        }

        @Override
        protected FileCheckError doInBackground(Void... params) {
            // -666 marks that no transfer was sent. The result is NO_ERROR only when
            // sendBulkSettings returned 0 and the target's session was then found; every other
            // path yields COULD_NOT_CONNECT_TO_STREAMING_SERVER.
            int response = -666;
            MediaSourceType streamingServiceType = MediaSourceType.fromLabel(preset.getAudioContentSourceDescription());

            // A source label with no matching type, or an adapter that is missing or does not
            // support the type, goes straight to the error result.
            if (streamingServiceType != null) {
                PlayerManager playbackController = PlayerManager.getInstance();

                TransferPlaybackFactory mediaAdapter = SlingViewHelper.createMediaAdapter(streamingServiceType);

                if (mediaAdapter != null && mediaAdapter.isSupported(streamingServiceType)) {
                    boolean deviceConnected = false;
                    String primaryDeviceName = null;

                    // For a stereo pair, pick the first device that can stream.
                    if (primaryDevice.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES &&
                            primaryDevice.getDeviceNames().size() == 2) {
                        // The pair path applies only to a stereo pair with exactly two ids.
                        // canPlaySource() is asked for the whole group each time, so the choice
                        // between the two ids rests on the device label: the first id labelled 3
                        // or more becomes the sending device.
                        for (String deviceId : primaryDevice.getDeviceNames()) {

                            final int deviceGeneration = AppSession.parseIntOrDefault(primaryDevice.getLabelByName(deviceId));

                            if (playbackController.canPlaySource(primaryDevice, streamingServiceType, zone) &&
                                    deviceGeneration >= 3) {
                                deviceConnected = true;
                                primaryDeviceName = deviceId;
                                break;
                            }
                        }
                    } else {
                        // Any other group sends from its primary id and needs its first device
                        // labelled 3 or more.
                        primaryDeviceName = primaryDevice.getPrimaryDeviceId();

                        final int deviceGeneration = AppSession.parseIntOrDefault(primaryDevice.getFirstDeviceLabel());

                        if (playbackController.canPlaySource(primaryDevice, streamingServiceType, zone) &&
                                deviceGeneration >= 3) {
                            deviceConnected = true;
                        }
                    }
                    // Example: a group whose first device label parses below 3 fails here, before
                    // anything is sent.
                    if (!deviceConnected) {
                        return FileCheckError.COULD_NOT_CONNECT_TO_STREAMING_SERVER;
                    }

                    List<String> destinationZones = SlingViewHelper.collectOtherZoneNames(primaryDevice, devices);

                    SlingData slingData = mediaAdapter.createTransfer(preset, streamingServiceType, primaryDeviceName, destinationZones);
                    if (slingData != null) {
                        PlayFiController controller = PlayFiController.getInstance();
                        AppSession.getInstance().setLaunchedExternally(false);

                        response = PlayFiController.getInstance().sendBulkSettings(slingData.getSourceLabel(), slingData.getUsername(),
                                slingData.getContainerId(), slingData.getContainerName(), slingData.getArtistName(),
                                slingData.getAlbumName(), slingData.getSongName(), slingData.getQueuePosition(),
                                slingData.getPlaybackPosition(), slingData.getShuffle(), slingData.getRepeat(),
                                slingData.getAlbumArtUrl(), slingData.getContentType(), slingData.getExtraData(),
                                slingData.getTargetDeviceId(), slingData.getTargetZoneNames());

                        Logger.debug(TAG, "doInBackground - response: " + response);

                        // A nonzero response skips polling and leaves remoteSessionFound false.
                        if (response == 0) {

                            // Poll up to 40 times for the new remote session.
                            final TreeMap<String, PlayFiSession> sessionUpdateMap = new TreeMap<>();
                            final AtomicReference<List<PlayFiSession>> addedAtomicRef = new AtomicReference<>();
                            final AtomicReference<List<PlayFiSession>> removedAtomicRef = new AtomicReference<>();
                            final AtomicReference<List<PlayFiSession>> updatedAtomicRef = new AtomicReference<>();
                            final AtomicReference<List<PlayFiSession>> changedAtomicRef = new AtomicReference<>();

                            // Each pass checks cancellation, then pause, then sleeps 1 s and asks
                            // for sessions added against sessionUpdateMap, which nothing fills
                            // here, so every pass compares against an empty map. A pause sleeps 5
                            // s and sets i to 0, which the increment turns into 1, so up to 39
                            // polls follow a pause.
                            searchLoop:
                            for (int i = 0; i < 40; i++) {

                                if (isCancelled()) {
                                    Logger.error(TAG, "doInBackground - isCancelled()");
                                    return FileCheckError.COULD_NOT_CONNECT_TO_STREAMING_SERVER;
                                }

                                if (this.paused) {
                                    Logger.info(TAG, "doInBackground - paused");
                                    try {
                                        Thread.sleep(5000);
                                    } catch (InterruptedException ie) {
                                        Logger.error(TAG, "doInBackground - InterruptedException");
                                    }
                                    i = 0;
                                    continue;
                                }

                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException ie) {
                                    Logger.error(TAG, "doInBackground - InterruptedException");
                                }

                                Logger.debug(TAG, "doInBackground - searching remote sessions - " + i);
                                controller.getSessionUpdates(sessionUpdateMap, addedAtomicRef, updatedAtomicRef, removedAtomicRef, changedAtomicRef);
                                List<PlayFiSession> remoteSessions = addedAtomicRef.get();

                                // A session matches when any device name of a stereo pair master,
                                // or the primary id of any other master, contains the target
                                // device id; the task then waits 5 s more and leaves both loops.
                                if (remoteSessions != null) {
                                    for (PlayFiSession remoteSession : remoteSessions) {
                                        DeviceGroup remoteDevice = remoteSession.getMaster();

                                        if (remoteDevice.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES) {
                                            for (String deviceId : remoteDevice.getDeviceNames()) {
                                                if (deviceId.contains(slingData.getTargetDeviceId())) {
                                                    Logger.debug(TAG, "doInBackground - foundRemoteSession!");
                                                    remoteSessionFound = true;
                                                    SystemClock.sleep(5000);
                                                    break searchLoop;
                                                }
                                            }
                                        } else {
                                            if (remoteDevice.getPrimaryDeviceId().contains(slingData.getTargetDeviceId())) {
                                                Logger.debug(TAG, "doInBackground - foundRemoteSession!");
                                                remoteSessionFound = true;
                                                SystemClock.sleep(5000);
                                                break searchLoop;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    } else {
                        // Without transfer data the -666 marker stays, which yields the error
                        // result.
                        response = -666;
                    }
                }
            }

            return response != -666 && remoteSessionFound ? FileCheckError.NO_ERROR : FileCheckError.COULD_NOT_CONNECT_TO_STREAMING_SERVER;
        }

        /**
         * Broadcasts completion for any result, with the error value, the zone and a flag marking
         * the transfer path.
         */
        @Override
        protected void onPostExecute(FileCheckError errorEnum) {
            super.onPostExecute(errorEnum);

            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.preset.preset_playback_notification_service_complete");
            intent.putExtra("com.solrovia.playfi.preset.preset_playback_notification_service_error_enum", errorEnum);
            intent.putExtra("com.solrovia.playfi.preset.preset_playback_notification_service_zone", zone);
            intent.putExtra("com.solrovia.playfi.preset.preset_playback_notification_service_sling", true);

            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Criteria accepted by sessionExists.
     */
    enum SessionCheck {
        LINE_IN, NOT_VOLUME_REMOTE
    }
}
