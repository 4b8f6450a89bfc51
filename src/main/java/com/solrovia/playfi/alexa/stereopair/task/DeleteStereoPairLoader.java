/*
 * Background loader that sends a DELETE update for a two-device stereo pair to the remote status
 * service. Unless localOnly is set, it then dispatches a controller command on the speaker group.
 * Credentials come from controller.getDeviceNames(speaker). The group's two device names are
 * ordered by calling setSlot with 0 and then 1, and the first call that succeeds decides which
 * name is sent as left and which as right. The status returned by StereoPairRequestSender decides
 * the result, and only 200 or 458 can lead to true.
 */
package com.solrovia.playfi.alexa.stereopair.task;

import android.content.Context;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.alexa.stereopair.http.StereoPairRequestSender;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.widget.ResultCachingLoader;

import java.util.concurrent.atomic.AtomicInteger;

public class DeleteStereoPairLoader extends ResultCachingLoader<Boolean> {

    private final DeviceGroup speaker;

    private final String pairName;

    private final AtomicInteger statusCode;

    /**
     * When true, a 200 or 458 response returns true at once and the controller command is not
     * dispatched.
     */
    private final boolean localOnly;

    public DeleteStereoPairLoader(Context context, String pairName, DeviceGroup speaker, AtomicInteger statusCode,
                                  boolean localOnly) {
        super(context);
        this.pairName = pairName;
        this.speaker = speaker;
        this.statusCode = statusCode;
        this.localOnly = localOnly;
    }

    /**
     * Asks the controller to set the group's slot. False covers both a refusal and a
     * GroupException, whose stack trace is printed and not rethrown.
     */
    private boolean setSlot(DeviceGroup device, int position)
    {
        boolean success = false;

        try {
            success = PlayFiController.getInstance().setDeviceSlot(device, position);
        } catch (DeviceGroup.GroupException e) {
            e.printStackTrace();
        }

        return success;
    }

    @Override
    public Boolean loadInBackground() {
        PlayFiController controller = PlayFiController.getInstance();

        // Access the STAGE value, account email, user ID and token credentials.
        String[] stage_email_userId_creds = null;
        try {
            // A GroupException or a null array ends the load with false before any request is
            // made.
            stage_email_userId_creds = controller.getDeviceNames(speaker);
            if (stage_email_userId_creds != null)
            {
                Logger.debug(getLogTag(), "Stage: " + stage_email_userId_creds[0] + ", Email: " //$NON-NLS-1$
                        + stage_email_userId_creds[1] + ", userId: " + stage_email_userId_creds[2] + //$NON-NLS-1$
                        ", Token: <redacted>"); //$NON-NLS-1$
            }
        } catch (DeviceGroup.GroupException e) {
            // do nothing
        }

        if (stage_email_userId_creds == null) {
            return false;
        }

        StereoPairRequestSender stereoPairRequestSender = new StereoPairRequestSender();

        // if there are credentials stored for this user, POST the request
        // Otherwise, do not make the request
        if (!stage_email_userId_creds[1].equals("") && !stage_email_userId_creds[3].equals("")) {
            Logger.debug(getLogTag(), "Stage: " + stage_email_userId_creds[0] + ", Email: " //$NON-NLS-1$
                    + stage_email_userId_creds[1] + ", userId: " + stage_email_userId_creds[2] + //$NON-NLS-1$
                    ", Token: <redacted>"); //$NON-NLS-1$

            String uuid_left="";
            String uuid_right="";
            String lan_left="";
            String lan_right="";
            String channel_left="";
            String channel_right="";

            // Stays null unless the group has exactly two device names, so any other count sends
            // nothing and returns false.
            AtomicInteger stereoPairCallResponseCode = null;

            // if deleting, and there are two devices to delete, sort out which slot goes to which channel
            if (speaker.getDeviceNames().size() == 2) {

                // setSlot changes controller state, so a failed slot 0 attempt is followed by a
                // slot 1 attempt, and nothing is sent if both fail. Slot 0 sends name 0 as L and
                // name 1 as R; slot 1 sends them swapped, as R and L.
                if (setSlot(speaker, 0))
                {
                    uuid_left = speaker.getDeviceNames().get(0).toUpperCase();
                    uuid_right = speaker.getDeviceNames().get(1).toUpperCase();
                    lan_left = speaker.getIdByName(speaker.getDeviceNames().get(0));
                    lan_right = speaker.getIdByName(speaker.getDeviceNames().get(1));
                    channel_left="L";
                    channel_right="R";
                } else if (setSlot(speaker, 1))
                {
                    uuid_left = speaker.getDeviceNames().get(1).toUpperCase();
                    uuid_right = speaker.getDeviceNames().get(0).toUpperCase();
                    lan_left = speaker.getIdByName(speaker.getDeviceNames().get(1));
                    lan_right = speaker.getIdByName(speaker.getDeviceNames().get(0));
                    channel_left="R";
                    channel_right="L";
                } else
                {
                    return false;
                }
                // The sender returns the statusCode object itself, so after this call both
                // variables refer to the same value.
                stereoPairCallResponseCode = stereoPairRequestSender.sendRequest(getLogTag(), statusCode, stage_email_userId_creds,
                        "DELETE", pairName, uuid_left, uuid_right, lan_left, lan_right, channel_left, channel_right);
            }

            if (stereoPairCallResponseCode == null) {
                return false;
            }

            // Any status other than 200 or 458 falls through to return false.
            if ((stereoPairCallResponseCode.get() == 200) || (stereoPairCallResponseCode.get() == 458)) {
                if (localOnly)
                {
                    return true;
                }
                // 4000004: ungroup the stereo pair
                boolean result = (Boolean) PlayFiController.getInstance().dispatchCommand(
                        4000004,
                        new Object[]{"de23hn2207d99r74hkp169a3fyz035h633t65o94", speaker});
                // The dispatch result is cast directly to Boolean, then logged and returned as the
                // load result.
                Logger.debug(getLogTag(), "loadInBackground() - result: " + result);
                return result;
            }
        }

        // Reached when entry 1 or entry 3 of the credentials is empty.
        return false;
    }

    @Override
    public String getLogTag() {
        return "AlexaConnectedSpeakerDeleteStereoPairAsyncTaskLoader";
    }
}
