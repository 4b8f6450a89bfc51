package com.solrovia.playfi.sdk.amazon;

/**
 * Holds two strings and passes them unchanged to libraryService.addSearchTerm when run.
 */
class DeferredStringCall implements Runnable {
    final AmazonMusicManager owner;
    final String firstArg;
    final String secondArg;

    DeferredStringCall(AmazonMusicManager manager, String first, String second) {
        owner = manager;
        firstArg = first;
        secondArg = second;
    }

    @Override
    public void run() {
        owner.libraryService.addSearchTerm(firstArg, secondArg);
    }
}
