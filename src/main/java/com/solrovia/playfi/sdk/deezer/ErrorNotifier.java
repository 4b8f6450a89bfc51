/*
 * Runnable that setError posts to the main looper. It reads the manager's listener when it runs,
 * so a listener removed in between receives nothing.
 */
package com.solrovia.playfi.sdk.deezer;

class ErrorNotifier implements Runnable {

    final DeezerErrorManager owner;
    final DeezerError error;

    ErrorNotifier(DeezerErrorManager owner, DeezerError error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onError(error);
        }
    }

}
