/*
 * Process-wide singleton that keeps per-widget preset ids, preset names and status strings in
 * AppWidgetRepository. It also keeps one preset name in the default shared preferences and wraps
 * the SDK start and stop calls for the widget flow. initStore must run before any repository
 * method, because store starts out null.
 */
package com.solrovia.playfi.appwidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.solrovia.playfi.appwidget.data.AppWidget;
import com.solrovia.playfi.appwidget.data.AppWidgetRepository;
import com.solrovia.playfi.device.info.SetupFacade;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.AppSession;

public class WidgetStateManager {

    private AppWidgetRepository store;
    /**
     * Created eagerly when the class loads and never reset, so once initStore has run, store stays
     * set for the rest of the process.
     */
    private static WidgetStateManager instance = new WidgetStateManager();

    private WidgetStateManager() {
    }

    public static WidgetStateManager getInstance() {
        return instance;
    }

    public void stopSession() {
        PlayFiController playFiController = PlayFiController.getInstance();
        // Only stops the device search; the playback service calls this on its end paths.
        playFiController.stopSearchingForDevices2();
    }

    public void initPlayer(Context context) {
        AppSession.getInstance().reinitializeSDK(
                PlayFiController.getInstance(),
                PlayerManager.getInstance(),
                UpdateManager.getInstance(),
                SetupFacade.getInstance(),
                context,
                false
        );
    }

    public long getPresetId(int appWidgetId) {
        return store.getPresetId(appWidgetId);
    }

    public void initStore(Context context) {
        // Each call replaces the repository, so the context passed most recently is the one used.
        store = new AppWidgetRepository(context);
    }

    public void saveEntry(int appWidgetId, long presetId, String presetName) {
        AppWidget appWidget = new AppWidget(appWidgetId, presetId, presetName);
        store.saveAppWidget(appWidget);
    }

    /**
     * Returns the preset name stored for the widget, not the one kept in the preferences.
     */
    public String getWidgetPresetName(int appWidgetId) {
        return store.getPresetName(appWidgetId);
    }

    /**
     * The playback service writes PLAY_STATUS or FAIL_STATUS here.
     */
    public void setStatus(int appWidgetId, String status) {
        store.setPresetStatus(appWidgetId, status);
    }

    public String getStatus(int appWidgetId) {
        return store.getPresetStatus(appWidgetId);
    }

    public String getPresetName(Context context) {
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string when no name has been saved.
        return pref.getString("com.solrovia.playfi.appwidget.preference.preset_name", "");
    }

    public void setPresetName(Context context, String presetName) {
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("com.solrovia.playfi.appwidget.preference.preset_name", presetName);
        // apply writes to disk asynchronously, while a read made right afterwards already sees the
        // new value in memory.
        editor.apply();
    }
}
