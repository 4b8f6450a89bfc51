package com.solrovia.playfi.sdk.iheartradio;

/**
 * Holds the last general iHeartRadio error until the screen that shows it clears it.
 */
public class GeneralErrorState {

    private IHeartRadioError error;

    private static class InstanceHolder {
        private static final GeneralErrorState INSTANCE = new GeneralErrorState();
    }

    public static GeneralErrorState getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public IHeartRadioError getError() {
        return error;
    }

    public void setError(IHeartRadioError error) {
        this.error = error;
    }

    public void clearError() {
        error = null;
    }
}
