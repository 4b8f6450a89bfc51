/*
 * Robolectric tests that drive the About and Troubleshooting list fragments against a
 * LoopbackSpeaker on a loopback address, with Wi-Fi reported as connected. setUp starts the
 * speaker, marks Wi-Fi connected and calls SdkTestSupport.findDevice for ZONE_0 before any screen
 * exists. Each test then hosts its fragment through show, which stores the ActivityController in
 * host. tearDown pauses, stops and destroys that host, so every test has to call show. The helpers
 * texts and row read what the list displays by walking its views rather than its adapter.
 */
package com.solrovia.playfi.settings.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.widget.BaseListFragment4;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings › About shows the app's version and the speakers of the home network; Settings ›
 * Troubleshooting › Reboot All has the paired speaker restart its devices and then closes the app.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * The Robolectric application; strings, system services and the LocalBroadcastManager in these
     * tests all resolve through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private LoopbackSpeaker speaker;
    private ActivityController<AppCompatActivity> host;

    @Before
    public void setUp() throws Exception {
        // Started first so the speaker already exists when the device lookup below and the later
        // fragments run.
        speaker = LoopbackSpeaker.start("127.0.3.20");
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports Wi-Fi as connected for every test; the no-Wi-Fi test overwrites this with
        // DISCONNECTED after setUp has run.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Runs only after Wi-Fi is marked connected; the About row and the zone paired in the
        // reboot test both use ZONE_0.
        SdkTestSupport.findDevice(ZoneId.ZONE_0, LoopbackSpeaker.NAME);
    }

    @After
    public void tearDown() {
        // The activity is torn down before the speaker and the SDK stop, while both still exist.
        host.pause().stop().destroy();
        speaker.stop();
        SdkTestSupport.stopSdk();
    }

    /** Hosted as MainActivity hosts it: the settings theme and a toolbar as action bar. */
    private ListView show(Fragment fragment) {
        // The theme matches the one the class comment names for MainActivity, so views styled by
        // Theme_Brandable_Settings inflate as in the app.
        host = AppScreens.host(fragment, null, R.style.Theme_Brandable_Settings);
        // Runs work posted during creation, so the list has its rows before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The cast requires the fragment to extend BaseListFragment4; any other fragment throws
        // ClassCastException here.
        return ((BaseListFragment4) fragment).getListView();
    }

    @Test
    public void aboutShowsTheVersionAndTheSpeakers() throws Exception {
        // Collects the text of every TextView in the list, in tree order, across all rows
        // currently laid out.
        List<String> texts = texts(show(new AboutFragment()), new ArrayList<>());

        // the manifest's version name, and the copyright line ends in one full stop
        assertTrue(texts.toString(), texts.contains(context.getString(R.string.Version) + ": 1.0"));
        // The leading space keeps a longer word ending in the same letters from matching.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.endsWith(" All rights reserved.")));
        // The speaker's row: its address and the end of its id.
        assertTrue(texts.toString(), texts.contains(context.getString(R.string.IP_Address) + ": "
                + speaker.speaker().getAddress() + ", " + context.getString(R.string.ID) + ": D3E409"));
    }

    @Test
    public void rebootAllRestartsThePairedSpeakersDevicesAndClosesTheApp() throws Exception {
        // Pairing comes before the screen is shown, so Reboot All finds a paired speaker.
        speaker.pair(ZoneId.ZONE_0);
        List<Intent> sent = new ArrayList<>();
        // Registered before the click so no exit broadcast can be missed; it records every intent
        // with that action.
        LocalBroadcastManager.getInstance(context).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter("com.solrovia.playfi.settings.exit_application"));
        ListView list = show(new TroubleshootingFragment());

        // Fails with an AssertionError if no laid-out row carries the Reboot All title.
        View rebootAll = row(list, context.getString(R.string.Reboot_All));
        // Goes through the list's item-click listener, as a tap would; the row id passed is 0.
        list.performItemClick(rebootAll, list.getPositionForView(rebootAll), 0);

        // The supplier returns null to keep waiting and true once the speaker has received the
        // expected command, giving up to 15000 ms.
        SdkTestSupport.waitFor(() -> speaker.speaker().getReceived().contains("37 A0B1C2D3E409") ? true : null, 15000);
        SdkTestSupport.waitFor(() -> {
            // LocalBroadcastManager delivers through the main looper, so without idling on each
            // poll sent would stay empty.
            shadowOf(Looper.getMainLooper()).idle();
            return sent.isEmpty() ? null : true;
        }, 10000);
    }

    @Test
    public void rebootAllWithoutWifiSaysNoDevicesWereDetected() throws Exception {
        // Replaces setUp's connected state before the fragment is shown, so the screen sees no
        // Wi-Fi from the start.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        ListView list = show(new TroubleshootingFragment());

        View rebootAll = row(list, context.getString(R.string.Reboot_All));
        list.performItemClick(rebootAll, list.getPositionForView(rebootAll), 0);

        // The value waitFor returns is compared, so the assertion sees the first non-null toast
        // text seen within 10000 ms.
        assertEquals(context.getString(R.string.No_Devices_Detected),
                SdkTestSupport.waitFor(ShadowToast::getTextOfLatestToast, 10000));
    }

    /**
     * Searches only the list's current children, so a row scrolled out of view is not found; the
     * first row holding a TextView whose text equals title exactly wins.
     */
    private static View row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i), new ArrayList<>()).contains(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Pre-order walk that appends into out and returns it, so each caller passes a fresh list to
     * avoid mixing results.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
