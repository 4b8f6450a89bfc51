/*
 * Shows a grid of music service tiles for one zone and launches the one the user picks. onCreate
 * reads the zone and an optional remote session from the arguments, and buildServiceItems turns
 * the AppSession service list into tiles tagged with their MusicService. A click opens the
 * multi-stream dialog, sends a line-in edit broadcast, or runs launchMusicService. That method may
 * show the internet radio dialog; otherwise it updates the shared AppSession zone and
 * ModuleRegistry, then broadcasts a launch request through LocalBroadcastManager. The dialog field
 * tracks the single open dialog, which is dismissed on stop and shown again after a restore if it
 * was visible.
 */
package com.solrovia.playfi.speaker;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.AppSession.MusicService;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiAppCompatActivity;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.speaker.util.MenuEntry;
import com.solrovia.playfi.speaker.util.SpeakerHelper;
import com.solrovia.playfi.widget.ItemLayoutType;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.RecyclerViewFragment;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SourceBrowserFragment extends RecyclerViewFragment {
    /**
     * Zone that the tiles and launches act on; it is set from the arguments and replaced by
     * refreshFromBundle.
     */
    private ZoneId currentZone;
    /**
     * Optional session from the arguments; only onCreate sets it, so refreshFromBundle keeps the
     * earlier value.
     */
    private PlayFiSession remoteSession;
    /**
     * The only dialog this fragment keeps open; it is null when none is shown and after onStop.
     */
    private AlertDialog dialog;
    /**
     * Fetched in onCreate, so launchMusicService relies on onCreate having run first.
     */
    private ModuleRegistry moduleRegistry;

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Brandable_SourceBrowser;
    }

    @Override
    protected int getLayoutId4() {
        return R.layout.source_browser_fragment;
    }

    @Override
    protected LayoutType getLayoutType() {
        // Always GRID, so getSpanCount always takes its resource branch.
        return LayoutType.GRID;
    }

    @Override
    protected String getTagName() {
        return "PlayFiSourceBrowser";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        moduleRegistry = ModuleRegistry.getInstance();

        if (getArguments() != null) {
            // getSerializable returns null for a missing key, so either field can stay null.
            currentZone = (ZoneId) getArguments().getSerializable("com.solrovia.playfi.speaker.extra.current_zone");
            remoteSession = (PlayFiSession) getArguments().getSerializable("com.solrovia.playfi.speaker.extra.remote_zone_playfisession");
        }
    }

    /**
     * Swaps in the new zone and rebuilds the tiles, so each tile's selectable flag is computed
     * against that zone; the remote session is left unchanged.
     */
    public void refreshFromBundle(final Bundle arguments) {
        this.currentZone = (ZoneId) arguments.getSerializable("com.solrovia.playfi.speaker.extra.current_zone");

        setItems(buildServiceItems());
        clearAdapter();
    }

    @Override
    protected void restoreState(Bundle savedState) {
        super.restoreState(savedState);

        // A missing key reads as false, so a state saved after onStop, or saved with no dialog
        // ever created, restores no dialog.
        boolean showInternetRadioUnavailableDialog = savedState.getBoolean("internet_radio_not_available_dialog");

        if (showInternetRadioUnavailableDialog) {
            showInternetRadioUnavailableDialog();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The flag is written only while a dialog object exists; onStop clears the field, so a
        // save after stop records nothing.
        if (dialog != null) {
            outState.putBoolean("internet_radio_not_available_dialog", dialog.isShowing());
        }
    }

    @Override
    protected void onItemClicked(ListItem item, int position) {
        // The tag is menuEntry.getService(), set in buildServiceItems. A tile with no tag ignores the
        // click.
        MusicService musicService = (MusicService) item.getTag();

        if (musicService == null) {
            return;
        }

        MenuEntry menuEntry;

        // STREAM_FROM is looked up with the second argument set to true; every other service uses
        // the one-argument lookup.
        if (musicService == MusicService.STREAM_FROM) {
            menuEntry = AppSession.getInstance().getServiceInfo(musicService, true);

            // Redistribution and TV multiroom sessions go to the line-in edit screen instead.
            if (remoteSession != null
                    && (remoteSession.getSessionType() == SessionType.PLAYFI_REDISTRIBUTION_SESSION
                    || remoteSession.getSessionType() == SessionType.PLAYFI_TV_MULTIROOM_SESSION)) {
                launchLineInEditActivity();
                return;
            }
        } else {
            menuEntry = AppSession.getInstance().getServiceInfo(musicService);
        }

        // A tile is selectable when isSameZoneEntry returned false for the current zone at build
        // time. Such tiles open the multi-stream dialog, and only same-zone tiles launch the
        // service.
        if (item.isSelectable()) {
            new SpeakerDialogs(getContext()).showMultiStreamDialog();
        } else {
            launchMusicService(menuEntry);
        }
    }

    @Override
    protected int getSpanCount() {
        if (getLayoutType() == LayoutType.GRID) {
            // The column count comes from an integer resource, so it can differ between resource
            // configurations.
            return getResources().getInteger(R.integer.music_service_view_pager_column);
        }

        // Reached only for a non-grid layout type, which getLayoutType never returns here.
        return 0;
    }

    @Override
    protected List<ListItem> getItems() {
        return buildServiceItems();
    }

    private List<ListItem> buildServiceItems() {
        List<ListItem> items = new ArrayList<>();

        // Tiles appear in the order of the list returned by getServiceInfoList(true).
        List<MenuEntry> services = AppSession.getInstance().getServiceInfoList(true);
        for (MenuEntry menuEntry : services) {
            ListItem item = new ListItem(ItemLayoutType.GRID_ITEM_TILE_ICON_TEXT, "music_service_item");

            item.setTitle(menuEntry.getName());
            item.setIconResId(menuEntry.getSourceIconRes());
            // onItemClicked reads this MusicService back to pick the entry.
            item.setTag(menuEntry.getService());
            // Example: with currentZone Z, an entry that SpeakerHelper reports as matching Z gets
            // setSelectable(false) and launches on click; any other entry gets true.
            item.setSelectable(!SpeakerHelper.isSameZoneEntry(menuEntry, currentZone));

            items.add(item);
        }

        return items;
    }

    public void launchMusicService(MenuEntry menuEntry) {
        PlayerManager facade = PlayerManager.getInstance();
        PlayFiController playFiController = PlayFiController.getInstance();

        // For vTuner, the zone's device group must be able to play radio or podcasts. If it can
        // play neither, the dialog is shown and nothing launches. If no group is found for the
        // zone, the check is skipped and the launch goes ahead.
        if (menuEntry.getService() == MusicService.VTUNER) {
            DeviceGroup deviceGroup = playFiController.getZoneDevice(currentZone);

            if (deviceGroup != null
                    && !facade.canPlaySource(deviceGroup, MediaSourceType.VTUNER_RADIO, currentZone)
                    && !facade.canPlaySource(deviceGroup, MediaSourceType.VTUNER_PODCAST, currentZone)) {
                showInternetRadioUnavailableDialog();
                return;
            }
        }

        String musicServiceURL = menuEntry.getAction();
        Class musicServiceClass = menuEntry.getActivityClass();

        // With an action URL and no activity class, only a log line is written. Otherwise the zone
        // is applied to AppSession and the activity before any resume.
        if (StringUtils.isNotEmpty(musicServiceURL) && musicServiceClass == null) {
            Logger.info(tag, "MusicService URL is NOT Empty! musicServiceURL: " + musicServiceURL);
        } else {
            ZoneId lastZone = AppSession.getInstance().getCurrentZone();
            ZoneId zone = currentZone;
            applyZone(zone);
            // Resume runs when the zone is a different object from the previous session zone, or a
            // player session exists, and that zone is also playing or paused. Example: same zone,
            // no current session, playing: no resume.
            if ((lastZone != zone || facade.getCurrentSession() != null)
                    && (facade.isPlaying(zone) || facade.isPaused(zone))) {
                facade.resume(zone);
            }
            Logger.error(tag, "Clicked music service found null.");
        }

        // The broadcast is sent only while attached. The registry is updated before the launch
        // intent goes out.
        if (getActivity() != null) {
            // Both registry writes are keyed by describeZone(currentZone), so readers must
            // describe the same zone to find them.
            moduleRegistry.setModuleState(SpeakerPanelState.CONNECTED_SELECT_MUSIC_WITH_NO_CONTENT, ModuleRegistry.describeZone(currentZone));
            moduleRegistry.setServiceInfo(menuEntry, ModuleRegistry.describeZone(currentZone));
            Intent launchIntent = new Intent();
            launchIntent.setAction("com.solrovia.playfi.speaker.source.action.launch_music_service_activity");
            // From this path the pop-now-playing extra is always true.
            launchIntent.putExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_pop_now_playing", true);
            launchIntent.putExtra("com.solrovia.playfi.speaker.source.extra.launch_music_service_activity", menuEntry);
            LocalBroadcastManager.getInstance(getThemedContext()).sendBroadcast(launchIntent);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Dismissing here and clearing the field stops the dialog from outliving the visible
        // fragment, and the next save then records no dialog.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void showInternetRadioUnavailableDialog() {
        // Any earlier dialog is dismissed first, so at most one is tracked and shown.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        FragmentActivity activity = getActivity();

        // With no attached activity nothing is shown and the field stays null.
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.Internet_Radio_Not_Available);
            builder.setMessage(R.string.Internet_Radio_Not_Available_Message);
            builder.setCancelable(true);
            // Returning true consumes the first press of the search key (repeat count 0); repeats
            // and other keys pass through.
            builder.setOnKeyListener((dialog, keyCode, event) -> {
                return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
            });
            // The empty listener still closes the dialog, because AlertDialog buttons dismiss it
            // after their callback.
            builder.setPositiveButton(android.R.string.ok, (dialog, id) -> {
            });

            dialog = builder.create();
            dialog.show();
        }
    }

    private void applyZone(ZoneId zone) {
        // The app-wide current zone is updated first; the activity is told only when it is a
        // PlayFiAppCompatActivity.
        AppSession.getInstance().setCurrentZone(zone);

        FragmentActivity activity = getActivity();
        if (activity instanceof PlayFiAppCompatActivity) {
            ((PlayFiAppCompatActivity) activity).setCurrentlyViewedZone(zone);
        }
    }

    private void launchLineInEditActivity() {
        //Show the line-in edit activity.
        Intent startLineInEditActivityIntent = new Intent();
        startLineInEditActivityIntent.setAction("com.solrovia.playfi.speaker.source.action.line_in_edit_activity");
        // onItemClicked calls this only after checking that remoteSession is non-null with a
        // redistribution or TV multiroom type.
        startLineInEditActivityIntent.putExtra("com.solrovia.playfi.linein.ui.session_extra", remoteSession);
        LocalBroadcastManager.getInstance(getThemedContext()).sendBroadcast(startLineInEditActivityIntent);
    }

}
