/*
 * Background loader that registers a new stereo pair with the remote status service and, in the
 * non-slot case, then groups the two speakers locally. It takes a credential array from
 * PlayFiController, by device group or by slot when a position is given. It builds left and right
 * identifiers and channel letters, and passes them to StereoPairRequestSender with operation
 * CREATE. The HTTP status is written into the statusCode object this loader was given. The load
 * returns true only when that status is 200 or 458 and, for position -1, controller.groupDevices
 * also succeeds.
 */
package com.solrovia.playfi.alexa.stereopair.task;

import android.content.Context;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.alexa.stereopair.http.StereoPairRequestSender;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.widget.ResultCachingLoader;

import java.util.concurrent.atomic.AtomicInteger;

public class CreateStereoPairLoader extends ResultCachingLoader<Boolean> {

    /**
     * speaker sets the channel letters when position is -1, and speaker and partner are the groups
     * joined by groupDevices. leftSpeaker and rightSpeaker supply the identifiers sent to the
     * server.
     */
    private final DeviceGroup speaker, partner, leftSpeaker, rightSpeaker;

    private final String pairName;

    /**
     * -1 means no slot is set. 0 or 1 picks which device name of each group is sent, and any other
     * value makes the load return false once credentials are present.
     */
    private final int position;

    /**
     * Passed to the sender, which writes the HTTP status into it; the load result is decided by
     * the value it holds afterwards.
     */
    private final AtomicInteger statusCode;

    public CreateStereoPairLoader(Context context, String pairName,  DeviceGroup speaker, DeviceGroup partner,
                                  DeviceGroup leftSpeaker, DeviceGroup rightSpeaker, AtomicInteger statusCode,
                                  int position) {
        super(context);
        this.pairName = pairName;
        this.speaker = speaker;
        this.partner = partner;
        this.leftSpeaker = leftSpeaker;
        this.rightSpeaker = rightSpeaker;
        this.statusCode = statusCode;
        this.position = position;
    }

    @Override
    public Boolean loadInBackground() {
        PlayFiController controller = PlayFiController.getInstance();

        // Access the STAGE value, account email, user ID and token credentials.
        String[] stage_email_userId_creds = null;
        boolean result = false;

        try {
            // Either way the credentials come from the left group. A GroupException leaves the
            // array null, and the load then ends with false.
            if (position == -1)
            {
                stage_email_userId_creds = controller.getDeviceNames(leftSpeaker);
                if (stage_email_userId_creds != null)
                {
                    Logger.debug(getLogTag(), "Stage: " + stage_email_userId_creds[0] + ", Email: " //$NON-NLS-1$
                            + stage_email_userId_creds[1] + ", userId: " + stage_email_userId_creds[2] + //$NON-NLS-1$
                            ", Token: <redacted>"); //$NON-NLS-1$
                }
            } else
            {
                stage_email_userId_creds = controller.getSlotNames(leftSpeaker, position);
                if (stage_email_userId_creds != null)
                {
                    Logger.debug(getLogTag(), "Stage: " + stage_email_userId_creds[0] + ", Email: " //$NON-NLS-1$
                            + stage_email_userId_creds[1] + ", userId: " + stage_email_userId_creds[2] + //$NON-NLS-1$
                            ", Token: <redacted>"); //$NON-NLS-1$
                }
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

            // if creating and the slots weren't set, use the group ids and labels
            if (position == -1) {
                // Group ids are upper-cased before sending, while labels are sent unchanged.
                uuid_left = leftSpeaker.getGroupId().toUpperCase();
                uuid_right = rightSpeaker.getGroupId().toUpperCase();
                lan_left = leftSpeaker.getGroupLabel();
                lan_right = rightSpeaker.getGroupLabel();

                // Each side gets L if its group is the speaker group and R otherwise. Example:
                // speaker == leftSpeaker with a different rightSpeaker gives L and R. If speaker
                // == rightSpeaker instead, the result is R and L.
                channel_left="L";
                if (!leftSpeaker.equals(speaker))
                {
                    channel_left="R";
                }
                channel_right="L";
                if (!rightSpeaker.equals(speaker))
                {
                    channel_right="R";
                }
            }

            // if creating and the slots were set
            else if (leftSpeaker.getDeviceNames().size() > position) {
                // Position 0 sends the left group's first device name as L and the right group's
                // second as R. Position 1 swaps both the indexes and the letters. The lan fields
                // carry whatever getIdByName returns for those names.
                if (position == 0) {
                    uuid_left = leftSpeaker.getDeviceNames().get(0).toUpperCase();
                    uuid_right = rightSpeaker.getDeviceNames().get(1).toUpperCase();
                    lan_left = leftSpeaker.getIdByName(leftSpeaker.getDeviceNames().get(0));
                    lan_right = rightSpeaker.getIdByName(rightSpeaker.getDeviceNames().get(1));
                    channel_left="L";
                    channel_right="R";
                } else if (position == 1) {
                    uuid_left = leftSpeaker.getDeviceNames().get(1).toUpperCase();
                    uuid_right = rightSpeaker.getDeviceNames().get(0).toUpperCase();
                    lan_left = leftSpeaker.getIdByName(leftSpeaker.getDeviceNames().get(1));
                    lan_right = rightSpeaker.getIdByName(rightSpeaker.getDeviceNames().get(0));
                    channel_left="R";
                    channel_right="L";
                } else {
                    return false;
                }
            } else {
                return false;
            }
            // The return value is not used; the status is read back through statusCode, which the
            // sender updates in place.
            stereoPairRequestSender.sendRequest(getLogTag(), statusCode, stage_email_userId_creds,
                    "CREATE", pairName, uuid_left, uuid_right, lan_left, lan_right, channel_left, channel_right);

            if (statusCode == null) {
                return false;
            }

            if ((statusCode.get() == 200) || (statusCode.get() == 458)) {
                // When a slot position is given, the server update is the whole job and the local
                // grouping is skipped.
                if (position != -1)
                {
                    return true;
                }

                try {
                    // Joins speaker and partner under pairName. A GroupException leaves result
                    // false.
                    result = controller.groupDevices(speaker, partner, pairName);
                } catch (DeviceGroup.GroupException e) {
                    // do nothing, just return false
                }
                Logger.debug(getLogTag(), "loadInBackground() - result: " + result);
                return result;
            }
        }

        // Reached when the credentials are incomplete or the server returned any status other than
        // 200 or 458.
        return false;
    }

    @Override
    public String getLogTag() {
        return "AlexaConnectedSpeakerCreateStereoPairAsyncTaskLoader";
    }
}
