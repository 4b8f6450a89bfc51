package com.solrovia.playfi.tidal.ui.login;

import android.view.View;

class ChangeLoginClickListener implements View.OnClickListener {
    final RenewSubscriptionFragment fragment;

    ChangeLoginClickListener(RenewSubscriptionFragment candidate) {
        fragment = candidate;
    }

    @Override
    public void onClick(View v) {
        // Disable both buttons while the task runs; the task enables them again when done.
        v.setEnabled(false);
        fragment.renewSubscriptionButton.setEnabled(false);
        // Both buttons stay disabled until RenewSubscriptionTask finishes. Its onPostExecute2
        // re-enables them by view id.
        fragment.new RenewSubscriptionTask().execute();
    }
}
