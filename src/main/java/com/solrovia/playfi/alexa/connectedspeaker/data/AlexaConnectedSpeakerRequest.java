/*
 * Builds the request body that registers one speaker device. The constructor wraps the token and a
 * single Device in a list, and Gson turns the object into JSON keyed by field names or by their
 * @SerializedName values. Each Device fills its type and manufacturer with fixed literals,
 * upper-cases the MAC address and attaches a Capability whose five flags are always true.
 */
package com.solrovia.playfi.alexa.connectedspeaker.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AlexaConnectedSpeakerRequest {

    private final String token;
    /**
     * Holds exactly one entry, created in the constructor; getDevices returns this same mutable
     * list, not a copy.
     */
    private final List<Device> devices;

    public AlexaConnectedSpeakerRequest(String token, String macAddress, String friendlyName, String description,
                                        String model, String version, String csr, String productId) {
        this.token = token;
        devices = new ArrayList<>();
        // Device takes the same seven values in the same order as this constructor, and all of
        // them are Strings, so the compiler cannot catch a swapped pair.
        devices.add(new Device(macAddress, friendlyName, description, model, version, csr, productId));
    }

    public List<Device> getDevices() {
        return devices;
    }

    public String getToken() {
        return token;
    }

    /**
     * Each flag is a final field initialised to true, so every serialized device advertises all
     * five capability keys; the no-argument constructor adds nothing.
     */
    public class Capability {
        @SerializedName("Alexa.Speaker")
        private final boolean alexaSpeaker = true;
        @SerializedName("Alexa.AudioPlayer")
        private final boolean alexaAudioPlayer = true;
        @SerializedName("Alexa.PlaybackController")
        private final boolean alexaPlaybackController = true;
        @SerializedName("Alexa.TemplateRuntime")
        private final boolean alexaTemplateRuntime = true;
        @SerializedName("Alexa.PlaybackStateReporter")
        private final boolean alexaPlaybackStateReporter = true;

        public Capability(){}

        public boolean isAlexaAudioPlayer() {
            return alexaAudioPlayer;
        }
        public boolean isAlexaPlaybackController() { return alexaPlaybackController; }
        public boolean isAlexaPlaybackStateReporter() {
            return alexaPlaybackStateReporter;
        }
        public boolean isAlexaSpeaker() {
            return alexaSpeaker;
        }
        public boolean isAlexaTemplateRuntime() {
            return alexaTemplateRuntime;
        }
    }

    public class Device {
        private final String type;
        private final String manufacturer;
        @SerializedName("mac")
        private final String macAddress;
        @SerializedName("friendly_name")
        private final String friendlyName;
        private final String description;
        private final String model;
        private final String version;
        private final Capability caps;
        private final String csr;
        private final String productId;

        public Device(String macAddress, String friendlyName, String description, String model,
                      String version, String csr, String productId) {
            this.type = "PlayFi3PDA";
            this.manufacturer = "Example Audio";
            // macAddress must be non-null, since toUpperCase is called on it; for example,
            // "a4:5e:01" is stored and sent as "A4:5E:01".
            this.macAddress = macAddress.toUpperCase();
            this.friendlyName = friendlyName;
            this.description = description;
            this.model = model;
            this.version = version;
            this.caps = new Capability();
            this.csr = csr;
            this.productId = productId;
        }

        public Capability getCapabilities() { return caps; }
        public String getCsr() { return csr; }
        public String getDescription() { return description; }
        public String getFriendlyName() { return friendlyName; }
        public String getMacAddress() { return macAddress; }
        public String getModel() { return model; }
        public String getProductId() { return productId; }
        public String getVersion() { return version; }
        /**
         * Returns the literal rather than the field, so changing the value set in the constructor
         * also needs a change here, and likewise in getType.
         */
        public String getManufacturer() {
            return "Example Audio";
        }
        public String getType() {
            return "PlayFi3PDA";
        }
    }
}
