/*
 * Loader that renames a device group in the background and returns true only once the zone's
 * device list shows the new name. It sends either a paired or a remote rename command through the
 * controller. It then polls the zone until the label matches or the attempts run out.
 */
package com.solrovia.playfi.speaker.rename.cue;

import android.content.Context;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.widget.ResultCachingLoader;

import java.util.List;
import java.util.Random;

public class RenameDeviceLoader extends ResultCachingLoader<Boolean> {
    private final String newName;
    private final DeviceGroup device;
    private final ZoneId zone;
    private final boolean forceRemoteRename;
    /**
     * Random id generated for each remote rename and sent with its command; it stays 0 when the
     * paired path is taken.
     */
    private int sessionId = 0;

    public RenameDeviceLoader(Context context, String newName, DeviceGroup device,
                              ZoneId zone, boolean forceRemoteRename) {
        super(context);
        this.newName = newName;
        this.device = device;
        this.zone = zone;
        this.forceRemoteRename = forceRemoteRename;
    }

    @Override
    public Boolean loadInBackground() {
        Boolean result = false;
        PlayFiController controller = PlayFiController.getInstance();

        // Use the paired rename unless a remote rename is forced
        if (!forceRemoteRename && controller.isZonePaired(zone)) {
            Logger.debug("PlayFiRenameDeviceAsyncTaskLoader", "loadInBackground() - paired rename");
            // The paired path counts as sent without checking what dispatchCommand returns, so it
            // always goes on to poll.
            result = true;
            controller.dispatchCommand(4000001, "YOUR_COMMAND_KEY", device, newName);
        } else {
            Random rg = new Random(System.currentTimeMillis());
            sessionId = rg.nextInt();
            // Logs the id both as a signed int and, through its 32-bit binary string, as the
            // unsigned value; for example -1 logs as 4294967295.
            Logger.debug("PlayFiRenameDeviceAsyncTaskLoader", "loadInBackground() - remote rename - mSessionID: "
                    + Long.parseLong(Integer.toBinaryString(sessionId), 2) + ", original: " + sessionId);
            result = Boolean.TRUE.equals(controller.dispatchCommand(4000011, "YOUR_COMMAND_KEY", device, newName, sessionId));
        }

        if (result) {
            // Now if the rename was sent successfully, we need to wait for new name to take effect
            for (int i = 0; i <= 10; i++) {
                // Polls up to 11 times (i runs 0 through 10) and sleeps one second after each
                // miss, so an unconfirmed rename returns false after about 11 seconds; a null
                // device list counts as a miss.
                List<DeviceGroup> devices = controller.getZoneDevicesSorted(zone, SortOrder.ALPHABETICAL);
                if (devices != null) {
                    for (DeviceGroup d : devices) {
                        // A match needs the same group by equals and a label exactly equal to
                        // newName, case included.
                        if (d.equals(device) && d.getGroupLabel().contentEquals(newName)) {
                            return true;
                        }
                    }
                }

                // An interrupt only cuts the current wait short; polling continues.
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    @Override
    public String getLogTag() {
        return "PlayFiRenameDeviceAsyncTaskLoader";
    }
}
