/*
 * Builds a stereo status-update message for a pair of endpoints, which Gson renders as nested
 * JSON: a directive object holding a header and a payload. The constructor assembles everything at
 * once. It makes the two endpoint entries, wraps them in a payload with the group data, and pairs
 * that payload with a header carrying the message id. The header namespace and name and the
 * payload type are fixed literals, so only the constructor's values vary between messages.
 */
package com.solrovia.playfi.alexa.connectedspeaker.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * ChannelStatusMessage
 *
 * Status update message describing the lead and the second endpoint of a stereo group
 * of Alexa connected speakers.
 */
public class ChannelStatusMessage {

    @SerializedName("directive")
    @Expose
    private final StatusEnvelope directive;

    /**
     * Twelve String parameters are taken by position, so callers must keep this exact order; the
     * compiler cannot tell them apart.
     */
    public ChannelStatusMessage(String
                               messageId, String
                                    thingName, String
                               rootUserId, String
                               playFiId, String
                               action, String
                               groupName, String
                               leadThingArn, String
                               slaveThingArn, String
                               leadName, String
                               slaveName, String
                               leadChannel, String
                               slaveChannel) {

        // The list order is fixed: the lead endpoint is always first with lead set to true, and
        // the second endpoint follows with lead false. Each endpoint's thing ARN becomes its
        // endpointId.
        List<EndpointEntry> devices = new ArrayList<>();
        devices.add(new EndpointEntry(leadThingArn, leadName, true, leadChannel));
        devices.add(new EndpointEntry(slaveThingArn, slaveName, false, slaveChannel));

        // The payload's JSON keys follow StatusPayload's own parameter order, not this
        // constructor's names, so check both lists when changing or adding an argument.
        directive = new StatusEnvelope(
                new StatusHeader(messageId),
                new StatusPayload(
                        thingName,
                        rootUserId,
                        playFiId,
                        action,
                        groupName,
                        devices));
    }

    public class StatusEnvelope {
        @SerializedName("header")
        private final StatusHeader header;
        @SerializedName("payload")
        private final StatusPayload payload;

        public StatusEnvelope(StatusHeader header, StatusPayload payload) {
            this.header = header;
            this.payload = payload;
        }
    }

    /**
     * Every header carries namespace "multichannel" and name "statusUpdate"; only the message id
     * is supplied by the caller.
     */
    public class StatusHeader {
        @SerializedName("namespace")
        private final String namespace = "multichannel";
        @SerializedName("name")
        private final String name = "statusUpdate";
        @SerializedName("messageId")
        private final String messageId;

        public StatusHeader(String messageId) {
            this.messageId = messageId;
        }
    }
    public class StatusPayload {
        @SerializedName("type")
        private final String type = "STEREO";
        @SerializedName("email")
        private final String email;
        @SerializedName("user_id")
        private final String userId;
        @SerializedName("token")
        private final String token;
        @SerializedName("action")
        private final String action;
        @SerializedName("name")
        private final String name;
        @SerializedName("devices")
        private final List<EndpointEntry> devices;

        /**
         * Stores the caller's device list itself, so entries added to that list later also appear
         * in the serialized payload.
         */
        public StatusPayload(String
                                    email, String
                                    userId, String
                                    token, String
                                    action, String groupName,
                             List<EndpointEntry> devices) {
            this.email = email;
            this.userId = userId;
            this.token = token;
            this.action = action;
            this.name = groupName;
            this.devices = devices;

        }
    }
    /**
     * One element of the devices array; channel is passed through as given, with no check of its
     * value.
     */
    public class EndpointEntry {
        @SerializedName("endpointId")
        private final String endpointId;
        @SerializedName("endpointName")
        private final String endpointName;
        @SerializedName("lead")
        private final boolean lead;
        @SerializedName("channel")
        private final String channel;


        public EndpointEntry(String endpointId, String endpointName, boolean lead, String channel) {
            this.endpointId = endpointId;
            this.endpointName = endpointName;
            this.lead = lead;
            this.channel = channel;
        }
    }
}
