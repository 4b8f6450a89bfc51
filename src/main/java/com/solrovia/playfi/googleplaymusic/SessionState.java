/*
 * Process-wide session state held in one lazily created instance: an active flag, which FetchTask
 * sets when a subscription check starts, and a request counter with increment and reset.
 */
package com.solrovia.playfi.googleplaymusic;

public class SessionState {
    private String pageToken;
    private int requestCount;
    private boolean active;

    public SessionState() {
        pageToken = new String();
        requestCount = 0;
    }


    /**
     * Holder idiom: the instance is created on the first call, and class initialization makes that
     * creation thread-safe.
     */
    public static SessionState getInstance(){
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final SessionState instance = new SessionState();
    }




    public int getRequestCount() {
        return requestCount;
    }

    public void incrementRequestCount() {
        requestCount++;
    }

    public boolean isActive() {
        return active;
    }

    public void resetRequestCount() {
        requestCount = 0;
        return;
    }

    public void setActive(boolean isActive) {
        this.active = isActive;
    }

}
