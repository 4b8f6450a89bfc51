/*
 * Holds Tidal UI helpers for the whole process. It creates the action handlers, the search history
 * store and the selection state lazily on first request, each built from the application context
 * so it does not keep an activity alive. It registers itself as a TidalListener when constructed.
 * onResult closes and drops the store, clears the selection and cancels the work of every helper
 * created so far; getImageCache opens a new store when next called. It also records the current
 * speaker and speaker list, disconnecting Tidal when both are cleared while the old speaker is
 * paired to the current zone.
 */
package com.solrovia.playfi.tidal.ui;

import android.content.Context;
import android.text.format.DateUtils;

import com.solrovia.playfi.searchhistory2.SearchHistoryStore;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.tidal.TidalErrorCode;
import com.solrovia.playfi.sdk.tidal.TidalListener;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.speaker.util.TakeoverHelper;
import com.solrovia.playfi.tidal.ui.actions.AlbumMenuActions;
import com.solrovia.playfi.tidal.ui.actions.ArtistMenuActions;
import com.solrovia.playfi.tidal.ui.actions.FavoriteToggler;
import com.solrovia.playfi.tidal.ui.actions.PlaylistMenuActions;
import com.solrovia.playfi.tidal.ui.actions.TidalActionHandler;

import java.util.List;

public class TidalUiManager implements TidalListener {

    private List<DeviceGroup> speakerList;
    private DeviceGroup currentSpeaker;
    private TidalItemSelection sessionManager;
    private TidalActionHandler listLoader;
    private ArtistMenuActions playlistView;
    /**
     * Package-private so StringPairRunnable can reach the store; it is null until getImageCache
     * opens it and again after onResult.
     */
    SearchHistoryStore imageCache;
    private AlbumMenuActions browser;
    private PlaylistMenuActions trackLoader;
    private FavoriteToggler menuController;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation makes that creation happen once.
     */
    private static class InstanceHolder {
        private static final TidalUiManager INSTANCE = new TidalUiManager();
    }

    public static TidalUiManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public TidalItemSelection getSessionManager() {
        if (sessionManager == null)
            sessionManager = TidalItemSelection.getInstance();
        return sessionManager;
    }

    public List<DeviceGroup> getSpeakers() {
        return speakerList;
    }

    public DeviceGroup getCurrentSpeaker() {
        return currentSpeaker;
    }

    public TidalActionHandler getListLoader(Context context) {
        if (listLoader == null)
            listLoader = new TidalActionHandler(context.getApplicationContext());
        return listLoader;
    }

    private TidalUiManager() {
        // Registering here means the listener is active from the first getInstance call, before
        // any helper exists.
        TidalManager.getInstance().addListener(this);
    }

    /**
     * Sets the current speaker and its speaker list. Clearing both while the
     * previous speaker matches the current zone disconnects Tidal.
     *
     * @param currentSpeaker speaker that the application is active on
     * @param speakerList    list of speakers
     */
    public void setSpeaker(DeviceGroup currentSpeaker, List<DeviceGroup> speakerList) {
        // Disconnect happens only on a full clear, with both arguments null, of a speaker that was
        // set and is paired to the controller's current zone. Clearing an unpaired speaker just
        // nulls the fields.
        if (currentSpeaker == null && speakerList == null && this.currentSpeaker != null && TakeoverHelper.isZonePairedTo(PlayFiController.getInstance().getCurrentZone(), this.currentSpeaker))
            TidalManager.getInstance().disconnect(true);
        this.currentSpeaker = currentSpeaker;
        this.speakerList = speakerList;
    }

    public ArtistMenuActions getPlaylistView(Context context) {
        if (playlistView == null)
            playlistView = new ArtistMenuActions(context.getApplicationContext());
        return playlistView;
    }

    public SearchHistoryStore getImageCache(Context context) {
        if (imageCache == null) {
            imageCache = new SearchHistoryStore(context.getApplicationContext());
            // The store is opened once on creation, and onResult closes it.
            imageCache.open();
        }
        return imageCache;
    }

    public PlaylistMenuActions getTrackLoader(Context context) {
        if (trackLoader == null)
            trackLoader = new PlaylistMenuActions(context.getApplicationContext());
        return trackLoader;
    }

    public AlbumMenuActions getBrowser(Context context) {
        if (browser == null)
            browser = new AlbumMenuActions(context.getApplicationContext());
        return browser;
    }

    public static boolean handleConnectionError(TidalErrorCode code) {
        // Only host resolution failures and network timeouts stop the player service and report
        // true; the caller handles every other code.
        if (code == TidalErrorCode.COULDNT_RESOLVE_HOST || code == TidalErrorCode.NETWORK_TIMEOUT) {
            PlayFiController.getInstance().stopPlayerService();
            return true;
        }
        return false;
    }

    public static String formatDuration(long seconds) {
        // Hours are shown only when nonzero: 3725 seconds gives "1:02:05" and 125 gives "02:05".
        return DateUtils.formatElapsedTime(new StringBuilder("hh:mm:ss"), seconds);
    }

    public void notifyAsync(String key, String value) {
        // Nothing is queued before the store has been opened by getImageCache. Each call starts
        // its own thread, so the order of writes between calls is not fixed.
        if (getInstance() != null && imageCache != null) {
            new Thread(new StringPairRunnable(this, key, value)).start();
        }
    }

    public FavoriteToggler getMenuController(Context context) {
        if (menuController == null)
            menuController = new FavoriteToggler(context.getApplicationContext());
        return menuController;
    }

    @Override
    public void onResult() {
        // The store is nulled after closing so a later getImageCache opens a fresh one and
        // notifyAsync stops writing to it.
        if (imageCache != null) {
            imageCache.close();
            imageCache = null;
        }
        if (sessionManager != null) {
            sessionManager.clear();
        }
        // Each helper is cancelled only if it was ever created; the instances are kept and reused
        // afterwards.
        if (listLoader != null)
            listLoader.cancelAll();
        if (browser != null)
            browser.cancelAll();
        if (playlistView != null)
            playlistView.cancelAll();
        if (trackLoader != null)
            trackLoader.cancelAll();
        if (menuController != null)
            menuController.cancelAll();
    }
}
