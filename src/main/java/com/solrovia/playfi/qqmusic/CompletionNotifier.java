/*
 * Runnable that calls onComplete on the manager's m_callback, if one is set, while holding the
 * manager's lock for both check and call.
 */
package com.solrovia.playfi.qqmusic;

/**
 * Notifies the registered callback, if any.
 *
 */
class CompletionNotifier implements Runnable {
    final QqMusicSingleton manager;

    CompletionNotifier(QqMusicSingleton thisInstance) {
        manager = thisInstance;
    }

    @Override
    public void run() {
        synchronized (manager) {
            if (manager.m_callback != null) {
                manager.m_callback.onComplete();
            }
        }
    }
}
