package com.solrovia.playfi.qqmusic.ui;

class SessionTokenRunnable implements Runnable {

    final QQMusicManager owner;
    final String token;

    SessionTokenRunnable(final QQMusicManager owner, final String token) {
        this.owner = owner;
        this.token = token;
    }

    @Override
    public void run() {
        // Reads libraryStore from the singleton when the thread runs, not when the runnable was
        // created, under the lock onComplete closes it with; a closed store saves nothing.
        synchronized (owner) {
            if (QQMusicManager.getInstance().libraryStore != null) {
                QQMusicManager.getInstance().libraryStore.saveSearchTerm(token);
            }
        }
    }
}
