/*
 * Keeps per-group timestamps for link and unlink work, and runs the link, unlink and remote
 * operations on new threads. Results come back through LinkUnlinkCallback on the thread that built
 * this object. Four maps keyed by group id hold the state. Start times mark an operation in flight
 * and are cleared when it ends. Check times from markLinked and markUnlinked make canLink and
 * canUnlink return false for 25 seconds. Each map has its own lock, and isTracked reports any
 * group present in any of them.
 */
package com.solrovia.playfi.speaker;

import android.os.Handler;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;

import java.util.HashMap;

public class SpeakerLinkUnlinkHandler {

    /**
     * Set and cleared around controller.linkDevice by linkDeviceAsync; markLinking and
     * clearLinking can also be called from outside.
     */
    private final HashMap<String, Long> linkStartTimes = new HashMap<>();
    /**
     * Plays the same role for unlinkDeviceAsync.
     */
    private final HashMap<String, Long> unlinkStartTimes = new HashMap<>();
    /**
     * Read by canLink. Entries stay after their 25 seconds pass and leave only through clearLinked
     * or remoteLinkDevice2, so isTracked keeps counting them.
     */
    private final HashMap<String, Long> linkCheckTimes = new HashMap<>();
    /**
     * Read by canUnlink. Entries leave only through clearUnlinked or remoteUnlinkDevice2.
     */
    private final HashMap<String, Long> unlinkCheckTimes = new HashMap<>();

    private final PlayFiController controller = PlayFiController.getInstance();
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so every callback
     * below runs there.
     */
    private final Handler handler = new Handler();
    
    /*
     * Records when linking of the device started
     */
    public void markLinking(DeviceGroup d) {
        synchronized (linkStartTimes) {
            linkStartTimes.put(d.getGroupId(), System.currentTimeMillis());
        }
    }
    
    /*
     * Records when unlinking of the device started
     */
    public void markUnlinking(DeviceGroup d) {
        synchronized (unlinkStartTimes) {
            unlinkStartTimes.put(d.getGroupId(), System.currentTimeMillis());
        }
    }
    
    /*
     * Records when the device was linked; canLink() returns false for 25 seconds afterwards
     */
    public void markLinked(DeviceGroup d) {
        synchronized (linkCheckTimes) {
            linkCheckTimes.put(d.getGroupId(), System.currentTimeMillis());
        }
    }
    
    /*
     * Records when the device was unlinked; canUnlink() returns false for 25 seconds afterwards
     */
    public void markUnlinked(DeviceGroup d) {
        synchronized (unlinkCheckTimes) {
            unlinkCheckTimes.put(d.getGroupId(), System.currentTimeMillis());
        }
    }
    
    /*
     * Returns whether or not the device is allowed to check for its link status
     */
    public boolean canLink(DeviceGroup d) {
        // Example: a group marked at 100000 ms and checked at 120000 gives a gap of 20000, under
        // 25000, so the result is false. At 125000 the gap equals 25000 and the result is true. A
        // group never marked, or mapped to null, is allowed.
        boolean _bIgnoreLinkCheck = false;
        synchronized (linkCheckTimes) {
            if(linkCheckTimes.containsKey(d.getGroupId())) {
                Long l = linkCheckTimes.get(d.getGroupId());
                if (l != null) {
                    if (System.currentTimeMillis() - l < 25000L) {
                        _bIgnoreLinkCheck = true;
                    }
                }
            }
        }
        return !_bIgnoreLinkCheck;
    }

    /**
     * Applies the same 25-second rule as canLink to the unlink check times.
     */
    public boolean canUnlink(DeviceGroup d) {
        boolean _bIgnoreUnlinkCheck = false;
        synchronized (unlinkCheckTimes) {
            if (unlinkCheckTimes.containsKey(d.getGroupId())) {
                Long l = unlinkCheckTimes.get(d.getGroupId());
                if (l != null) {
                    if (System.currentTimeMillis() - l < 25000L) {
                        _bIgnoreUnlinkCheck = true;
                    }
                }
            }
        }
        return !_bIgnoreUnlinkCheck;
    }
    
    /*
     * Removes the device from the tracked devices
     */
    public void clearLinking(DeviceGroup d) {
        synchronized (linkStartTimes) {
            linkStartTimes.remove(d.getGroupId());
        }
    }
    
    /*
     * Removes the device from the tracked devices
     */
    public void clearUnlinking(DeviceGroup d) {
        synchronized (unlinkStartTimes) {
            unlinkStartTimes.remove(d.getGroupId());
        }
    }
    
    /*
     * Removes the device from the tracked devices
     */
    public void clearLinked(DeviceGroup d) {
        synchronized (linkCheckTimes) {
            linkCheckTimes.remove(d.getGroupId());
        }
    }
    
    /*
     * RemoveS the device from the tracked devices
     */
    public void clearUnlinked(DeviceGroup d) {
        synchronized (unlinkCheckTimes) {
            unlinkCheckTimes.remove(d.getGroupId());
        }
    }
    
    /*
     * Checks if a device is being tracked to be linked or unlinked
     */
    public boolean isTracked(String groupId) {
        // Expired check entries still count, since nothing removes them when their 25 seconds run
        // out.
        return  unlinkCheckTimes.containsKey(groupId) || 
                linkStartTimes.containsKey(groupId) || 
                unlinkStartTimes.containsKey(groupId) || 
                linkCheckTimes.containsKey(groupId);
    }

    public void linkDeviceAsync(final DeviceGroup device, ZoneId zone, final LinkUnlinkCallback callback) {
        new Thread(() -> {
            // No work is done and no callback fires when the device is already the zone device or
            // the device is already linked to the zone.
            if (!device.equals(controller.getZoneDevice(zone)) && !controller.isDeviceInZone(device, zone)) {
                try {
                    // onStart is only queued, so on the handler thread it may run after linkDevice
                    // has begun or even finished.
                    handler.post(() -> {
                        callback.onStart(device);
                    });
                    // The start entry exists while linkDevice runs, so isTracked is true for the
                    // group during the call.
                    markLinking(device);
                    controller.linkDevice(device, zone);
                } catch (DeviceGroup.GroupException e) {
                    // cleanup and callback happen in finally
                } finally {
                    // This block runs on success, on GroupException and on any other exception, so
                    // the start entry is always removed and onFinish always queued once onStart
                    // was. An unchecked exception still ends the thread after this block.
                    clearLinking(device);
                    handler.post(() -> {
                        callback.onFinish(device);
                    });
                }
            }
        }).start();
    }

    /**
     * Unlike linking, nothing checks the device's current zone first; the unlink is done through
     * controller.setDeviceZone with the given zone.
     */
    public void unlinkDeviceAsync(final DeviceGroup device, ZoneId zone, final LinkUnlinkCallback callback) {
        new Thread(() -> {
            try {
                handler.post(() -> {
                    callback.onStart(device);
                });
                markUnlinking(device);
                controller.setDeviceZone(device, zone);
            } catch (DeviceGroup.GroupException e) {
                // cleanup and callback happen in finally
            } finally {
                // Here onFinish is queued before the start entry is cleared; both happen whatever
                // the call's outcome.
                handler.post(() -> {
                    callback.onFinish(device);
                });
                clearUnlinking(device);
            }
        }).start();
    }

    /**
     * Asks controller.isSameDevice about the two groups. When it returns true, the remote group's
     * unlink check time is removed, so canUnlink allows that group at once. onStart is never
     * called, but onFinish is queued whether the call returned true, returned false or threw
     * GroupException.
     */
    public void remoteUnlinkDevice2(final DeviceGroup controllerDevice, final DeviceGroup remoteDevice, final LinkUnlinkCallback callback) {
        Logger.debug("SpeakerLinkUnlinkHandler", "remoteUnlinkDevice() called with: device = [" + remoteDevice.getGroupLabel() + "]");
        new Thread(() -> {
            try {
                boolean linked = controller.isSameDevice(controllerDevice, remoteDevice);
                Logger.debug("SpeakerLinkUnlinkHandler", " - remoteLinkDevice success: " + linked);
                if (linked) {
                    clearUnlinked(remoteDevice);
                }
            } catch (DeviceGroup.GroupException e) {
                Logger.error("SpeakerLinkUnlinkHandler", " - Exception on RemoteLinkingTask - remoteLinkDevice", e);
            } finally {
                handler.post(() -> {
                    callback.onFinish(remoteDevice);
                });
            }
        }).start();
    }

    /**
     * Same shape as remoteUnlinkDevice2, but uses unlinkDevices (it runs the remote link) and clears the linked hold instead.
     */
    public void remoteLinkDevice2(final DeviceGroup controllerDevice, final DeviceGroup remoteDevice, final LinkUnlinkCallback callback) {
        Logger.debug("SpeakerLinkUnlinkHandler", "remoteLinkDevice() called with: device = [" + remoteDevice.getGroupLabel() + "]");
        new Thread(() -> {
            try {
                // A true result from unlinkDevices removes the remote group's link check time, so
                // canLink allows that group at once. A false result or a GroupException leaves the
                // hold in place.
                boolean linked = controller.unlinkDevices(controllerDevice, remoteDevice);
                Logger.debug("SpeakerLinkUnlinkHandler", " - remoteLinkDevice success: " + linked);
                if (linked) {
                    clearLinked(remoteDevice);
                }
            } catch (DeviceGroup.GroupException e) {
                Logger.error("SpeakerLinkUnlinkHandler", " - Exception on RemoteLinkingTask - remoteLinkDevice", e);
            } finally {
                handler.post(() -> {
                    callback.onFinish(remoteDevice);
                });
            }
        }).start();
    }

    /**
     * The default methods pass the callback itself and the group to SessionCallbacks; an
     * implementer that overrides them replaces that call.
     */
    public interface LinkUnlinkCallback {
        default void onStart(DeviceGroup device) {
            SessionCallbacks.handleSessionOpened(this, device);
        }
        default void onFinish(DeviceGroup device) {
            SessionCallbacks.handleSessionClosed(this, device);
        }
    }
}
