package com.solrovia.playfi.sdk.deezer;

/**
 * Stores a search term and its kind in the signed-in user's search history, off the calling
 * thread.
 */
class SessionReportTask implements Runnable {
    final PlayFiDeezerSingleton owner;
    final String term;
    final String type;

    SessionReportTask(PlayFiDeezerSingleton owner, String term, String type) {
        this.owner = owner;
        this.term = term;
        this.type = type;
    }

    @Override
    public void run() {
        DeezerCache store = owner.userDataStore;
        if (store != null) {
            store.addSearchHistory(term, type, String.valueOf(owner.getUserId()));
        }
    }
}
