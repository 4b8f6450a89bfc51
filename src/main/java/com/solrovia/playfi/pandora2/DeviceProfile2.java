/*
 * Holds, for one speaker model, the endpoint addresses, four XOR-masked byte arrays and an
 * identifier string, along with the account and session values gathered while talking to the
 * Pandora service. configureForModel must run first, because it chooses the model's constants
 * through a switch on SpeakerModel. Until then the URL fields are null and every decode method
 * throws NullPointerException. The decode methods unmask their array on each call, and the URL
 * getters let a system property replace the chosen endpoint. Tokens, ids and times are plain
 * fields behind package-private accessors, and the object can be serialized or shallow-cloned to
 * carry that state.
 */
package com.solrovia.playfi.pandora2;

import java.io.Serializable;

/**
 * Stores and provides the information that Pandora API calls need to operate
 */
class DeviceProfile2 implements Serializable, Cloneable {

    /**
     * Set only by configureForModel, which gives both fields the same host and path for every
     * model and differs only in scheme; read through getHttpUrl and getHttpsUrl, which may return
     * an override instead.
     */
    private String httpUrl;
    private String httpsUrl;

    /**
     * Each array is stored masked and turned into a String only by its matching decodeFirst to
     * decodeFourth method. configureForModel assigns a new array on every call rather than writing
     * into the old one, so a clone keeps its own arrays after either object is reconfigured.
     */
    private byte[] encodedFirst;
    private byte[] encodedSecond;
    private byte[] encodedThird;
    private byte[] encodedFourth;

    /**
     * Starts null and changes only through setAuthSecret; configureForModel never touches it.
     */
    private String authSecret;
    /**
     * Assigned by configureForModel for every model, and left null before that.
     */
    private String identifier;
    /**
     * These session values start null and change only through their setters. Reconfiguring for
     * another model leaves them as they are, so a caller switching models must reset them itself
     * if they no longer apply.
     */
    private String deviceId = null;
    private String deviceSerial = null;
    private String listenerId = null;
    private String userId = null;
    /**
     * Unlike the other string fields this starts as an empty string, so getUserName returns
     * non-null until setUserName is given null.
     */
    private String userName = "";
    private String sessionId = null;
    private String authToken = null;
    /** The app's own id (PlayFiController.getDeviceSerial), which the account associates with. */
    private String clientId = null;

    /**
     * These three start at 0 and are only stored and returned here; this class never does
     * arithmetic on them or checks their range.
     */
    private long lastSyncTime = 0;
    private long timeOffset = 0;
    private long createdTime = 0;

    //Supported device models
    enum SpeakerModel{
        /**
         * Every constant listed here has a case in configureForModel, either alone or in the
         * grouped branch. A constant added without a case would leave the previous model's values
         * in place, or null fields on a fresh object, because the switch has no default.
         */
        SOLROVIA, WREN, PARADIGM, MARTIN_LOGAN, MCINTOSH, ANTHEM, KLIPSCH, SONUS_FABER, ROTEL, DISH, ARCAM, THIEL,
        ONKYO, SOUNDCAST, SVS, QUAD, AUDIOLAB, MISSION, WHARFEDALE, PHILIPS, SOUND_UNITED_DT, SOUND_UNITED_POLK,
        SOUND_UNITED_DT_WSTUDIO, SOUND_UNITED_DT_W7, SOUND_UNITED_POLK_OMNI_S2, SOUND_UNITED_POLK_SB1, SOUND_UNITED_DT_W9
    }

    /**
     * Passing null throws NullPointerException when the switch runs. Each call overwrites the
     * URLs, all four arrays and the identifier, so the last model configured wins. For example,
     * calling it with WREN and then with ONKYO leaves identifier as "onkyo_play_fi".
     */
    void configureForModel(SpeakerModel model) {
        switch(model){
            case SOLROVIA:
                // Every branch sets the same pair of addresses, so the model affects only the byte
                // arrays and the identifier.
                httpUrl = "http://device-tuner.pandora.com/services/xmlrpc/";
                httpsUrl = "https://device-tuner.pandora.com/services/xmlrpc/";

                encodedFirst = new byte[]{};
                encodedSecond = new byte[]{};
                encodedThird = new byte[]{};
                encodedFourth = new byte[]{};

                identifier = "solrovia_playfi_speaker";
                break;
            case WREN:
                httpUrl = "http://device-tuner.pandora.com/services/xmlrpc/";
                httpsUrl = "https://device-tuner.pandora.com/services/xmlrpc/";

                encodedFirst = new byte[]{};
                encodedSecond = new byte[]{};
                encodedThird = new byte[]{};
                encodedFourth = new byte[]{};

                identifier = "V5PF";
                break;
            case PARADIGM:
                httpUrl = "http://device-tuner.pandora.com/services/xmlrpc/";
                httpsUrl = "https://device-tuner.pandora.com/services/xmlrpc/";

                encodedFirst = new byte[]{};
                encodedSecond = new byte[]{};
                encodedThird = new byte[]{};
                encodedFourth = new byte[]{};

                identifier = "dts_paradigm_pw600";
                break;
            case MARTIN_LOGAN:
                httpUrl = "http://device-tuner.pandora.com/services/xmlrpc/";
                httpsUrl = "https://device-tuner.pandora.com/services/xmlrpc/";

                encodedFirst = new byte[]{};
                encodedSecond = new byte[]{};
                encodedThird = new byte[]{};
                encodedFourth = new byte[]{};

                identifier = "dts_martinglogan_bravado";
                break;
            case ANTHEM:
                httpUrl = "http://device-tuner.pandora.com/services/xmlrpc/";
                httpsUrl = "https://device-tuner.pandora.com/services/xmlrpc/";

                encodedFirst = new byte[]{};
                encodedSecond = new byte[]{};
                encodedThird = new byte[]{};
                encodedFourth = new byte[]{};

                identifier = "dts_anthem_mrx720";
                break;
            case MCINTOSH:
                httpUrl = "http://device-tuner.pandora.com/services/xmlrpc/";
                httpsUrl = "https://device-tuner.pandora.com/services/xmlrpc/";

                encodedFirst = new byte[]{};
                encodedSecond = new byte[]{};
                encodedThird = new byte[]{};
                encodedFourth = new byte[]{};

                identifier = "dts_mcintosh_mb50";
                break;
            case KLIPSCH:
                httpUrl = "http://device-tuner.pandora.com/services/xmlrpc/";
                httpsUrl = "https://device-tuner.pandora.com/services/xmlrpc/";

                encodedFirst = new byte[]{};
                encodedSecond = new byte[]{};
                encodedThird = new byte[]{};
                encodedFourth = new byte[]{};

                identifier = "klipsch_play_fi";
                break;
            case SONUS_FABER:
                httpUrl = "http://device-tuner.pandora.com/services/xmlrpc/";
                httpsUrl = "https://device-tuner.pandora.com/services/xmlrpc/";

                encodedFirst = new byte[]{};
                encodedSecond = new byte[]{};
                encodedThird = new byte[]{};
                encodedFourth = new byte[]{};

                identifier = "sonus_faber_play_fi";
                break;
            case ROTEL:
                httpUrl = "http://device-tuner.pandora.com/services/xmlrpc/";
                httpsUrl = "https://device-tuner.pandora.com/services/xmlrpc/";

                encodedFirst = new byte[]{};
                encodedSecond = new byte[]{};
                encodedThird = new byte[]{};
                encodedFourth = new byte[]{};

                identifier = "rotel_play_fi";
                break;
            case DISH:
                httpUrl = "http://device-tuner.pandora.com/services/xmlrpc/";
                httpsUrl = "https://device-tuner.pandora.com/services/xmlrpc/";

                encodedFirst = new byte[]{};
                encodedSecond = new byte[]{};
                encodedThird = new byte[]{};
                encodedFourth = new byte[]{};

                identifier = "dish_play_fi";
                break;
            case ARCAM:
                httpUrl = "http://device-tuner.pandora.com/services/xmlrpc/";
                httpsUrl = "https://device-tuner.pandora.com/services/xmlrpc/";

                encodedFirst = new byte[]{};
                encodedSecond = new byte[]{};
                encodedThird = new byte[]{};
                encodedFourth = new byte[]{};

                identifier = "arcam_play_fi";
                break;
            case THIEL:
                httpUrl = "http://device-tuner.pandora.com/services/xmlrpc/";
                httpsUrl = "https://device-tuner.pandora.com/services/xmlrpc/";

                encodedFirst = new byte[]{};
                encodedSecond = new byte[]{};
                encodedThird = new byte[]{};
                encodedFourth = new byte[]{};

                identifier = "thiel_play_fi";
                break;
            case SVS:
                httpUrl = "http://device-tuner.pandora.com/services/xmlrpc/";
                httpsUrl = "https://device-tuner.pandora.com/services/xmlrpc/";

                encodedFirst = new byte[]{};
                encodedSecond = new byte[]{};
                encodedThird = new byte[]{};
                encodedFourth = new byte[]{};

                identifier = "prime_wireless_playfi";
                break;
            case ONKYO:
                httpUrl = "http://device-tuner.pandora.com/services/xmlrpc/";
                httpsUrl = "https://device-tuner.pandora.com/services/xmlrpc/";

                encodedFirst = new byte[]{};
                encodedSecond = new byte[]{};
                encodedThird = new byte[]{};
                encodedFourth = new byte[]{};

                identifier = "onkyo_play_fi";
                break;
            case SOUNDCAST:
                httpUrl = "http://device-tuner.pandora.com/services/xmlrpc/";
                httpsUrl = "https://device-tuner.pandora.com/services/xmlrpc/";

                encodedFirst = new byte[]{};
                encodedSecond = new byte[]{};
                encodedThird = new byte[]{};
                encodedFourth = new byte[]{};

                identifier = "soundcast_play-fi";
                break;
            case AUDIOLAB:
                httpUrl = "http://device-tuner.pandora.com/services/xmlrpc/";
                httpsUrl = "https://device-tuner.pandora.com/services/xmlrpc/";

                encodedFirst = new byte[]{};
                encodedSecond = new byte[]{};
                encodedThird = new byte[]{};
                encodedFourth = new byte[]{};

                identifier = "audiolab_playfi";
                break;
            case QUAD:
                httpUrl = "http://device-tuner.pandora.com/services/xmlrpc/";
                httpsUrl = "https://device-tuner.pandora.com/services/xmlrpc/";

                encodedFirst = new byte[]{};
                encodedSecond = new byte[]{};
                encodedThird = new byte[]{};
                encodedFourth = new byte[]{};

                identifier = "quad_playfi";
                break;
            case MISSION:
                httpUrl = "http://device-tuner.pandora.com/services/xmlrpc/";
                httpsUrl = "https://device-tuner.pandora.com/services/xmlrpc/";

                encodedFirst = new byte[]{};
                encodedSecond = new byte[]{};
                encodedThird = new byte[]{};
                encodedFourth = new byte[]{};

                identifier = "mission_playfi";
                break;
            case WHARFEDALE:
                httpUrl = "http://device-tuner.pandora.com/services/xmlrpc/";
                httpsUrl = "https://device-tuner.pandora.com/services/xmlrpc/";

                encodedFirst = new byte[]{};
                encodedSecond = new byte[]{};
                encodedThird = new byte[]{};
                encodedFourth = new byte[]{};

                identifier = "wharfedale_playfi";
                break;
            case PHILIPS:
                httpUrl = "http://device-tuner.pandora.com/services/xmlrpc/";
                httpsUrl = "https://device-tuner.pandora.com/services/xmlrpc/";

                encodedFirst = new byte[]{};
                encodedSecond = new byte[]{};
                encodedThird = new byte[]{};
                encodedFourth = new byte[]{};

                identifier = "philips_playfi_system";
                break;
            // These seven labels fall through to one shared body. The inner switch below then uses
            // the same model value to choose the parts that differ.
            case SOUND_UNITED_DT_W7:
            case SOUND_UNITED_POLK_SB1:
            case SOUND_UNITED_POLK_OMNI_S2:
            case SOUND_UNITED_POLK:
            case SOUND_UNITED_DT_W9:
            case SOUND_UNITED_DT_WSTUDIO:
            case SOUND_UNITED_DT:
                httpUrl = "http://device-tuner.pandora.com/services/xmlrpc/";
                httpsUrl = "https://device-tuner.pandora.com/services/xmlrpc/";

                //This is the same for all models of this group
                encodedFirst = new byte[]{};
                encodedSecond = new byte[]{};
                encodedThird = new byte[]{};

                //This is the only data that differs between these models
                switch(model){
                    // Only the seven labels above can reach this inner switch, and each has its
                    // own case, so encodedFourth and identifier are always assigned on this path.
                    case SOUND_UNITED_DT:
                        encodedFourth = new byte[]{};

                        identifier = "definitive_technology_android";
                        break;
                    case SOUND_UNITED_POLK:
                        encodedFourth = new byte[]{};

                        identifier = "polk_omni_android";
                        break;
                    case SOUND_UNITED_DT_W7:
                        encodedFourth = new byte[]{};

                        identifier = "definitive_technology_w7_android";
                        break;
                    case SOUND_UNITED_POLK_OMNI_S2:
                        encodedFourth = new byte[]{};

                        identifier = "polk_omni_s2_android";
                        break;
                    case SOUND_UNITED_POLK_SB1:
                        encodedFourth = new byte[]{};

                        identifier = "polk_omni_sb1_soundbar_android";
                        break;
                    case SOUND_UNITED_DT_W9:
                        encodedFourth = new byte[]{};

                        identifier = "definitive_technology_w9_android";
                        break;
                    case SOUND_UNITED_DT_WSTUDIO:
                        encodedFourth = new byte[]{};

                        identifier = "soundunited_wstudio_soundbar_android";
                        break;
                }
                // Leaves the outer switch; without it, control would run past the end of the
                // group, which here would be harmless only because this is the last case.
                break;
        }
    }

    //region Clonable and Serializable

    @Override
    protected DeviceProfile2 clone() throws CloneNotSupportedException {
        //This shallow copy is fine as long as the item's member objects are read-only
        return (DeviceProfile2)super.clone();
    }

    //endregion

    //region Setters and Getters

    void setUserName(String userName) {
        // No check is made, so null or empty values are stored as given.
        this.userName = userName;
    }

    /**
     * Kept separate from deviceSerial and clientId; each of the three has its own setter and
     * nothing here copies one into another.
     */
    void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    String getDeviceSerial() {
        return deviceSerial;
    }

    long getTimeOffset() {
        return timeOffset;
    }

    /**
     * Returns null until configureForModel has run, and afterwards the model-specific name chosen
     * there.
     */
    String getIdentifier() {
        return identifier;
    }

    long getCreatedTime() {
        return createdTime;
    }

    void setAuthSecret(String authSecret) {
        this.authSecret = authSecret;
    }

    String getUserName() {
        return userName;
    }

    String getDeviceId() {
        return deviceId;
    }

    String getAuthToken() {
        return authToken;
    }

    String getListenerId() {
        return listenerId;
    }

    String getSessionId() {
        return sessionId;
    }

    /**
     * Copies each byte of encodedFourth into a new array, then XORs it with 0x5A, so a stored 0x3B
     * becomes 0x61 and a stored 0x5A becomes 0. The compound assignment narrows the result back to
     * byte. The String is built with the platform default charset, and the stored array itself is
     * never changed.
     */
    String decodeFourth() {
        byte[] decoded = new byte[encodedFourth.length];
        for(int i = 0; i < encodedFourth.length; i++){
            decoded[i] = encodedFourth[i];
            decoded[i] ^= 0x5A;
        }
        return new String(decoded);
    }

    /**
     * Same unmasking as decodeFourth, applied to encodedThird. It throws NullPointerException if
     * configureForModel has not run, since the loop reads the array length.
     */
    String decodeThird() {
        byte[] decoded = new byte[encodedThird.length];
        for(int i = 0; i < encodedThird.length; i++){
            decoded[i] = encodedThird[i];
            decoded[i] ^= 0x5A;
        }
        return new String(decoded);
    }

    /**
     * Same unmasking as decodeFourth, applied to encodedFirst; each call allocates a new array and
     * String.
     */
    String decodeFirst() {
        byte[] decoded = new byte[encodedFirst.length];
        for(int i = 0; i < encodedFirst.length; i++){
            decoded[i] = encodedFirst[i];
            decoded[i] ^= 0x5A;
        }
        return new String(decoded);
    }

    /**
     * Null until configureForModel has run. The setting playfi.pandora.api_url, when set, takes the
     * place of the model's endpoint.
     */
    String getHttpsUrl() {
        // System.getProperty returns the property when it is set, otherwise the field, so an empty
        // property value still replaces the model's address.
        return System.getProperty("playfi.pandora.api_url", httpsUrl);
    }

    long getLastSyncTime() {
        return lastSyncTime;
    }

    String getHttpUrl() {
        // Reads the same property as getHttpsUrl, so when it is set both getters return the
        // identical string whatever its scheme.
        return System.getProperty("playfi.pandora.api_url", httpUrl);
    }

    /**
     * Same unmasking as decodeFourth, applied to encodedSecond. The result depends on the default
     * charset wherever a masked byte yields a value outside ASCII.
     */
    String decodeSecond() {
        byte[] decoded = new byte[encodedSecond.length];
        for(int i = 0; i < encodedSecond.length; i++){
            decoded[i] = encodedSecond[i];
            decoded[i] ^= 0x5A;
        }
        return new String(decoded);
    }

    String getUserId() {
        return userId;
    }

    String getAuthSecret() {
        return authSecret;
    }

    /**
     * Stored as given with no validation; this class never compares it with lastSyncTime or
     * timeOffset.
     */
    void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    /**
     * Overwrites the previous value, and nothing here keeps the value monotonic.
     */
    void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    /**
     * Replacing the token leaves sessionId, listenerId and userId unchanged, so a caller updating
     * the login must set each of them separately.
     */
    void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    void setListenerId(String listenerId) {
        this.listenerId = listenerId;
    }

    void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Only stored here; any use of it to adjust times happens in the callers, and this class never
     * applies it.
     */
    void setTimeOffset(long timeOffset) {
        this.timeOffset = timeOffset;
    }

    void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    String getClientId() {
        return clientId;
    }

    /**
     * Not touched by configureForModel, so it keeps its value across model changes and is copied
     * into clones and serialized state.
     */
    void setClientId(String clientId) {
        this.clientId = clientId;
    }

    //endregion

}
