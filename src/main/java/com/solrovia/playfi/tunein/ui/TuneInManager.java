/*
 * A process-wide singleton that fronts the SDK's TuneIn manager. It registers for the SDK's
 * updates, lazily holds a favorites controller and a selection tracker, and converts Child items
 * to and from JSON with Gson. startFetch switches its state to BUSY and onComplete switches it
 * back to FREE, so only one now-playing load runs at a time.
 */
package com.solrovia.playfi.tunein.ui;

import android.annotation.SuppressLint;
import android.content.Context;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.tunein.Child;
import com.solrovia.playfi.sdk.tunein.TuneInListener;
import com.solrovia.playfi.tunein.support.callbacks.NowPlayingCallback;
import com.solrovia.playfi.tunein.support.favorites.TuneInFavoriteMenuController;
import com.solrovia.playfi.tunein.support.tasks.TuneInNowPlayingTask;

public class TuneInManager implements TuneInListener, NowPlayingCallback {

    @Override
    public void onComplete () {
        this.setState(TuneInManager.AccessState.FREE);
    }

    /**
     * The controller is built from the application context, so it does not keep the calling
     * activity alive.
     */
    public TuneInFavoriteMenuController getCache (Context context) {
        if (cache == null) {
            cache = new TuneInFavoriteMenuController(context.getApplicationContext());
        }
        return cache;
    }

    @Override
    public void reset () {
        // Both objects are cancelled or cleared but kept, so later getters reuse them instead of
        // building new ones.
        if (cache != null) {
            cache.cancelAll();
        }
        if (helper != null) {
            helper.clear();
        }
    }

    public TuneInSelectionTracker getHelper () {
        if (helper == null) helper = TuneInSelectionTracker.getInstance();;
        return helper;
    }

    public String toJson(Child child) {
        return new com.google.gson.Gson().toJson(child);
    }

    public Child parseChild(String json) {
        return new com.google.gson.Gson().fromJson(json, Child.class);
    }

    // Singleton

    public static TuneInManager getInstance () {
        return InstanceHolder.instance;
    }

    @SuppressLint("MissingPermission")
    public static String getDeviceId () {
        // The serial is cached in a static field after the first non-null result; a null result is
        // fetched again on the next call.
        if (deviceId == null) deviceId = PlayFiController.getInstance().getDeviceSerial();
        return deviceId;
    }

    private static String deviceId;

    private TuneInManager () {
        com.solrovia.playfi.sdk.tunein.TuneInManager.getInstance().setUpdateListener(this);
    }

    // Starts loading the child only when no other load is in progress.
    public boolean startFetch (Child child, final String StationId, androidx.localbroadcastmanager.content.LocalBroadcastManager manager) {
        // A null child, or a load already in flight, returns false and starts nothing. The state
        // stays BUSY until onComplete runs, so a load that never completes blocks every later
        // fetch.
        final boolean isFree = this.state.equals(TuneInManager.AccessState.FREE);
        final boolean isChild = child != null;
        final boolean test = isFree && isChild;

        if (test) {
            this.setState(TuneInManager.AccessState.BUSY);

            final TuneInNowPlayingTask async = new TuneInNowPlayingTask(child, StationId, this, manager);
            async.execute();
        }
        return test;
    }

    /**
     * Creation waits until the first getInstance call, and class initialization makes it happen
     * only once.
     */
    private static class InstanceHolder {
        private static final TuneInManager instance = new TuneInManager();
    }

    private final String tag = "TuneInSingleton";

    private TuneInSelectionTracker helper;

    private TuneInManager.AccessState state = AccessState.FREE;

    private void setState (TuneInManager.AccessState state) {
        this.state = state;
    }

    private TuneInFavoriteMenuController cache;

    private enum AccessState {
        BUSY, FREE
    }
}
