/*
 * Holds the JSON reply to a registration request, filled in by Gson. It carries a user's email,
 * root and id, plus a list of devices that each pair a certificate with a thing record. Fields
 * have no setters and keep null, or false for the boolean, when the reply lacks their key.
 */
package com.solrovia.playfi.alexa.connectedspeaker.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AlexaConnectedSpeakerResponse {

    private List<Device> devices;
    private String email;
    private String root;
    private String user_id;

    public List<Device> getDevices() {
        return devices;
    }

    public String getEmail() {
        return email;
    }

    public String getRoot() {
        return root;
    }

    public String getUserID() {
        return user_id;
    }

    /**
     * A device entry of the response, holding its certificate and thing.
     */
    public class Device {

        private Cert cert;
        private Thing thing;

        public Cert getCert() { return cert; }
        public Thing getThing() { return thing; }
    }

    public class Cert {

        private String certificateArn;
        private String certificateId;
        private String certificatePem;
        /**
         * The JSON capitalises these two keys, so the annotations map "PrivateKey" and "PublicKey"
         * onto the lower-case fields.
         */
        @SerializedName("PrivateKey")
        private String privateKey;
        @SerializedName("PublicKey")
        private String publicKey;

        public Cert(){}

        public String getCertificateArn() { return certificateArn; }
        public String getCertificateId() { return certificateId; }
        public String getCertificatePem() { return certificatePem; }
        public String getPrivateKey() { return privateKey; }
        public String getPublicKey() { return publicKey; }

        @Override
        public String toString() {
            // Prints one field per line in the form name='value', with the closing brace after
            // privateKey; null fields print as 'null'.
            StringBuilder mb = new StringBuilder("Cert{\n");
            mb.append("certificateArn='").append(certificateArn).append("'\n");
            mb.append("certificateId='").append(certificateId).append("'\n");
            mb.append("certificatePem='").append(certificatePem).append("'\n");
            mb.append("publicKey='").append(publicKey).append("'\n");
            mb.append("privateKey='").append(privateKey).append("'}");

            return mb.toString();
        }
    }


    public class Thing {

        /**
         * Read from the capitalised "Master" key; it stays false when the key is absent.
         */
        @SerializedName("Master")
        private boolean master;
        private String thingArn;
        private String thingName;

        public boolean getMaster() { return master; }
        public String getThingArn() { return thingArn; }
        public String getThingName() { return thingName; }

        @Override
        public String toString() { return "Thing{master=" + master + ", thingName='" + thingName + '\'' + ", thingArn='" + thingArn + "'}"; }
    }
}
