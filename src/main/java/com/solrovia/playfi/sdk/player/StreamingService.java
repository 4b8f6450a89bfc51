package com.solrovia.playfi.sdk.player;

/**
 * Streaming service that disables the engine's foreground state when destroyed.
 */
public class StreamingService extends AbsStreamingService {

    @Override
    public void onDestroy() {
        // Foreground state is turned off before the superclass tears down the service.
        PlayerSingleton.getInstance().setForegroundEnabled(false);
        super.onDestroy();
    }

    /**
     * @return the intent action used for notification updates
     */
    @Override
    protected String getUpdateAction() {
        // AbsStreamingService takes the notification update action from this override.
        return "com.solrovia.playfi.intent.action.PLAYFI_NOTIFICATION_UPDATE";
    }
}
