/*
 * Runnable that shows the activity's progress dialog for an authorize-product task, reaching the
 * activity through that task.
 */
package com.solrovia.playfi.alexa.ui;

class AlexaBinderRefreshRunnable implements Runnable {

    final AlexaActivity.AuthorizeProductTask host;

    AlexaBinderRefreshRunnable(AlexaActivity.AuthorizeProductTask host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.activity.showProgressDialog();
    }
}
