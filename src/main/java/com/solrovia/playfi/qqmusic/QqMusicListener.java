package com.solrovia.playfi.qqmusic;

/**
 * Outcome of a QQ sign-in or user info request: onSuccess first, then onResult, onError or
 * onStatus (cancelled).
 */
public interface QqMusicListener {
    void onSuccess();

    void onResult(Object result);

    void onError(int errorCode, String errorString);

    void onStatus(int errorCode);
}
