package com.solrovia.playfi.sdk.amazon;

/**
 * Answer to a playback event report: whether it was accepted, or the server's error.
 */
public class PlaybackEventReport {

    private boolean mResponse;
    private Error mServerError;

    public boolean getResponse() {
        return mResponse;
    }

    public Error getServerError() {
        return mServerError;
    }

    public void setResponse(boolean response) {
        mResponse = response;
    }

    public void setServerError(Error serverError) {
        mServerError = serverError;
    }
}
