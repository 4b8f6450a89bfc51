/*
 * Runnable that shows the activity's progress dialog for a request-metadata task, reaching the
 * activity through that task.
 */
package com.solrovia.playfi.alexa.ui;

class AlexaCallbackRefreshRunnable implements Runnable {

    final AlexaActivity.RequestMetadataTask host;

    AlexaCallbackRefreshRunnable(AlexaActivity.RequestMetadataTask host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.activity.showProgressDialog();
    }
}
