package com.solrovia.playfi.sdk.controller;

/**
 * The different brands of players supported.
 */
@Deprecated
public enum Brand {
    /**
     * Arguments are display name, package name, push flag, SNS topic ARN and topic key. Only a few
     * brands set the first two.
     */
    SOLROVIA("Acme Audio", "com.solrovia.playfi", true, "arn:aws:sns:us-west-2:000000000000:droid_brand_solrovia",
            "SolroviaTopicKey"),

    WREN(true, "arn:aws:sns:us-west-2:000000000000:droid_brand_wren", "WrenTopicKey"),

    /**
     * Brands with push disabled may leave both topic values null.
     */
    DTS(false, null, null),

    POLK_OMNI(true, "arn:aws:sns:us-west-2:000000000000:droid_brand_polk_omni", "PolkOmniTopicKey"),

    DEFINITIVE(true, "arn:aws:sns:us-west-2:000000000000:droid_brand_definitive", "DefinitiveTopicKey"),

    MARTIN_LOGAN(true, "arn:aws:sns:us-west-2:000000000000:droid_brand_martin_logan", "MartinLoganTopicKey"),

    PARADIGM(true, "arn:aws:sns:us-west-2:000000000000:droid_brand_paradigm", "ParadigmTopicKey"),

    ANTHEM(true, "arn:aws:sns:us-west-2:000000000000:droid_brand_anthem", "AnthemTopicKey"),

    MCINTOSH(true, "arn:aws:sns:us-west-2:000000000000:droid_brand_mcintosh", "McintoshTopicKey"),

    KLIPSCH(true, "arn:aws:sns:us-west-2:000000000000:droid_brand_klipsch", "KlipschTopicKey"),

    DISH(true, "arn:aws:sns:us-west-2:000000000000:droid_brand_dish", "DishTopicKey"),

    ONKYO("Northwind Music Control App", "com.onkyo.playfi", true, "arn:aws:sns:us-west-2:000000000000:droid_brand_onkyo",
            "OnkyoTopicKey"),

    PIONEER("Contoso Music Control App", "com.pioneer.playfi", true,
            "arn:aws:sns:us-west-2:000000000000:droid_brand_pioneer", "PioneerTopicKey"),

    INTEGRA(true, "arn:aws:sns:us-west-2:000000000000:droid_brand_integra", "IntegraTopicKey"),

    THIEL(true, "arn:aws:sns:us-west-2:000000000000:droid_brand_thiel", "ThielTopicKey"),

    SONUS_FABER(true, "arn:aws:sns:us-west-2:000000000000:droid_brand_sonus_faber", "SonusFaberTopicKey"),

    ROTEL(true, "arn:aws:sns:us-west-2:000000000000:droid_brand_rotel", "RotelTopicKey"),

    ARCAM(true, "arn:aws:sns:us-west-2:000000000000:droid_brand_arcam", "ArcamTopicKey"),

    ACE(true, "arn:aws:sns:us-west-2:000000000000:droid_brand_ace", "AceTopicKey"),

    SOUNDCAST(true, "arn:aws:sns:us-west-2:000000000000:droid_brand_soundcast",
            "SoundcastTopicKey"),

    PHILIPS("Fabrikam", "com.philips.playfi", true, "arn:aws:sns:us-west-2:000000000000:droid_brand_philips",
            "PhilipsTopicKey"),

    PORSCHE("Tailspin", "com.porsche.playfi", true, "arn:aws:sns:us-west-2:000000000000:droid_brand_porsche",
            "PorscheTopicKey"),

    /**
     * Brand for test environments.
     */
    SOLROVIA_TEST(false, null, null),

    /**
     * Unknown brand.
     */
    UNKNOWN(false, null, null),;

    /**
     * Brands built through this constructor have null display and package names, so those getters
     * return null for them.
     */
    private Brand(final boolean pushEnabled, final String topicArn, final String topicKey) {
        this(null, null, pushEnabled, topicArn, topicKey);
    }

    private Brand(final String displayName, final String packageName, final boolean pushEnabled, final String topicArn,
                  final String topicKey) {
        this.displayName = displayName;
        this.packageName = packageName;
        this.pushEnabled = pushEnabled;
        this.topicArn = topicArn;
        this.topicKey = topicKey;

        // A push-enabled brand must have both topic values. This check runs during enum
        // initialization. A missing value therefore stops the whole Brand class from loading with
        // an ExceptionInInitializerError, not just one constant.
        if (pushEnabled && (topicArn == null || topicKey == null)) {
            throw new IllegalArgumentException("Config is mandatory for push notification");
        }
    }

    /**
     * Gets the display name of the Brand.
     *
     * @return The name of the brand.
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Gets the name of the package associated to the Brand.
     *
     * @return The name of the application package.
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * Gets the topic ARN for an SNS topic associated to the Brand's network notifications.
     *
     * @return The ARN (Amazon Resource Name) of the sns topic.
     */
    public String getTopicArn() {
        return topicArn;
    }

    /**
     * Gets the topic key for for an SNS topic associated to the Brand's network notifications.
     *
     * @return The topic key for for an SNS topic.
     */
    public String getTopicKey() {
        return topicKey;
    }

    /**
     * Tells wether Push notifications are sent for the Brand.
     *
     * @return true if enabled
     */
    public boolean isPushEnabled() {
        return pushEnabled;
    }

    private final String displayName;
    private final String packageName;
    private final boolean pushEnabled;
    private final String topicArn;
    private final String topicKey;
}
