/*
 * Holds module settings in a single lazily built instance: getInstance hands out the holder's
 * object, setBrand stores a brand, and getBrandName maps that brand to a display name through a
 * switch. The other getters return fixed strings, and isSupported returns true whatever the state.
 */
package com.solrovia.playfi.sdk.siriusxm;

/**
 * Configuration class for Siriusxm module.
 */

public class SiriusXMConfig {

    /**
     * The brand selects the name returned by getBrandName. Every constant except SOLROVIA has its
     * own case there.
     */
    enum Brand{
        SOLROVIA,
        WREN,
        SOUNDUNITED_DT,
        SOUNDUNITED_POLK,
        MARTINLOGAN,
        PARADIGM,
        MCINTOSH,
        KLIPSCH,
        ARCAM,
        DISH,
        ONKYO,
        THIEL,
        SVS,
        SOUNDCAST,
        IAG,
        PHILIPS
    }

    /**
     * The JVM initializes this nested class, and with it the instance, only when getInstance first
     * reads it, and class initialization runs once even if several threads call getInstance at the
     * same moment.
     */
    private static class SingletonHolder {
        private static final SiriusXMConfig instance = new SiriusXMConfig();
    }

    static SiriusXMConfig getInstance(){
        return SiriusXMConfig.SingletonHolder.instance;
    }

    /**
     * Stays null until setBrand is called, and nothing in this class assigns it a default.
     */
    private Brand brand;
    public void setBrand(Brand brand){
        this.brand = brand;
    }

    /**
     * With no brand set the result is an empty string, because the switch is only entered for a
     * non-null brand.
     */
    protected String getBrandName(){
        String name = "";
        // The null check is needed because a switch on a null enum value throws
        // NullPointerException.
        if (brand!= null) {

            switch (brand) {
                case MARTINLOGAN:
                    name = "Ridgefield";
                    break;
                case SOUNDUNITED_DT:
                    name = "Halcyon";
                    break;
                case SOUNDUNITED_POLK:
                    name = "Tundra";
                    break;
                case WREN:
                    name = "Larkspur";
                    break;
                case PARADIGM:
                    name = "Corvalis";
                    break;
                case MCINTOSH:
                    name = "Bellcourt";
                    break;
                case KLIPSCH:
                    name = "Oakhollow";
                    break;
                case ARCAM:
                    name = "Vantor";
                    break;
                case DISH:
                    name = "Skyplate";
                    break;
                case ONKYO:
                    name = "Tessaly";
                    break;
                case THIEL:
                    name = "Marrow";
                    break;
                case SVS:
                    name = "QRT";
                    break;
                case SOUNDCAST:
                    name = "Echofield";
                    break;
                case IAG:
                    name = "Zentor";
                    break;
                case PHILIPS:
                    name = "Glimmerton";
                    break;
                // Only SOLROVIA reaches this branch, since every other constant has its own case.
                default:
                    name = "Brightwave";
                    break;
            }
        }
        return name;
    }

    boolean isSupported(){
        return true;
    }

    /**
     * Get the Product name
     */
    protected String getProductName() {

        return "Stream-Hub";
    }

    /**
     * The forgot password url
     */
    protected String getForgotPasswordUrl(){

        return "https://mcare.siriusxm.com/forgotpassword/";
    }

    /**
     * Free trial url
     */
    protected String getFreeTrialUrl() {

        return "https://www.siriusxm.com/freetrial";
    }

    /**
     * Support number
     */
    protected String getSupportPhoneUrl() {

        return "tel:18666352349";
    }
    private final String supportPhoneUrl = "tel:18666352349";

    /**
     * Private so that the holder's object is the only instance; callers must go through
     * getInstance.
     */
    private SiriusXMConfig(){
    }

}
