package com.solrovia.playfi.qqmusic.ui;

import android.content.Context;

import com.solrovia.playfi.qqmusic.search.SearchHistoryStore;
import com.solrovia.playfi.qqmusic.LibraryManager;
import com.solrovia.playfi.qqmusic.QqMusicCallback;
import com.solrovia.playfi.qqmusic.ui.favorites.FavoriteManager;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

import java.util.List;

/**
 * Singleton holding the QQMusic account name, devices and stores.
 */
public class QQMusicManager implements QqMusicCallback {

    private String accountName;
    private DeviceGroup currentDevice;
    private List<DeviceGroup> deviceList;
    SearchHistoryStore libraryStore;
    private FavoriteManager browseStore;

    /**
     * Registers this instance as the library manager's error handler.
     */
    public QQMusicManager() {
        // Every construction replaces the library manager's error handler. getInstance builds its
        // single instance on its first call.
        LibraryManager.getInstance().setErrorHandler(this);
    }

    /**
     * Retrieves the instance of the QQMusicManager
     *
     * @return Instance of the QQMusicManager
     */
    public synchronized static QQMusicManager getInstance() {
        // The holder class loads, and the constructor runs, on the first call.
        return InstanceHolder.INSTANCE;
    }

    /**
     * Gets the Account Name
     *
     * @return Account Name
     */
    public String getAccountName() {
        return this.accountName;
    }

    /**
     * Gets the list of devices
     *
     * @return {@link List} of devices
     */
    public List<DeviceGroup> getDeviceList() {
        return this.deviceList;
    }

    /**
     * Get current selected Device
     *
     * @return {@link DeviceGroup} current selected device
     */
    public DeviceGroup getCurrentDevice() {
        return this.currentDevice;
    }


    /**
     * Get the SearchHistoryStore, creating and opening it on first use
     *
     * @param context - used to create the store
     * @return : SearchHistoryStore - the opened store
     */
    public SearchHistoryStore getLibraryStore(final Context context) {
        if (this.libraryStore == null) {
            // The application context keeps the store from holding a reference to an Activity.
            this.libraryStore = new SearchHistoryStore(context.getApplicationContext());
            this.libraryStore.open();
        }

        return this.libraryStore;
    }

    /**
     * Sets the Account Name
     *
     * @param userName Account Name to be set
     */
    public void setAccountName(final String userName) {
        this.accountName = userName;
    }

    /**
     * get the instance of FavoriteManager, creating it on first use
     *
     * @param context
     * @return
     */
    public FavoriteManager getBrowseStore(final Context context) {
        if (this.browseStore == null) {
            this.browseStore = new FavoriteManager(context.getApplicationContext());
        }
        return this.browseStore;
    }

    /**
     * Start thread to save the given value in the library store, asynchronously.
     *
     * @param token - value to save
     */
    public void notifyTokenAsync(final String token) {
        // getInstance() never returns null here, so only libraryStore gates the save. Nothing is
        // saved until getLibraryStore has opened the store.
        if (QQMusicManager.getInstance() != null && this.libraryStore != null) {
            // Each call starts its own new thread.
            new Thread(new SessionTokenRunnable(this, token)).start();
        }
    }


    /**
     * Set current device and devices.
     *
     * @param currentDevice current selected device
     */
    public void setDevices(final DeviceGroup currentDevice, final List<DeviceGroup> deviceList) {
        this.currentDevice = currentDevice;
        this.deviceList = deviceList;
    }

    /** QQ Music's playback capabilities, as the library manager holds them. */
    public List<PlayerFeatures> getCapabilities() {
        return LibraryManager.getInstance().getListeners();
    }

    @Override
    public synchronized void onComplete() {
        // Closing and clearing the store makes the next getLibraryStore open a fresh one.
        // browseStore is kept, but its pending work is cancelled.
        if (this.libraryStore != null) {
            this.libraryStore.close();
            this.libraryStore = null;
        }

        if (this.browseStore != null) {
            this.browseStore.cancelAll();
        }
    }

    /**
     * Static implementation of Singleton Pattern
     */
    private static class InstanceHolder {
        private static final QQMusicManager INSTANCE = new QQMusicManager();
    }
}
