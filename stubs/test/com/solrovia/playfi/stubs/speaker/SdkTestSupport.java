package com.solrovia.playfi.stubs.speaker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.PlayerManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

/**
 * Starts and stops the app's speaker SDK (PlayFiController) for Robolectric tests that talk to
 * the stand-in speakers of {@link StandInNetwork} on loopback.
 *
 * <p>The SDK is a process-wide singleton, so a test that starts it should stop it again (with
 * {@link #stopSdk()} in its {@code @After}), together with its stand-in network: the next test
 * then starts from unpaired zones and an empty device list.
 */
public final class SdkTestSupport {

    private static boolean started;

    private SdkTestSupport() {
    }

    /**
     * Points Robolectric's Wi-Fi at loopback: Wi-Fi on, the phone is 127.0.0.1 on 127.0.0.0/8
     * (so the SDK's discovery broadcasts go to 127.255.255.255, where the stand-ins listen).
     * Each test has a new application, so this runs again in every test.
     */
    public static void loopbackWifi() {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.ipAddress = 0x0100007f;
        dhcpInfo.netmask = 0x000000ff;
        shadowOf(wifiManager).setDhcpInfo(dhcpInfo);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        try {
            shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
    }

    /**
     * Sets up loopback Wi-Fi and, unless it is running already, starts the SDK the way
     * AppSession.reinitializeSDK does: initialize with the player's controller listener, enable remote sessions, surround, stereo
     * pairs and subwoofers, start discovery. Start the stand-in network first.
     */
    public static synchronized PlayFiController startSdk() {
        loopbackWifi();
        PlayFiController controller = PlayFiController.getInstance();
        if (!started) {
            controller.initialize(RuntimeEnvironment.getApplication(), PlayerManager.getInstance().getManager(), true, 0, 0, 0);
            controller.setRemoteSessionsEnabled(true);
            controller.setSurroundEnabled(true);
            controller.setStereoPairEnabled(true);
            controller.setSubwooferEnabled(true);
            controller.configureDiscovery(true, true);
            controller.pauseSearch();
            started = true;
        }
        return controller;
    }

    /** Unpairs every zone and stops the SDK's threads and discovery (PlayFiController.shutdown). */
    public static synchronized void stopSdk() {
        // Also when the app started the SDK itself (as the home does): the zones it paired would
        // otherwise stay taken in the next test, as they never are in a new process.
        PlayFiController.getInstance().shutdown();
        started = false;
    }

    /** The speaker with this label in the zone's device list, waiting up to 15 s for it to be discovered. */
    public static DeviceGroup findDevice(ZoneId zone, String label) throws Exception {
        return waitFor(() -> device(zone, label), 15000);
    }

    /**
     * Pairs the zone with the speaker of this label (as ZoneFragmentViewModel does) and returns
     * once the zone is paired and has the speaker's audio port. Returns at once when the zone is
     * already paired with it.
     */
    public static DeviceGroup pair(ZoneId zone, String label) throws Exception {
        PlayFiController controller = PlayFiController.getInstance();
        DeviceGroup paired = controller.isZonePaired(zone) ? controller.getZoneDevice(zone) : null;
        if (paired != null && label.equals(paired.getGroupLabel()) && controller.getZonePort(zone) > 0) {
            return paired;
        }
        DeviceGroup device = findDevice(zone, label);
        controller.pairDevice(device, zone);
        waitFor(() -> controller.isZonePaired(zone) && controller.getZonePort(zone) > 0 ? true : null, 15000);
        // The speaker's next network list shows it paired; until then its device entries (which
        // transport commands read) still show it free.
        return waitFor(() -> {
            DeviceGroup zoneDevice = controller.getZoneDevice(zone);
            return zoneDevice != null && zoneDevice.getFirstNamedDeviceName() != null ? zoneDevice : null;
        }, 15000);
    }

    private static DeviceGroup device(ZoneId zone, String label) {
        List<DeviceGroup> devices = PlayFiController.getInstance().getZoneDevicesSorted(zone, SortOrder.ALPHABETICAL);
        if (devices != null) {
            for (DeviceGroup device : devices) {
                if (label.equals(device.getGroupLabel())) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * Runs the main looper (where the SDK posts its callbacks) until the condition yields a
     * value; fails with AssertionError when the time is up.
     */
    public static <T> T waitFor(Callable<T> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out after " + timeoutMillis + " ms");
    }

    /** Runs the main looper until the condition holds or the time is up; whether it holds then. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
