/*
 * Drives a bottom-sheet volume panel that lists per-speaker and master volume rows for either a
 * zone or a PlayFi session, under the ALL, ZONE and SESSION_ZONE filters. showZone and showSession
 * set the target zone, session id and filter, subscribe this object to the controller and expand
 * the sheet. hidePanel unsubscribes, clears both lists and stops polling. Every rebuild ends in
 * populateAdapters, which fills separate portrait and landscape lists. While sessionId is
 * non-null, each volume getter and setter uses the session calls instead of the zone calls.
 * initViews must run before any show call, because those calls touch the filter image and the
 * title.
 */
package com.solrovia.playfi.speaker;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.philips.playfi.R;
import com.solrovia.playfi.PollingThread;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.EventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.ResultCallback;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.speaker.list.SpeakerItemAdapter;
import com.solrovia.playfi.speaker.list.SpeakerItemType;
import com.solrovia.playfi.speaker.list.SpeakerListItem;
import com.solrovia.playfi.speaker.list.ZoneVolumeAdapter;
import com.solrovia.playfi.speaker.list.listener.VolumeController;
import com.solrovia.playfi.speaker.list.listener.ZoneController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZonePanelController implements ZoneController, VolumeController, ResultCallback, EventListener {
    /**
     * Set to null by release; populateAdapters and showZone read resources through it, so they
     * must not run after release.
     */
    private Context context;
    private View rootView;
    private final PlayFiController speakerManager;
    /**
     * Null until initViews runs. hidePanel and expandPanel skip their work while it is null, and
     * getSheetState binds it on demand.
     */
    private BottomSheetBehavior<CoordinatorLayout> bottomSheet;
    private ImageView filterImage;
    private TextView zoneVolumeTitle;
    /**
     * Receives at most the master row, and only in landscape when the divider view exists; in
     * every other case it is given an empty list.
     */
    SpeakerItemAdapter landscapeVolumeAdapter;
    /**
     * Gets one row per device group when there are two or more, plus the master row except in the
     * landscape-with-divider case.
     */
    SpeakerItemAdapter zoneVolumeAdapter;
    /**
     * Starts as ZONE_0; showSession switches it to REDISTRIBUTION_ZONE.
     */
    private ZoneId zone;
    private SortOrder sortOrder;
    /**
     * A non-null value means session mode. showSession sets it from the session UDN, and only
     * showZone in ZONE mode clears it.
     */
    private String sessionId;
    /**
     * Once showSession sets it, nothing resets it, so from then on onEvent stops refreshing on
     * volume events.
     */
    private PlayFiSession sessionGroup;
    PanelListener listener;
    private FilterMode filterMode;
    /**
     * Read only by the ALL branch of toggleFilter, to decide whether the next tap returns to the
     * session view.
     */
    private boolean sessionActive;
    /**
     * Starts as an empty list rather than null; showSession replaces it with the caller's list.
     */
    private List<DeviceGroup> sessionSpeakers;
    private final Handler handler;
    private PollingThread pollingThread;
    /**
     * The master level recorded the last time a master row was built. In session mode, refreshList
     * repopulates only when the current session level differs from it.
     */
    private int lastVolumeLevel;
    /**
     * Holds this controller only weakly, so its queued messages don't keep the controller
     * reachable; release removes its pending messages.
     */
    private PollingHandler pollingHandler;
    private View masterVolumeDivider;

    /**
     * Only stores state and creates the handlers; views are bound later by initViews. Both
     * handlers use the no-argument Handler constructor, so they attach to the looper of the thread
     * that builds this object.
     */
    public ZonePanelController(Context mContext, View mView, PanelListener listener) {
        this.context = mContext;
        this.rootView = mView;
        speakerManager = PlayFiController.getInstance();
        zone = ZoneId.ZONE_0;
        sortOrder = SortOrder.ALPHABETICAL;
        this.listener = listener;
        filterMode = FilterMode.ALL;
        sessionSpeakers = new ArrayList<>();
        sessionActive = false;
        handler = new Handler();
        lastVolumeLevel = 0;
        pollingHandler = new PollingHandler(this);

    }

    /**
     * ALL lists every device alphabetically and polls. ZONE lists devices sorted as connected to
     * the zone and adds a master row. SESSION_ZONE shows the session's speakers with a master row.
     */
    public enum FilterMode {
        ALL,
        ZONE,
        SESSION_ZONE
    }

    /**
     * Each tap schedules the next view after 250 ms, choosing it from filterMode as it stands at
     * tap time. Because filterMode changes only when the delayed switch fires, two quick taps both
     * act on the same mode. ZONE and SESSION_ZONE both go to ALL, and SESSION_ZONE also sets
     * sessionActive so the following tap can return to the session.
     */
    private void toggleFilter() {
        switch (filterMode) {
            case ZONE:
                sessionActive = false;
                handler.postDelayed(() -> {
                    showZone(zone, FilterMode.ALL);
                }, 250);
                break;
            case SESSION_ZONE:

                sessionActive = true;
                handler.postDelayed(() -> {
                    showZone(zone, FilterMode.ALL);
                }, 250);
                break;
            case ALL:
                // The session check runs when the delayed toggle fires
                handler.postDelayed(() -> {
                    // For example, after showSession with two speakers in SESSION_ZONE, one tap
                    // shows ALL with sessionActive true. A second tap then finds speakers, the
                    // active flag and an id, so it calls showSession again, which re-sends the
                    // settings request.
                    if (sessionSpeakers.size() == 0 || !sessionActive || sessionId == null) {
                        showZone(zone, FilterMode.ZONE);
                    } else {
                        showSession(sessionSpeakers, sessionGroup, FilterMode.SESSION_ZONE, true);
                    }
                }, 250);

                break;
        }
    }

    /**
     * release touches only speakerManager and pollingHandler before nulling fields; both are final
     * or set in the constructor, so it can run here even if initViews never did.
     */
    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    public FilterMode getFilterMode() {
        return filterMode;
    }

    /**
     * Does nothing unless the sheet exists and is not already collapsed, so repeated close taps or
     * outside touches tear down only once. It unsubscribes before clearing the lists, then
     * collapses the sheet, notifies the listener and stops polling. In session mode it also
     * cancels the settings request that saveSessionVolumes sent.
     */
    public void hidePanel() {
        if (bottomSheet != null && bottomSheet.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
            speakerManager.removeSubscriber(this);
            // The cast selects the List overload of submitList.
            zoneVolumeAdapter.submitList((List<SpeakerListItem>) null);
            landscapeVolumeAdapter.submitList((List<SpeakerListItem>) null);
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            listener.onHidden();
            stopPolling();
            if (sessionId != null) {
                speakerManager.cancelIntSettingsRequest(sessionId, this);
            }
        }
    }

    /**
     * Notifies the listener only when the sheet is not already reported as expanded.
     */
    private void expandPanel() {
        if (bottomSheet != null && bottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            listener.onExpanded();
        }
    }

    /**
     * Keeps an existing thread, so repeated showZone calls in ALL mode run at most one polling
     * thread.
     */
    private void startPolling() {
        if (pollingThread == null) {
            pollingThread = new PollingThread(pollingHandler, 500L, "ZonePanelPollingThread");
            pollingThread.start();
        }
    }

    /**
     * Drops the thread so that a later startPolling creates a fresh one. Messages already queued
     * on pollingHandler stay queued; only release removes them.
     */
    final void stopPolling() {
        if (pollingThread != null) {
            pollingThread.cancel();
            pollingThread = null;
        }
    }

    /**
     * Binds the sheet, close button, title, divider, both recycler views and the filter button
     * from rootView, so it needs rootView still set. Both adapters receive this controller for
     * both of their constructor arguments.
     */
    public void initViews() {
        bottomSheet = BottomSheetBehavior.from(rootView.findViewById(R.id.speaker_config_bottom_sheet));
        ImageView closeButton = (ImageView) rootView.findViewById(R.id.closeSpeakerPanelImageView);
        closeButton.setOnClickListener(closeView -> hidePanel());
        zoneVolumeTitle = (TextView) rootView.findViewById(R.id.zoneVolumePanelTitle);

        masterVolumeDivider = rootView.findViewById(R.id.master_volume_divider);

        RecyclerView zoneVolumeList = rootView.findViewById(R.id.zoneVolumesRecyclerView);
        zoneVolumeAdapter = new ZoneVolumeAdapter(this, this);
        zoneVolumeAdapter.setHasStableIds(false);
        zoneVolumeList.setAdapter(zoneVolumeAdapter);
        zoneVolumeList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        RecyclerView landscapeVolumeList = rootView.findViewById(R.id.landscapeModeZoneVolumesRecyclerView);
        landscapeVolumeAdapter = new ZoneVolumeAdapter(this, this);
        landscapeVolumeAdapter.setHasStableIds(false);
        landscapeVolumeList.setAdapter(landscapeVolumeAdapter);
        landscapeVolumeList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        filterImage = (ImageView) rootView.findViewById(R.id.filterImageView);
        filterImage.setOnClickListener(filterView -> {
            toggleFilter();
        });

        bottomSheet.setBottomSheetCallback(new SpeakerSheetCallback(this));
    }

    @Override
    public void unmute() {
        if (sessionId != null) {
            speakerManager.setInputName(sessionId);
        } else {
            speakerManager.resetZone(zone);
        }
    }

    /**
     * Returns the session's level by id in session mode and the zone level otherwise; refreshList
     * and populateAdapters read these same two sources.
     */
    @Override
    public int getCurrentLevel() {
        if (sessionId != null) {
            return speakerManager.getIndexOfName(sessionId);
        } else {
            return speakerManager.getZoneLevel(zone);
        }
    }

    /**
     * After this, context, listener and rootView are null, so initViews, the show methods and
     * hidePanel (through listener.onHidden) must not be called again.
     * removeCallbacksAndMessages(null) drops every pending polling message, which stopPolling
     * alone leaves queued.
     */
    public void release() {
        speakerManager.removeSubscriber(this);
        stopPolling();
        pollingHandler.removeCallbacksAndMessages(null);
        context = null;
        listener = null;
        rootView = null;
    }

    /**
     * Runs initViews lazily when the sheet isn't bound yet, so rootView must still be set.
     */
    public int getSheetState() {
        if (bottomSheet == null) {
            initViews();
        }
        return bottomSheet.getState();
    }

    /**
     * Unlike refreshList, it always repopulates, with no check of the zone flag or of a level
     * change. It is used for the first show, for each polling message and after a failed device
     * volume set.
     */
    private void loadZoneList(ZoneId zone, boolean isMuted) {

        List<DeviceGroup> groups = speakerManager.getZoneDevicesSorted(zone, sortOrder);

        populateAdapters(groups, isMuted);
    }

    /**
     * Triggers a gated refresh that requests the master row in ZONE and SESSION_ZONE.
     */
    @Override
    public void setMuteState(int muteState) {
        refreshList(zone, filterMode == FilterMode.ZONE || filterMode == FilterMode.SESSION_ZONE);
    }

    /**
     * Session mode reads the per-name index and zone mode reads the zone volume limit;
     * populateAdapters puts the same values into the master row's position.
     */
    @Override
    public int getSavedLevel() {

        if (sessionId != null) {
            return speakerManager.getIndexForName(sessionId);
        } else {
            return speakerManager.getZoneVolumeLimit(zone);
        }
    }

    /**
     * Only stores the mode; rows are not rebuilt until the next refresh or show call.
     */
    public void setFilterMode(FilterMode filterMode) {
        this.filterMode = filterMode;
    }

    /**
     * Reacts only to ACTION_DOWN while the sheet is expanded, and needs initViews to have run,
     * because bottomSheet is read without a null check. For example, with rootView visible at
     * (0,800)-(1080,1920), a tap at raw y 300 hides the panel and returns true so the caller can
     * consume the event.
     */
    public boolean handleTouchOutside(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            Rect rect = new Rect();
            rootView.getGlobalVisibleRect(rect);
            if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                hidePanel();
                return true;
            }
        }
        return false;
    }

    @Override
    public int getSavedVolume(DeviceGroup deviceGroup) {
        return speakerManager.getDeviceVolume(deviceGroup);
    }

    /**
     * Rebuilds only when the controller reports something new. In zone mode it rebuilds when the
     * zone flag is set or the zone level is 255; in session mode it rebuilds when the session
     * level differs from lastVolumeLevel. The flag check reads this.zone and the level check reads
     * the parameter, but every caller passes the field.
     */
    private void refreshList(ZoneId zone, boolean isMuted) {
        List<DeviceGroup> groups = speakerManager.getZoneDevicesSorted(zone, sortOrder);

        if (sessionId == null) {
            if (speakerManager.getZoneFlag(speakerManager.getZoneIndex(this.zone)) || speakerManager.getZoneLevel(zone) == 255) {
                populateAdapters(groups, isMuted);
            }
        } else {
            // For example, with lastVolumeLevel at 40 and the session level now 45, it
            // repopulates, and if the master row is built it records 45. A second call at 45 then
            // does nothing.
            if (lastVolumeLevel != speakerManager.getIndexOfName(sessionId)) {
                populateAdapters(groups, isMuted);
            }
        }
    }


    /**
     * A null or empty list leaves both adapters as they were. With two or more groups it adds one
     * text-volume row per group, using the device volume as both the colour value and the
     * position. With exactly one group it instead sets the title to that group's label and forces
     * the master row.
     */
    private void populateAdapters(List<DeviceGroup> deviceGroupList, boolean isMuted) {
        if (deviceGroupList != null && deviceGroupList.size() > 0) {
            List<SpeakerListItem> habitatSpeakerListItems = new ArrayList<SpeakerListItem>();
            List<SpeakerListItem> landscapeModeSpeakerListItems = new ArrayList<SpeakerListItem>();

            if (deviceGroupList.size() > 1) {

                for (DeviceGroup deviceGroup : deviceGroupList) {
                    SpeakerListItem habitatSpeakerListItem = new SpeakerListItem(SpeakerItemType.LIST_ITEM_TEXT_VOLUME_BUTTON);
                    habitatSpeakerListItem.setLabel(deviceGroup.getGroupLabel());
                    habitatSpeakerListItem.setColorRes(speakerManager.getDeviceVolume(deviceGroup));
                    habitatSpeakerListItem.setPosition(speakerManager.getDeviceVolume(deviceGroup));
                    habitatSpeakerListItem.setExpanded(true);
                    habitatSpeakerListItem.setData(deviceGroup);
                    habitatSpeakerListItems.add(habitatSpeakerListItem);
                }
            } else {
                DeviceGroup deviceGroup = deviceGroupList.get(0);
                zoneVolumeTitle.setText(deviceGroup.getGroupLabel());
                //set master volume
                isMuted = true;
            }
            // The master row's type follows orientation. In landscape, when the divider exists,
            // the row goes alone to the landscape list and the divider hides for fewer than two
            // groups; otherwise the row goes to the main list.
            if (isMuted) {
                SpeakerListItem masterListItem;

                int orientationMode = context.getResources().getConfiguration().orientation;
                if (orientationMode == Configuration.ORIENTATION_LANDSCAPE) {
                    masterListItem = new SpeakerListItem(SpeakerItemType.LIST_ITEM_MASTER_VOLUME_BUTTON_IN_LANDSCAPE_MODE);
                } else {
                    masterListItem = new SpeakerListItem(SpeakerItemType.LIST_ITEM_VOLUME_BUTTON);
                }

                // Colour comes from the current level and position from the saved level. The
                // recorded level lets refreshList skip an unchanged level.
                if (sessionId != null) {
                    lastVolumeLevel = speakerManager.getIndexOfName(sessionId);
                    masterListItem.setColorRes(speakerManager.getIndexOfName(sessionId));
                    masterListItem.setPosition(speakerManager.getIndexForName(sessionId));
                } else {
                    lastVolumeLevel = speakerManager.getZoneLevel(zone);
                    masterListItem.setColorRes(speakerManager.getZoneLevel(zone));
                    masterListItem.setPosition(speakerManager.getZoneVolumeLimit(zone));
                }
                masterListItem.setExpanded(true);

                if (orientationMode == Configuration.ORIENTATION_LANDSCAPE && masterVolumeDivider != null) {
                    //Show and Hide divider
                    if (deviceGroupList.size() < 2) {
                        masterVolumeDivider.setVisibility(View.GONE);
                    } else {
                        masterVolumeDivider.setVisibility(View.VISIBLE);
                    }
                    landscapeModeSpeakerListItems.add(masterListItem);
                } else {
                    habitatSpeakerListItems.add(masterListItem);
                }
            }

            // Both adapters are replaced every time, so the landscape adapter is emptied whenever
            // the master row isn't routed to it.
            zoneVolumeAdapter.submitList(habitatSpeakerListItems);
            landscapeVolumeAdapter.submitList(landscapeModeSpeakerListItems);
        }
    }


    /**
     * Session mode sends a host setting for the group id and does no refresh here. Zone mode sets
     * the slot volume and then runs a gated refresh that requests the master row only in ZONE. A
     * GroupException leaves the rows as they were.
     */
    @Override
    public void setVolume(DeviceGroup deviceGroup, int newVolume) {
        try {
            if (sessionId != null) {
                speakerManager.updateHostSetting(sessionId, deviceGroup.getGroupId(), newVolume);

            } else {
                speakerManager.setDeviceSlotVolume(deviceGroup, newVolume, zone);
                refreshList(zone, filterMode == FilterMode.ZONE);
            }
        } catch (DeviceGroup.GroupException e) {
        }
    }

    /**
     * Always uses the zone slot call, whatever sessionId holds. If that call throws
     * GroupException, an unconditional reload rebuilds the rows from the controller's values.
     */
    @Override
    public void setVolumeAndMode(DeviceGroup deviceGroup, int newVolume, int mode) {
        try {
            speakerManager.setDeviceSlotVolume(deviceGroup, newVolume, zone);
            refreshList(zone, filterMode == FilterMode.ZONE || filterMode == FilterMode.SESSION_ZONE);
        } catch (DeviceGroup.GroupException e) {
            loadZoneList(zone, filterMode == FilterMode.ZONE || filterMode == FilterMode.SESSION_ZONE);
        }
    }

    /**
     * The zone index path runs only when neither the redistribution zone nor a session id is set;
     * every other case sends the level against sessionId without refreshing.
     */
    @Override
    public void setVolume(int newVolume) {
        if (zone != ZoneId.REDISTRIBUTION_ZONE && sessionId == null) {
            speakerManager.setZoneVolumeIndex(newVolume, zone);
            refreshList(zone, filterMode == FilterMode.ZONE || filterMode == FilterMode.SESSION_ZONE);
        } else {
            speakerManager.setStringInt(sessionId, newVolume);
        }
    }

    @Override
    public boolean isZonePaired() {
        return speakerManager.isZonePaired(zone);
    }

    @Override
    public int getVolume(DeviceGroup deviceGroup) {
        return speakerManager.getDeviceVolume(deviceGroup);
    }

    /**
     * INVISIBLE hides the filter button but keeps its layout space.
     */
    public void showZoneAndFilter(ZoneId forZone, FilterMode mode, boolean isVisible) {
        filterImage.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        showZone(forZone, mode);
    }


    /**
     * Subscribes, stores the mode and zone, sets the sort order, header, rows and polling for that
     * mode, and finally expands the sheet. Only ZONE leaves session mode, by clearing sessionId
     * and sessionActive. ALL keeps any sessionId, so its master row and volume calls still follow
     * the session. SESSION_ZONE loads no rows itself and leaves them to showSession or onResult.
     */
    public void showZone(ZoneId zoneId, FilterMode mode) {
        speakerManager.addSubscriber(this);
        filterMode = mode;
        zone = zoneId;
        switch (mode) {
            case ZONE:
                sortOrder = SortOrder.CONNECTED_TO_ZONE;
                List<DeviceGroup> mDeviceGroups = speakerManager.getZoneDevicesSorted(zone, sortOrder);
                // A single device titles the panel with its label; two or more use the generic
                // Volume string.
                if (mDeviceGroups.size() == 1) {
                    animateHeader(0, mDeviceGroups.get(0).getGroupLabel());
                } else {
                    animateHeader(0, context.getString(R.string.Volume));
                }
                loadZoneList(zoneId, true);
                stopPolling();
                sessionActive = false;
                sessionId = null;
                break;
            case ALL:
                animateHeader(1, context.getString(R.string.All));
                sortOrder = SortOrder.ALPHABETICAL;
                loadZoneList(zoneId, false);
                startPolling();
                break;
            case SESSION_ZONE:
                if (sessionSpeakers != null && sessionSpeakers.size() == 1) {
                    animateHeader(0, sessionSpeakers.get(0).getGroupLabel());
                } else {
                    animateHeader(0, context.getString(R.string.Volume));
                }
                stopPolling();

                break;
            default:
        }
        expandPanel();
    }

    /**
     * Fades the filter icon and title to half opacity over 150 ms, swaps the icon level and the
     * text when that fade ends, then fades back over 150 ms, so a change takes about 300 ms. Level
     * 0 is passed for zone and session views and 1 for ALL.
     */
    private void animateHeader(int level, String title) {
        filterImage.animate().alpha(.5f).setDuration(150).withEndAction(
                () -> {
                    filterImage.setImageLevel(level);
                    filterImage.animate().alpha(1).setDuration(150);
                }
        );
        zoneVolumeTitle.animate().alpha(.5f).setDuration(150).withEndAction(
                () -> {
                    zoneVolumeTitle.setText(title);
                    zoneVolumeTitle.animate().alpha(1).setDuration(150);
                }
        );
    }

    /**
     * zoneSession must be non-null, because its UDN is read unconditionally. It enters session
     * mode, moves to REDISTRIBUTION_ZONE, stops polling and sends the settings snapshot before
     * building anything. In SESSION_ZONE it fills the rows directly with the master row; any other
     * mode hands over to showZone in ALL, which restarts polling while sessionId stays set.
     */
    public void showSession(List<DeviceGroup> sessionSpeakers, PlayFiSession zoneSession, FilterMode filterMode, boolean isVisible) {
        speakerManager.addSubscriber(this);
        filterImage.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        sessionActive = true;
        sessionGroup = zoneSession;
        this.sessionSpeakers = sessionSpeakers;
        this.filterMode = filterMode;
        sessionId = zoneSession.getUdn();
        zone = ZoneId.REDISTRIBUTION_ZONE;
        stopPolling();
        saveSessionVolumes(this.sessionSpeakers);
        if (this.sessionSpeakers.size() == 1) {
            animateHeader(0, this.sessionSpeakers.get(0).getGroupLabel());
            // Setting the title directly shows it at once, since animateHeader changes the text
            // only at the end of its first fade.
            zoneVolumeTitle.setText(this.sessionSpeakers.get(0).getGroupLabel());
        } else {
            animateHeader(0, context.getString(R.string.Volume));
            zoneVolumeTitle.setText(R.string.Volume);
        }
        if (this.filterMode == FilterMode.SESSION_ZONE) {
            populateAdapters(sessionSpeakers, true);
        } else {
            showZone(zone, FilterMode.ALL);
        }
        expandPanel();
    }

    /**
     * Needs sessionId set, so it runs only after showSession assigns one. It snapshots the session
     * level and each speaker's host setting keyed by group id, then sends them with this
     * controller as the ResultCallback. A duplicate group id keeps only the last speaker's value.
     */
    private void saveSessionVolumes(List<DeviceGroup> deviceGroupList) {
        int zoneVol = speakerManager.getIndexOfName(sessionId);
        Map<String, Integer> deviceIdMap = new HashMap<>();
        for (DeviceGroup deviceGroup : deviceGroupList) {
            int index = speakerManager.getHostSetting(sessionId, deviceGroup.getGroupId());
            deviceIdMap.put(deviceGroup.getGroupId(), index);
        }
        speakerManager.requestIntSettings(sessionId, this, zoneVol, deviceIdMap);
    }


    /**
     * In SESSION_ZONE with a speaker list, it rebuilds and sends a fresh snapshot only when the
     * zone flag is set or the level for the reported name is 255, so each such result leads to
     * another requestIntSettings. In ALL it does a gated refresh without the master row. Results
     * in ZONE change nothing.
     */
    @Override
    public void onResult(String what, String status) {
        if (sessionSpeakers != null && filterMode == FilterMode.SESSION_ZONE) {

            sessionActive = true;
            if (speakerManager.getZoneFlag(speakerManager.getZoneIndex(zone)) || speakerManager.getIndexOfName(what) == 255) {
                populateAdapters(sessionSpeakers, true);
                saveSessionVolumes(sessionSpeakers);
            }
        } else if (filterMode == FilterMode.ALL) {
            refreshList(zone, false);
        }
    }

    /**
     * Only manual volume changes and sent volume requests cause a refresh, and only until a
     * session has been shown. The master row is requested only in ZONE.
     */
    @Override
    public void onEvent(ControllerEvent event, String message, ZoneId zoneId) {
        switch (event) {
            case MANUAL_VOLUME_CHANGE:
            case VOLUME_REQUEST_SENT:
                if (sessionGroup == null) {
                    refreshList(zone, filterMode == FilterMode.ZONE);
                }


                break;
            default:
                break;
        }
    }

    /**
     * Any message, whatever its contents, reloads the rows unconditionally with the controller's
     * current zone and filter. Once the controller has been collected, a message does nothing.
     */
    private static class PollingHandler extends Handler {

        private final WeakReference<ZonePanelController> panelRef;

        @Override
        public void handleMessage(Message msg) {
            ZonePanelController panel = panelRef.get();
            if (panel != null) {
                panel.loadZoneList(panel.zone, panel.filterMode == FilterMode.ZONE || panel.filterMode == FilterMode.SESSION_ZONE);
            }
        }

        private PollingHandler(ZonePanelController panel) {
            super();
            panelRef = new WeakReference<>(panel);
        }
    }

    /**
     * onHidden fires from hidePanel after collapsing, and onExpanded fires from expandPanel after
     * expanding; each fires only when the sheet's state changes.
     */
    public interface PanelListener {
        void onHidden();

        void onExpanded();
    }

}
