package com.solrovia.playfi;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.philips.playfi.R;
import com.solrovia.playfi.preset.playback.StartPresetPlaybackNotificationService;
import com.solrovia.playfi.preset.ui.PresetFragment;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * What the tests of the app's own screens share: the app as a returning user left it, a screen's
 * fragment hosted as MainActivity hosts it, and the views a screen shows.
 */
public final class AppScreens {

    private AppScreens() {
    }

    /**
     * The phone on Wi-Fi and past the start-up screens: EULA agreed, intro seen, the partner's TV
     * screen seen today.
     */
    public static void returningUser() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.getSharedPreferences("com.philips.playfi.applicationpreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("userAlreadyAgreedToEULA_0", true).putBoolean("userIntroFinished", true)
                .putInt("com.solrovia.playfi.previous_intro_version_code_key", 5)
                .putLong("com.solrovia.playfi.preference.LAST_TIME_PHILIPS_APP_OPENED", System.currentTimeMillis()).commit();
    }

    /** The user came here from the running app: its launcher took the process's first launch. */
    public static void appRunning() throws Exception {
        java.lang.reflect.Method firstLaunch = AppSession.class.getDeclaredMethod("consumeFirstLaunch");
        firstLaunch.setAccessible(true);
        firstLaunch.invoke(AppSession.getInstance());
    }

    /**
     * The started host activity showing the fragment under the tag: an AppCompatActivity of the
     * screen's theme with a toolbar as action bar.
     */
    public static ActivityController<AppCompatActivity> host(Fragment fragment, String tag, int theme) {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        host.get().setTheme(theme);
        host.setup();
        Toolbar toolbar = new Toolbar(host.get());
        host.get().setContentView(toolbar);
        host.get().setSupportActionBar(toolbar);
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, tag).commitNow();
        return host;
    }

    /** The first view of the type in the tree (depth first), or null. */
    public static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a text view in the tree shows the text. */
    public static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The presets page as the start panel shows it, with the home screen's receiver (ModuleReceiver)
     * starting the preset playback service for the page's requests; the card showing the name is
     * tapped once it shows. Returns the page's host, for the test to close.
     */
    public static ActivityController<AppCompatActivity> tapPreset(String name) throws Exception {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Intent start = new Intent(context, StartPresetPlaybackNotificationService.class).putExtras(intent);
                Robolectric.buildService(StartPresetPlaybackNotificationService.class, start).create().startCommand(0, 1);
            }
        }, new IntentFilter("com.solrovia.playfi.preset.start_preset_playback_service"));
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        host.get().setTheme(R.style.Theme_Brandable_Presets);
        host.setup();
        PresetFragment presets = new PresetFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, presets, "PresetFragment").commitNow();
        SdkTestSupport.waitFor(() -> {
            RecyclerView list = findView(presets.getView(), RecyclerView.class);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), name)) {
                    return list.getChildAt(i);
                }
            }
            return null;
        }, 15000).performClick();
        return host;
    }
}
