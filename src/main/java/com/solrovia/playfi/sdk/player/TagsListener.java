package com.solrovia.playfi.sdk.player;

class TagsListener implements MediaRecorderGst.OnGotTagsListener {

    /** The PlayFi player interacting with this listener. */
    final PlayerSingleton player;

    /**
     * Constructs a new instance with the provided PlayFi player.
     *
     * @param player PlayFi player interacting with this listener.
     */
    TagsListener(PlayerSingleton player) {
        this.player = player;
    }

    @Override
    public void onGotTags2(int zoneId, String tags, String tagsAttributes) {

        // Tags are only logged here; neither the tags nor their attributes are stored or
        // forwarded.
        SdkLogger.warning("sdk.singleton", "PlayFiPlayerSingleton - MediaRecorderGst - onGotTags()...");

    }
}
