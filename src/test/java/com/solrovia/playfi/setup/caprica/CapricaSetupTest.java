package com.solrovia.playfi.setup.caprica;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.device.info.SetupFacade;
import com.solrovia.playfi.setup.ui.SSIDLoadingActivity;
import com.solrovia.playfi.setup.ui.SetupInstructionsActivity;
import com.solrovia.playfi.stubs.setup.SetupAccessPoint;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.widget.BaseListFragment4;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Set-up of a new speaker (Settings › Set up device): the instructions, once the phone is on the
 * speaker's access point, lead through SSIDLoadingActivity to CapricaSetupActivity; the user picks
 * a listed network or names a hidden one, a too short password is refused, and the credentials
 * reach the speaker's set-up page (the stand-in access point), after which the speaker is found.
 */
@RunWith(RobolectricTestRunner.class)
public class CapricaSetupTest {

    /**
     * All four are built fresh in setUp for each test, and the helpers read activity and
     * accessPoint directly, so the helpers work only after setUp has reached the set-up activity.
     */
    private Application app;
    private SetupAccessPoint accessPoint;
    private StandInNetwork network;
    private CapricaSetupActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        network = new StandInNetwork();
        network.start();
        SdkTestSupport.startSdk();
        accessPoint = SetupAccessPoint.start();
        // This is the only router the access point lists, so pickNetwork("HomeNet") finds it, and
        // the tests assert that the posted form's security field matches it.
        accessPoint.addRouter("HomeNet", "WPA2");
        accessPoint.onJoin(form -> {
            try {
                network.addSpeaker("0a1a2b3c0001", "Play-Fi Device 1A2B3C", "127.0.3.10").start();
            } catch (IOException e) {
                // The callback cannot throw a checked exception, so a failure to start the speaker
                // is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        });
        SetupFacade.getInstance().initialize(app);
        // The permission and the enabled location are set before any set-up screen is built, so
        // they hold from each screen's first check.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // join replaces the shadowed connection, so this first join has to come before the
        // instructions screen, and the later joins in the tests switch networks mid-flow.
        join("PlayFiDevice1A2B3C");

        SetupInstructionsActivity instructions = Robolectric.buildActivity(SetupInstructionsActivity.class).setup().get();
        // Each screen starts its successor itself; next() takes that intent and the following
        // activity is built from it, with 3 s and then 6 s of looper time for each screen to
        // decide and start the next.
        run(3000);
        SSIDLoadingActivity loading = Robolectric.buildActivity(SSIDLoadingActivity.class, next(instructions)).setup().get();
        run(6000);
        activity = Robolectric.buildActivity(CapricaSetupActivity.class, next(loading)).setup().get();
        run(500);
    }

    @After
    public void tearDown() {
        SetupFacade.getInstance().resetSetup();
        accessPoint.stop();
        SdkTestSupport.stopSdk();
        network.stop();
    }

    @Test
    public void newSpeakerIsSetUpOnAListedNetworkAndATooShortPasswordIsRefused() throws Exception {
        pickNetwork("HomeNet");
        enterPassword("short");
        // The five-character password is refused with a dialog, and the flow does not advance, so
        // no confirm fragment is resumed.
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        assertEquals(app.getString(R.string.Setup_Min_Password_Length_Message), ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        assertNull(shown("ConfirmSettingsFragment"));
        // The dialog is closed before the retry so that the password fragment takes the next
        // entry.
        refused.dismiss();

        enterPassword("secret123");
        click(shown("ConfirmSettingsFragment").getView().findViewById(R.id.setup_button));
        // awaitPost returns the first recorded form; a listed network posts no hidden field,
        // unlike the hidden-network test below.
        Map<String, String> form = awaitPost();
        assertEquals("HomeNet", form.get("ssid"));
        assertEquals("WPA2", form.get("security"));
        assertEquals("secret123", form.get("passkey"));
        assertNull(form.get("hidden"));

        // The phone rejoins the home network after the post, and the loop polls for up to 30
        // looper seconds for the speaker that onJoin started to be found; shown stays null until
        // the rename fragment is resumed.
        join("HomeNet");
        for (int i = 0; i < 30 && shown("SetupRenameFragment") == null; i++) {
            run(1000);
        }
        assertNotNull("the new speaker is found and offered for naming", shown("SetupRenameFragment"));
    }

    @Test
    public void newSpeakerIsSetUpOnAHiddenNetwork() throws Exception {
        // The Other_Network row leads through separate name, security and password fragments
        // instead of the single password page that a listed network uses.
        pickNetwork(app.getString(R.string.Other_Network));
        // In this fragment's layout the network-name field carries the password_edittext id.
        EditText name = shown("OtherNetworkNameFragment").getView().findViewById(R.id.password_edittext);
        name.setText("Attic");
        click(shown("OtherNetworkNameFragment").getView().findViewById(R.id.next_button));
        // clickRow selects the WPA2 security row, and button1 confirms the choice.
        clickRow("OtherNetworkSecurityFragment", "WPA2");
        click(shown("OtherNetworkSecurityFragment").getView().findViewById(R.id.button1));
        enterPassword("secret123");
        click(shown("OtherNetworkConfirmFragment").getView().findViewById(R.id.button1));

        Map<String, String> form = awaitPost();
        // A hidden network posts HIDDEN together with the typed name, and the flow moves on to the
        // connecting screen.
        assertEquals("HIDDEN", form.get("hidden"));
        assertEquals("Attic", form.get("ssid"));
        assertEquals("WPA2", form.get("security"));
        assertEquals("secret123", form.get("passkey"));
        assertNotNull(shown("ConnectingFragment"));
    }

    @Test
    public void aSpeakerThatNeverJoinsLeadsToUnableToConnectThenNoDeviceFound() throws Exception {
        // The speaker takes the credentials but never shows up on the network.
        accessPoint.onJoin(null);
        pickNetwork("HomeNet");
        enterPassword("secret123");
        click(shown("ConfirmSettingsFragment").getView().findViewById(R.id.setup_button));
        assertEquals("HomeNet", awaitPost().get("ssid"));

        // The phone is back on HomeNet, then moves to another network while the set-up waits for
        // the speaker, which gives up after 45 seconds.
        join("HomeNet");
        // The phone stays four looper seconds on HomeNet, so the switch to Guest lands while the
        // set-up is already waiting.
        run(4000);
        join("Guest");
        // The wait is bounded at 150 looper seconds, well beyond the set-up's own timeout.
        for (int i = 0; i < 150 && shown("UnableToConnectFragment") == null; i++) {
            run(1000);
        }
        Fragment unable = shown("UnableToConnectFragment");
        assertNotNull("unable to connect is shown", unable);
        String said = ((TextView) unable.getView().findViewById(R.id.info_textview)).getText().toString();
        // The phone's network, as Wi-Fi names it (in quotes).
        assertEquals(Html.fromHtml(app.getString(R.string.Unable_to_Connect_Verbose, "\"Guest\"")).toString(), said);

        // "Try something else": no device was found on HomeNet.
        click(unable.getView().findViewById(R.id.try_something_else_button));
        // This text names the network the speaker was told to join, HomeNet, without quotes,
        // rather than the phone's current network.
        said = ((TextView) shown("DevicesNotFoundFragment").getView().findViewById(R.id.info_textview)).getText().toString();
        assertEquals(Html.fromHtml(app.getString(R.string.Devices_Not_Found_Verbose, "HomeNet")).toString(), said);
    }

    /**
     * Returns a fragment only while it is resumed, so one still held in the manager behind a newer
     * screen counts as not shown; callers that chain getView() on the result throw
     * NullPointerException if the screen has not arrived.
     */
    private Fragment shown(String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isResumed() ? fragment : null;
    }

    private void pickNetwork(String name) throws InterruptedException {
        // The networks are in a RecyclerView, so the TextView holding the name is found first, and
        // row climbs from it to the recycler's direct child, which is what takes the click.
        ViewGroup networks = shown("SelectNetworkFragment").getView().findViewById(R.id.recyclerView);
        click(row(networks, find(networks, name)));
    }

    private void clickRow(String fragment, String title) throws InterruptedException {
        ListView list = ((BaseListFragment4) shown(fragment)).getListView();
        // The loop starts after the header views so that the index passed to performItemClick is a
        // ListView position; rows are freshly inflated from the adapter, and an AssertionError is
        // thrown when no row matches.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, title) != null) {
                list.performItemClick(row, i, 0);
                run(500);
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private void enterPassword(String password) throws InterruptedException {
        // A listed network and a hidden one use different password pages, and whichever is resumed
        // is used; if neither is, fragment is null and the next line throws.
        Fragment fragment = shown("SelectedNetworkPasswordFragment") != null ? shown("SelectedNetworkPasswordFragment") : shown("OtherNetworkPasswordFragment");
        EditText field = fragment.getView().findViewById(R.id.password_edittext);
        field.setText(password);
        // Only a key-down Enter is sent, and it is what submits the entry; there is no button
        // press.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        run(500);
    }

    private void click(View view) throws InterruptedException {
        view.performClick();
        run(500);
    }

    private Map<String, String> awaitPost() throws InterruptedException {
        // Polls in steps of 100 ms of looper time, each with a 50 ms real sleep, for up to 150
        // steps; if nothing was posted, get(0) fails instead of returning an empty form.
        for (int i = 0; i < 150 && accessPoint.getPosts().isEmpty(); i++) {
            run(100);
        }
        return accessPoint.getPosts().get(0);
    }

    /** Runs the main looper for ms of its time while the set-up threads run in real time. */
    private static void run(long ms) throws InterruptedException {
        // Works in 100 ms slices, so ms is rounded up to a multiple of 100: run(250) idles 300 ms
        // of looper time and sleeps 150 ms of real time.
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static Intent next(android.app.Activity activity) {
        // Takes the intent the activity last asked to start off the shadow's queue, or null if it
        // started none.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static View row(ViewGroup list, View view) {
        // The view must lie inside list; otherwise the climb runs past the root and fails.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View find(View view, String text) {
        // A depth-first search that matches the whole text, ignoring case, so "homenet" matches
        // HomeNet but "Home" does not; the first match in child order wins.
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The phone is on this network, still at 127.0.0.1 (where the stand-ins are). */
    private void join(String ssid) {
        // Both the Wi-Fi connection info and the connectivity manager's Wi-Fi entry are replaced,
        // so code that reads either one sees the new SSID as connected.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }
}
