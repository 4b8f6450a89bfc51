package com.solrovia.playfi.setup.caprica;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.device.info.SetupFacade;
import com.solrovia.playfi.setup.ui.SSIDLoadingActivity;
import com.solrovia.playfi.setup.ui.SetupInstructionsActivity;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Set-up of a new speaker (Settings › Set up device) when the phone joins the speaker's access
 * point but its set-up page does not answer: the instructions go on to the loading screen, which
 * says it is unable to connect and offers to retry, and no set-up screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class CapricaAccessPointTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StandInNetwork network = new StandInNetwork();

    @After
    public void tearDown() {
        System.clearProperty("playfi.setup.address");
        SetupFacade.getInstance().resetSetup();
        SdkTestSupport.stopSdk();
        network.stop();
    }

    @Test
    public void anUnreachableAccessPointShowsUnableToConnect() throws Exception {
        // The speaker's set-up address: a loopback port where nothing listens.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("playfi.setup.address", "127.0.0.1:" + closedPort);
        AppScreens.appRunning();
        network.start();
        SdkTestSupport.startSdk();
        SetupFacade.getInstance().initialize(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);

        SetupInstructionsActivity instructions = Robolectric.buildActivity(SetupInstructionsActivity.class).setup().get();
        run(3000);
        // The phone joins the speaker's access point: a new address on a new network.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("PlayFiDevice1A2B3C");
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.2"));
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run(3000);

        Intent next = shadowOf(instructions).getNextStartedActivity();
        assertEquals(SSIDLoadingActivity.class.getName(), next.getComponent().getClassName());
        SSIDLoadingActivity loading = Robolectric.buildActivity(SSIDLoadingActivity.class, next).setup().get();
        run(15000);
        TextView text = loading.findViewById(butterknife.R.id.text);
        assertEquals(app.getString(R.string.Unable_to_Connect), text.getText().toString());
        assertEquals(View.VISIBLE, loading.findViewById(R.id.button_holder).getVisibility());
        for (Intent started = shadowOf(loading).getNextStartedActivity(); started != null; started = shadowOf(loading).getNextStartedActivity()) {
            assertNotEquals(CapricaSetupActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    /** Runs the main looper for ms of its time while the set-up threads run in real time. */
    private static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
