package com.solrovia.playfi.sdk.player;

class CompletionListener implements MediaRecorderGst.OnCompletionListener {

    /** The PlayFi player interacting with this listener. */
    final PlayerSingleton player;

    /**
     * Constructs a new instance with the provided PlayFi player.
     *
     * @param player PlayFi player interacting with this listener.
     */
    CompletionListener(PlayerSingleton player) {
        this.player = player;
    }

    @Override
    public void onCompletion2(int zoneId, MediaRecorderGst mp) {

        SdkLogger.debug("sdk.singleton", "PlayFiPlayerSingleton - MediaRecorderGst - onCompletion()...");
        // End of stream for a zone index. This passes true, whereas PreparedListener passes false
        // when a new stream is ready.
        PlayerControllerImpl.getInstance().syncItemState(true, zoneId);
    }
}
