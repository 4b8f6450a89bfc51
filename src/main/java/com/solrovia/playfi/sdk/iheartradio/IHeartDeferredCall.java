/*
 * Runnable that saves the search term given at construction to the owner session's cache whenever
 * it is run.
 */
package com.solrovia.playfi.sdk.iheartradio;

class IHeartDeferredCall implements Runnable {
    final AppSession owner;
    final String argument;
    IHeartDeferredCall(AppSession owner, String argument){
        this.owner =owner;
        this.argument = argument;
    }

    @Override
    public void run() {
        owner.getCache().saveSearch(argument);
    }
}
