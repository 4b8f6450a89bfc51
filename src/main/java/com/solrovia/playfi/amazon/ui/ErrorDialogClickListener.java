/*
 * Handles an error dialog's button by acting on the first option of the service error. A blank URI
 * shows a toast. A URI containing "post" runs PostActionRunnable on a new thread. A URI containing
 * "www" is opened through AppSession.openUrl. The dialog is dismissed in every case.
 */
package com.solrovia.playfi.amazon.ui;

import android.content.DialogInterface;
import android.net.Uri;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.ZoneId;

class ErrorDialogClickListener implements DialogInterface.OnClickListener {

    final AmazonErrorDialogFragment fragment;
    final com.solrovia.playfi.sdk.amazon.Error error;
    final ZoneId speaker;

    ErrorDialogClickListener(final AmazonErrorDialogFragment fragment, final com.solrovia.playfi.sdk.amazon.Error error, final ZoneId speaker) {
        this.fragment = fragment;
        this.error = error;
        this.speaker = speaker;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        if (org.apache.commons.lang3.StringUtils.isBlank(error.getOptions()[0].getUri())) {
            Toast.makeText(fragment.getActivity().getApplicationContext(), fragment.getResources().getString(R.string.Url_Not_Available), Toast.LENGTH_LONG).show();
        } else {
            // "post" is tested first, so a URI containing both words is posted rather than opened;
            // a URI with neither word only dismisses the dialog.
            if (error.getOptions()[0].getUri().contains("post")) {
                // The report runs on its own thread; the runnable reads the error and the speaker
                // from this listener's fields.
                new Thread(new PostActionRunnable(ErrorDialogClickListener.this)).start();
            } else if (error.getOptions()[0].getUri().contains("www")) {
                Uri webpage = Uri.parse(error.getOptions()[0].getUri());
                AppSession.openUrl(fragment.getActivity(), webpage);
            }
        }
        dialog.dismiss();
    }
}
