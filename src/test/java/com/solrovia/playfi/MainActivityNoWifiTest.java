/*
 * Launches MainActivity as a returning user whose Wi-Fi is disabled and reports an empty DHCP
 * address, then checks which start-up fragment the container holds.
 */
package com.solrovia.playfi;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** With Wi-Fi off, the start stops at the Wi-Fi screen and stays there. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityNoWifiTest {

    @Test
    public void withoutWifiTheWifiScreenStays() throws Exception {
        StartApp.launchedBefore();
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        // What a phone without Wi-Fi reports: no address.
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Five seconds here is 50 steps of 100 ms of main-looper time, so the check sees the
        // screen after the start-up flow had time to move on, not just its first frame.
        MainActivityStartupTest.idle(5);

        assertEquals("startup.WifiFragment", MainActivityStartupTest.shown(activity).getTag());
    }
}
