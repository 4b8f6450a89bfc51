package com.solrovia.playfi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.PlayerFeatures;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.adapter.GenericListAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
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

    /**
     * A partner-brand (Onkyo) stand-in speaker, the network's only one, with the SDK started and
     * the current zone paired with it.
     */
    public static DeviceGroup partnerSpeaker(StandInNetwork network, String id, String address) throws Exception {
        network.addSpeaker(id, "Partner", address).setBrand("Onkyo");
        network.start();
        SdkTestSupport.startSdk();
        return SdkTestSupport.pair(ZoneId.ZONE_0, "Partner");
    }

    /** Opens the service's activity for the speaker, as the home screen launches it. */
    public static <T extends FragmentActivity> ActivityController<T> openFor(Class<T> type, DeviceGroup device) {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), type);
        launch.putExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device", device);
        return Robolectric.buildActivity(type, launch).setup();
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

    /** The fragment on top of the back stack once it is another than after and has its view. */
    public static Fragment top(FragmentActivity activity, Fragment after) throws Exception {
        return SdkTestSupport.waitFor(() -> {
            Fragment top = backStackTop(activity);
            return top == after || (top != null && top.getView() == null) ? null : top;
        }, 10000);
    }

    /** The fragment on top of the back stack once it is of the type and has its view. */
    public static <T extends Fragment> T onTop(FragmentActivity activity, Class<T> type) throws Exception {
        return SdkTestSupport.waitFor(() -> {
            Fragment top = backStackTop(activity);
            return type.isInstance(top) && top.getView() != null ? type.cast(top) : null;
        }, 10000);
    }

    private static Fragment backStackTop(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        return count == 0 ? null : fm.findFragmentByTag(fm.getBackStackEntryAt(count - 1).getName());
    }

    /** The titles of an ItemListFragment's items (its header rows not counted), once it has any. */
    public static List<String> titles(ItemListFragment list) throws Exception {
        SdkTestSupport.waitFor(() -> list.getItemCount() > 0 ? true : null, 15000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getItemCount(); i++) {
            titles.add(String.valueOf(list.getItem2(i).getTitle()));
        }
        return titles;
    }

    /** Taps the ItemListFragment's item with the title. */
    public static void click(ItemListFragment list, String title) throws Exception {
        int position = titles(list).indexOf(title);
        ListView view = list.getListView();
        view.performItemClick(null, position + view.getHeaderViewsCount(), position);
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
            WebView view = AppScreens.findView(login.getView(), WebView.class);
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
        ListView listView = AppScreens.findView(list.getView(), ListView.class);
        listView.performItemClick(new View(list.getContext()), row, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the context-menu icon of the list row whose title is the text; the menu as the adapter opened it, left open. */
    public static Menu openRowMenu(Fragment list, String title) throws Exception {
        ListView listView = AppScreens.findView(list.getView(), ListView.class);
        listView.getAdapter().getView(rows(list).indexOf(title), null, listView).findViewById(R.id.context_menu).performClick();
        Field opened = GenericListAdapter.class.getDeclaredField("contextMenu");
        opened.setAccessible(true);
        Object adapter = listView.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter() : listView.getAdapter();
        return ((PopupMenu) opened.get(adapter)).getMenu();
    }

    /**
     * Taps a now-playing screen's skip button once its episode plays in the app's current zone;
     * the player's position (ms) once it lands within 5 s after the second it was at plus the step.
     */
    public static long skip(AbstractNowPlayingFragment nowPlaying, AbstractNowPlayingFragment.PlaybackControl button,
                            int stepSeconds) throws Exception {
        PlayerManager player = PlayerManager.getInstance();
        ZoneId zone = AppSession.getInstance().getCurrentZone();
        int at = SdkTestSupport.waitFor(() -> player.getPosition(zone) > 0 ? player.getDuration(zone) : null, 15000);
        // the buttons take one click per half second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        nowPlaying.getControlView(button).performClick();
        long from = (at + stepSeconds) * 1000L;
        return SdkTestSupport.waitFor(() -> {
            long position = player.getPosition(zone);
            return position >= from && position < from + 5000 ? position : null;
        }, 15000);
    }

    /** The titles of the list's rows, headers included, as its adapter holds them. */
    public static List<String> rows(Fragment list) {
        List<String> titles = new ArrayList<>();
        ListView listView = list.getView() == null ? null : AppScreens.findView(list.getView(), ListView.class);
        if (listView != null && listView.getAdapter() != null) {
            for (int i = 0; i < listView.getAdapter().getCount(); i++) {
                Object item = listView.getAdapter().getItem(i);
                titles.add(item instanceof ListItem2 ? String.valueOf(((ListItem2) item).getTitle()) : String.valueOf(item));
            }
        }
        return titles;
    }
}
