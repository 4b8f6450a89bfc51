package com.solrovia.playfi.stubs.shadows;

import com.solrovia.playfi.clock.Clock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native clock synchronizer phclocksync behind com.solrovia.playfi.clock.Clock.
 * The loopback speaker stand-in keeps no clock of its own, so there is nothing to align with:
 * init, connect and disconnect do nothing.
 */
@Implements(value = Clock.class, isInAndroidSdk = false)
public class ShadowClock {

    @Implementation
    protected void handleInit() {
    }

    @Implementation
    protected void handleConnect(String ipaddress) {
    }

    @Implementation
    protected void handleDisconnect() {
    }
}
