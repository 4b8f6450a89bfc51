package com.solrovia.playfi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.PlayerFeatures;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.ListItem2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * What the music services' screen tests do as a user: a stand-in speaker paired to the current
 * zone, the screen a tag names once it is resumed, the sign-in form filled in, an OAuth page
 * consented to, a list row tapped.
 */
public final class ServiceScreens {

    private ServiceScreens() {
    }

    /**
     * The device's part, before the service's screen starts: a fresh app's encrypted preferences
     * (no account remembered by an earlier test), the app's task service handing back its binder
     * when bound, and the Wi-Fi on loopback.
     */
    public static void device() throws Exception {
        java.lang.reflect.Field instance = SecureSharedPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), AsyncTaskExecutorService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.buildService(AsyncTaskExecutorService.class, bind).create().get().onBind(bind));
        SdkTestSupport.loopbackWifi();
    }

    /**
     * A stand-in speaker on the address, found and paired to the app's current zone, as the user
     * picks it on the home screen; the player then set up for it.
     */
    public static LoopbackSpeaker pairedSpeaker(String address) throws Exception {
        LoopbackSpeaker speaker = LoopbackSpeaker.start(address);
        speaker.pair(ZoneId.ZONE_0);
        PlayerManager.getInstance().initialize(RuntimeEnvironment.getApplication(), new ArrayList<PlayerFeatures>());
        return speaker;
    }

    /** The fragment under the tag once it is resumed (the looper is driven while waiting). */
    public static Fragment shown(FragmentActivity activity, String tag) throws Exception {
        try {
            return SdkTestSupport.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idle();
                Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
                return fragment != null && fragment.isResumed() ? fragment : null;
            }, 20000);
        } catch (AssertionError e) {
            List<String> shown = new ArrayList<>();
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                shown.add(fragment.getTag() + "=" + fragment.getClass().getSimpleName());
            }
            throw new AssertionError("no " + tag + " among " + shown);
        }
    }

    /** The page the app opened in the browser (a link or button to the service's site). */
    public static Intent openedPage() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return page != null && Intent.ACTION_VIEW.equals(page.getAction()) ? page : null;
    }

    /** Fills in the sign-in form (widget.AbsLoginFragment's layout) and taps Sign In. */
    public static void signIn(Fragment login, String username, String password) {
        View view = login.getView();
        ((EditText) view.findViewById(R.id.username_edittext)).setText(username);
        ((EditText) view.findViewById(R.id.password_edittext)).setText(password);
        view.findViewById(R.id.button1).performClick();
    }

    /**
     * Consents on the OAuth page the fragment's WebView opened (its stand-in answers a signed-in
     * user's consent with a redirect) and hands the redirect to the WebView's client.
     */
    public static void consentInWebView(Fragment login) throws Exception {
        WebView webView = SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            WebView view = findView(login.getView(), WebView.class);
            return view != null && shadowOf(view).getLastLoadedUrl() != null ? view : null;
        }, 15000);
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        page.getResponseCode();
        String redirect = page.getHeaderField("Location");
        page.disconnect();
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the list row whose title is the text (waiting for the list to load). */
    public static void tapRow(Fragment list, String title) throws Exception {
        List<String> titles = new ArrayList<>();
        int row;
        try {
            row = SdkTestSupport.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idle();
                titles.clear();
                titles.addAll(rows(list));
                return titles.contains(title) ? titles.indexOf(title) : null;
            }, 15000);
        } catch (AssertionError e) {
            throw new AssertionError("no row " + title + " in " + titles);
        }
        ListView listView = findView(list.getView(), ListView.class);
        listView.performItemClick(new View(list.getContext()), row, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The titles of the list's rows, headers included, as its adapter holds them. */
    public static List<String> rows(Fragment list) {
        List<String> titles = new ArrayList<>();
        ListView listView = list.getView() == null ? null : findView(list.getView(), ListView.class);
        if (listView != null && listView.getAdapter() != null) {
            for (int i = 0; i < listView.getAdapter().getCount(); i++) {
                Object item = listView.getAdapter().getItem(i);
                titles.add(item instanceof ListItem2 ? String.valueOf(((ListItem2) item).getTitle()) : String.valueOf(item));
            }
        }
        return titles;
    }

    private static <T extends View> T findView(View view, Class<T> type) {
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
}
