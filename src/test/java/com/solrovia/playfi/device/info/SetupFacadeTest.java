/*
 * Exercises SetupFacade's speaker set-up flow end to end: SetupAccessPoint plays the new speaker's
 * access point and credentials form, and StandInNetwork is where the speaker appears once it has
 * joined. The phone's Wi-Fi is simulated through Robolectric shadows. joinNetwork sets what the
 * phone is connected to, and followEnabledNetwork moves the phone to whichever network the facade
 * enabled last. The facade works off the test thread, so the tests wait with latches and
 * sleep-and-poll loops with fixed limits. Each test gets a fresh network, SDK and access point,
 * while the facade is a shared instance that tearDown resets before stopping the servers.
 */
package com.solrovia.playfi.device.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Pair;

import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.WifiNetworkInfo;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.stubs.setup.SetupAccessPoint;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class SetupFacadeTest {

    /**
     * The scan entry's SSID; scanSpeaker expects the facade to use its trailing "1A2B3C" as the
     * SetupNetwork id.
     */
    private static final String SPEAKER_AP = "PlayFiDevice1A2B3C";
    /**
     * Registered on the network when the access point accepts credentials, and later expected as
     * the found device's group label.
     */
    private static final String SPEAKER_NAME = "Play-Fi Device 1A2B3C";

    private SetupAccessPoint accessPoint;
    private StandInNetwork network;
    private Application app;
    private WifiManager wifi;
    private SetupFacade setup;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        network = new StandInNetwork();
        network.start();
        SdkTestSupport.startSdk();
        // Started after the network and the SDK, because its join callback adds the speaker to
        // that network.
        accessPoint = SetupAccessPoint.start();
        // Once it has the credentials, the new speaker leaves its AP and joins the home network.
        accessPoint.onJoin(form -> {
            try {
                // Wrapped as an unchecked exception because the callback lambda cannot throw
                // IOException.
                network.addSpeaker("0a1a2b3c0001", SPEAKER_NAME, "127.0.0.53").start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        // getInstance returns the same facade in every test, which is why tearDown calls
        // resetSetup.
        setup = SetupFacade.getInstance();
        setup.initialize(app);
    }

    @After
    public void tearDown() {
        // Reset first, while the access point and network it may still talk to are running.
        setup.resetSetup();
        accessPoint.stop();
        SdkTestSupport.stopSdk();
        network.stop();
    }

    /**
     * The speaker lists the routers it sees; the user picks one, the speaker gets its credentials,
     * joins it and is found there once the phone is back on that network.
     */
    @Test
    public void newSpeakerIsSetUpOnAListedNetwork() throws Exception {
        accessPoint.addRouter("HomeNet", "WPA2");
        accessPoint.addRouter("Guest", "NONE");
        // The phone sits on the speaker's AP, so the facade reads the two routers added above from
        // it.
        joinNetwork(SPEAKER_AP, "02:00:00:1a:2b:3c");

        CountDownLatch listed = new CountDownLatch(1);
        AtomicBoolean listOk = new AtomicBoolean();
        // The test reads getRouterNetworks only after this callback reports success; the latch
        // caps the wait at 10 seconds.
        setup.notifyListeners(ok -> {
            listOk.set(ok);
            listed.countDown();
        }, true);
        assertTrue(listed.await(10, TimeUnit.SECONDS));
        assertTrue(listOk.get());

        List<WifiNetworkInfo> routers = setup.getRouterNetworks();
        assertEquals(2, routers.size());
        // Routers come back in the order they were added, so HomeNet is first.
        WifiNetworkInfo home = routers.get(0);
        assertEquals("HomeNet", home.getSsid());
        // The password is set on the info object before it is selected, so it goes out in the
        // form.
        home.setPassword("secret123");
        setup.selectRouterNetwork(home);
        setup.setScanning(true);
        setup.clearDeviceList();
        setup.clearRouterList();

        // Waits up to 200 polls of 50 ms, about 10 seconds, for the speaker to receive
        // credentials.
        Map<String, String> form = awaitPost();
        assertEquals("HomeNet", form.get("ssid"));
        assertEquals("WPA2", form.get("security"));
        assertEquals("secret123", form.get("passkey"));
        // A network from the speaker's own list is not flagged hidden.
        assertFalse(form.containsKey("hidden"));

        joinNetwork("HomeNet", "aa:bb:cc:00:00:01");
        CountDownLatch back = new CountDownLatch(1);
        // The latch is released by the callback given to removeListener, after the phone is back
        // on HomeNet.
        setup.removeListener(ok -> back.countDown());
        assertTrue(back.await(10, TimeUnit.SECONDS));

        SdkTestSupport.findDevice(ZoneId.ZONE_0, SPEAKER_NAME);
        // Picks, from zone 0's devices, the one matching the speaker set up above.
        DeviceGroup found = setup.findSelectedDevice(PlayFiController.getInstance().getZoneDevices(ZoneId.ZONE_0, false));
        assertNotNull(found);
        assertEquals(SPEAKER_NAME, found.getGroupLabel());
    }

    /**
     * A network the speaker cannot see goes out flagged hidden once the phone reached the speaker's
     * AP; the speaker is then found among the set-up devices.
     */
    @Test
    public void newSpeakerIsSetUpOnAHiddenNetwork() throws Exception {
        SetupNetwork speaker = scanSpeaker();
        // Here the phone never joins the AP by hand; followEnabledNetwork makes each switch the
        // facade asks for.
        setup.selectSetupNetwork(speaker, true);

        // The set-up screens pass (security, ssid, password).
        assertTrue(setup.submitCredentials("WPA2", "Attic", "secret123"));
        List<DeviceGroup> done = null;
        // Up to 600 rounds of 100 ms, about 60 seconds; the device list is read only once a form
        // has been posted, and the loop ends when that list is non-empty.
        for (int i = 0; i < 600 && (done == null || done.isEmpty()); i++) {
            followEnabledNetwork();
            Thread.sleep(100);
            if (!accessPoint.getPosts().isEmpty()) {
                done = setup.getSolroviaDevices();
            }
        }

        Map<String, String> form = accessPoint.getPosts().get(0);
        assertEquals("HIDDEN", form.get("hidden"));
        assertEquals("WPA2", form.get("security"));
        assertEquals("Attic", form.get("ssid"));
        assertEquals("secret123", form.get("passkey"));
        assertEquals(SetupState.COMPLETED, setup.getBroadcastingNetworks().get(0).getSetupState());
        assertEquals(1, done.size());
        assertEquals(SPEAKER_NAME, done.get(0).getGroupLabel());
    }

    /** A device whose AP does not answer with the Play-Fi set-up token never gets the credentials. */
    @Test
    public void wrongSetupTokenFailsTheDevice() throws Exception {
        // The AP answers with a page lacking the set-up token, so the facade must reject the
        // device.
        accessPoint.setConnectionText("<html>router login</html>");
        SetupNetwork speaker = scanSpeaker();
        setup.selectSetupNetwork(speaker, true);

        assertTrue(setup.submitCredentials("WPA2", "Attic", "secret123"));
        SetupState state = null;
        // Up to 450 rounds of 100 ms, about 45 seconds, polling the first network's state until it
        // reaches FAILURE.
        for (int i = 0; i < 450 && state != SetupState.FAILURE; i++) {
            followEnabledNetwork();
            Thread.sleep(100);
            state = setup.getBroadcastingNetworks().get(0).getSetupState();
        }

        assertEquals(SetupState.FAILURE, state);
        // No form was ever posted to the rejected device.
        assertTrue(accessPoint.getPosts().isEmpty());
    }

    /** Scans as the phone would (on its home network) and returns the one speaker AP found. */
    private SetupNetwork scanSpeaker() {
        // The phone scans from HomeNet, with the same BSSID as HomeNet's scan entry below.
        joinNetwork("HomeNet", "aa:bb:cc:00:00:01");
        // The speaker's AP is open ("[ESS]" only) while HomeNet is WPA2; only the speaker's AP
        // should count as a set-up network.
        shadowOf(wifi).setScanResults(Arrays.asList(
                scanResult(SPEAKER_AP, "02:00:00:1a:2b:3c", "[ESS]", 2437),
                scanResult("HomeNet", "aa:bb:cc:00:00:01", "[WPA2-PSK-CCMP][ESS]", 2412)));
        // startSetup comes before the broadcast so that the scan results are received, and idling
        // the looper delivers them.
        setup.startSetup();
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        List<SetupNetwork> found = setup.getSetupNetworks();
        assertEquals(1, found.size());
        assertEquals("1A2B3C", found.get(0).getId());
        return found.get(0);
    }

    private Map<String, String> awaitPost() throws InterruptedException {
        for (int i = 0; i < 200 && accessPoint.getPosts().isEmpty(); i++) {
            Thread.sleep(50);
        }
        // If no post arrives within the polls, get(0) throws and the test fails.
        return accessPoint.getPosts().get(0);
    }

    /** Plays the phone's Wi-Fi: joins the network the app enabled last. */
    private void followEnabledNetwork() throws Exception {
        // Null until the app has enabled a network, in which case the phone stays where it is.
        Pair<Integer, Boolean> enabled = shadowOf(wifi).getLastEnabledNetwork();
        if (enabled == null) {
            return;
        }
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            // WifiConfiguration SSIDs carry quotes, which are stripped before comparing.
            String ssid = config.SSID.replace("\"", "");
            // Joins only when the phone is not already on that network; networkId 5, for example,
            // gives BSSID "02:00:00:00:00:05".
            if (config.networkId == enabled.first && !ssid.equals(wifi.getConnectionInfo().getSSID().replace("\"", ""))) {
                joinNetwork(ssid, String.format("02:00:00:00:00:%02x", config.networkId & 0xff));
            }
        }
    }

    /** The phone is on this network, still at 127.0.0.1 (where the stand-ins are). */
    private void joinNetwork(String ssid, String bssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        // The loopback address keeps the app reaching the local servers whatever network it thinks
        // it is on.
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // ConnectivityManager must also report Wi-Fi as connected, not only WifiManager.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static ScanResult scanResult(String ssid, String bssid, String capabilities, int frequency) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.frequency = frequency;
        // Every scan entry gets the same fixed signal level.
        result.level = -50;
        return result;
    }
}
