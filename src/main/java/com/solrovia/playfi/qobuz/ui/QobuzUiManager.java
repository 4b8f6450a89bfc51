package com.solrovia.playfi.qobuz.ui;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.qobuz.favorites.FavoriteQueueController;
import com.solrovia.playfi.qobuz.favorites.FavoriteToggler;
import com.solrovia.playfi.qobuz.favorites.QobuzFavoritesController;
import com.solrovia.playfi.qobuz.favorites.QobuzPlaylistController;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.qobuz.QobuzCallback;
import com.solrovia.playfi.sdk.qobuz.QobuzError;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.models.StreamingQualityEnum;

import java.util.List;

/**
 * This class has centralized logic used in multiple places in the qobuz package.
 */
public class QobuzUiManager implements QobuzCallback {

    /**
     * Get the instance of QobuzUiManager singleton class.
     *
     * @return The QobuzUiManager singleton object.
     */
    public static QobuzUiManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Every construction passes itself to setCallback, so an instance built outside getInstance
     * registers too and gets the onDone calls that clear the caches.
     */
    public QobuzUiManager() {
        QobuzService.getInstance().setCallback(this);
    }

    /**
     * The holder idiom creates the singleton only on the first getInstance call, and JVM class
     * initialisation makes that creation happen exactly once across threads.
     */
    private static class InstanceHolder {
        private static final QobuzUiManager instance = new QobuzUiManager();
    }

    private static String countryCode;

    /**
     * Filled from the device serial on first use and kept in a static for the whole process. A
     * null serial is not cached, so it is asked for again on the next call.
     */
    public static String getCountryCode() {
        if (countryCode == null) {
            countryCode = PlayFiController.getInstance().getDeviceSerial();
        }
        return countryCode;
    }

    private QobuzArtistIdStore tracksManager;

    public QobuzArtistIdStore getTracksManager() {
        if (tracksManager == null) {
            tracksManager = QobuzArtistIdStore.getInstance();
        }
        return tracksManager;
    }

    private List<DeviceGroup> queueItems;
    private DeviceGroup currentItem;

    public List<DeviceGroup> getQueueItems() {
        return queueItems;
    }

    public DeviceGroup getCurrentItem() {
        return currentItem;
    }

    /**
     * Singleton instance for album favorite caching.
     */
    private QobuzPlaylistController albumCache;

    /**
     * Get the instance of the album favorite caching. If null, creates it.
     *
     * @param context any context; its application context is used
     * @return A QobuzPlaylistController instance for album favorite caching.
     */
    public QobuzPlaylistController getAlbumCache(Context context) {
        if (albumCache == null) {
            albumCache = new QobuzPlaylistController(context.getApplicationContext());
        }
        return albumCache;
    }


    /**
     * Singleton instance for playlist favorite caching.
     */
    private QobuzFavoritesController playlistCache;

    /**
     * Get the instance of the playlist favorite caching. If null, creates it.
     *
     * @param context any context; its application context is used
     * @return A QobuzFavoritesController instance for playlist favorite caching.
     */
    public QobuzFavoritesController getPlaylistCache(Context context) {
        if (playlistCache == null) {
            playlistCache = new QobuzFavoritesController(context.getApplicationContext());
        }
        return playlistCache;
    }

    /**
     * Singleton instance for collection caching.
     */
    private FavoriteQueueController collectionCache;

    /**
     * Get the instance of the collection caching. If null, creates it.
     *
     * @param context any context; its application context is used
     * @return A FavoriteQueueController instance for collection caching.
     */
    public FavoriteQueueController getCollectionCache(Context context) {
        if (collectionCache == null) {
            collectionCache = new FavoriteQueueController(context.getApplicationContext());
        }
        return collectionCache;
    }

    /**
     * Singleton instance for artist caching.
     */
    private FavoriteToggler artistCache;

    /**
     * Get the instance of the artist caching. If null, creates it.
     *
     * @param context any context; its application context is used
     * @return A FavoriteToggler instance for artist caching.
     */
    public FavoriteToggler getArtistCache(Context context) {
        if (artistCache == null) {
            artistCache = new FavoriteToggler(context.getApplicationContext());
        }
        return artistCache;
    }

    /**
     * Returns "" when resources is null or the quality matches no case; sqe must not be null,
     * since switching on a null enum throws. With showNoBitRate both hi-res levels give the same
     * label.
     */
    public static String getQualityLabel(Resources resources, StreamingQualityEnum sqe, boolean showNoBitRate) {
        if (resources != null) {
            switch (sqe) {
                case MP3:
                    return showNoBitRate ? resources.getString(R.string.MP3_Format) : resources.getString(R.string.Mp3_320_kbps);
                case CD:
                    return showNoBitRate ? resources.getString(R.string.CD_Format) : resources.getString(R.string.CD_16_bits_44kHz);
                case HIGH_RES_96:
                    return showNoBitRate ? resources.getString(R.string.Hi_Res_Format) : resources.getString(R.string.Hi_Res_Upto_96kHz);
                case HIGH_RES_192:
                    return showNoBitRate ? resources.getString(R.string.Hi_Res_Format) : resources.getString(R.string.Hi_Res_Upto_192kHz);
            }
        }
        return "";
    }

    /**
     * Timeouts never toast, and neither a null context nor a null error shows anything.
     */
    public static void showQobuzError(Context context, QobuzError error) {
        if (context != null && error != null && !isTimedOut(error)) {
            String errorDescription = context.getResources().getString(R.string.Qobuz_Generic_Error_String);
            Toast.makeText(context, errorDescription, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * @param error a qobuz error enum to check if operation has timed out
     * @return true if timed out, false otherwise
     */
    private static boolean isTimedOut(QobuzError error) {
        return error == QobuzError.LIBCURLE_OPERATION_TIMEDOUT;
    }

    /**
     * Both references are stored as given, not copied, so later changes to the caller's list show
     * up in getQueueItems.
     */
    public void setQueue(DeviceGroup selectedItem, List<DeviceGroup> visibleItems) {
        this.currentItem = selectedItem;
        this.queueItems = visibleItems;
    }

    /**
     * Only caches already created are cancelled; they are kept rather than nulled, so the getters
     * return the same objects afterwards.
     */
    @Override
    public void onDone() {
        if (collectionCache != null) {
            collectionCache.cancelAll();
        }
        if (playlistCache != null) {
            playlistCache.cancelAll();
        }
        if (albumCache != null) {
            albumCache.cancelAll();
        }
        if (artistCache != null) {
            artistCache.cancelAll();
        }
        if (tracksManager != null) {
            // The track store is created by getTracksManager, so this is skipped until that getter
            // has been called.
            tracksManager.clearIds();
        }
    }
}
