/*
 * Static session-opened and session-closed hooks that take a link-unlink callback and a device
 * group; both bodies are empty, so calling them does nothing.
 */
package com.solrovia.playfi.speaker;

import com.solrovia.playfi.sdk.controller.DeviceGroup;

public final class SessionCallbacks {

    public final static void handleSessionOpened(SpeakerLinkUnlinkHandler.LinkUnlinkCallback callback, DeviceGroup deviceGroup) {
    }

    public final static void handleSessionClosed(SpeakerLinkUnlinkHandler.LinkUnlinkCallback callback, DeviceGroup deviceGroup) {
    }

}
