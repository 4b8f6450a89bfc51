package com.solrovia.playfi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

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
}
