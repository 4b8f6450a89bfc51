/*
 * Reopens the logout dialog after restoreResults posts it, using the email from the restored
 * userDetails.
 */
package com.solrovia.playfi.rhapsody.ui.settings;

class LogoutDialogRunnable implements Runnable {

    final SettingsFragment fragment;

    LogoutDialogRunnable(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        //noinspection ConstantConditions
        fragment.showLogoutDialog(fragment.userDetails.getEmail());
    }
}
