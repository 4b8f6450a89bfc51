/*
 * Migrates likes through the task's SiriusXmManager on a thread of its own, which
 * LoginTask.onPostExecute starts after a successful login with no 104 message.
 */
package com.solrovia.playfi.siriusxm.login;

import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;

class LoginSuccessRunnable implements Runnable {

    final SiriusXmLoginFragment.LoginTask task;

    LoginSuccessRunnable(SiriusXmLoginFragment.LoginTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.siriusXm.migrateLikes();
        } catch (SiriusXMException exception) {

        }
    }
}
