/*
 * Runnable that calls showSignOutDialog; restoreResults posts it to the main looper to reopen the
 * dialog after the fragment is recreated.
 */
package com.solrovia.playfi.amazon.ui.settings;

class ShowSignOutDialogTask implements Runnable {
    private final AmazonSettingsFragment fragment;

    ShowSignOutDialogTask(AmazonSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.showSignOutDialog();
    }
}
