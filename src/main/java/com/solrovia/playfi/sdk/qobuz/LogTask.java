/*
 * Runnable that captures a tag and message when it is built and, when run, passes both to the
 * manager's reports object through addSearchTerm.
 */
package com.solrovia.playfi.sdk.qobuz;

class LogTask implements Runnable {
    final QobuzManager owner;
    final String tag;
    final String message;

    LogTask(QobuzManager owner, String tag, String message) {
        this.owner = owner;
        this.tag = tag;
        this.message = message;
    }

    public void run() {
        owner.mReports.addSearchTerm(tag, message);
    }
}
