package com.solrovia.playfi.linein.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;

/**
 * Base progress fragment that shows while waiting for PlayFi events to finish editing/unlinking an existing session
 */
public abstract class EditProgressFragment extends BaseProgressFragment {

    /***************************************************
     * Fragment Lifecycle                              *
     **************************************************/

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Logger.debug(logTag, "onCreate [" + this + "]");
        // super.d must run first so that session, sourceDevice and outputDevices are set before
        // the check starts.
        super.onCreate(savedInstanceState);

        // Edits start checking right away, unlike SessionProgressFragment, which may first wait
        // for a session to be removed.
        startProgressCheck();
    }

    /***************************************************
     * Abstract Methods                                *
     **************************************************/

    /**
     * Begin checking if progress has been made in the form of an updated session
     */
    protected abstract void startProgressCheck();

    /***************************************************
     * Superclass Implementation                       *
     **************************************************/

    /**
     * Show a toast that the edits couldn't be completed and finish line-in
     */
    @Override
    protected void onSetupFailed() {
        // Failure shows the same toast as partial success, and both finish line-in rather than
        // returning to setup.
        Toast.makeText(context, R.string.LineIn_Unable_Link_Unlink_Some_Speakers, Toast.LENGTH_SHORT).show();
        finishOrRetry(true);
    }

    /**
     * Show a toast notifying the user that some speakers couldn't be linked or unlinked and finish line-in
     */
    @Override
    protected void onPartialSuccess() {
        Toast.makeText(context, R.string.LineIn_Unable_Link_Unlink_Some_Speakers, Toast.LENGTH_SHORT).show();
        finishOrRetry(true);
    }

    /**
     * Finish line-in once the edits were successful
     */
    @Override
    protected void onSuccess() {
        // Passing true broadcasts the finish action. It does not retry.
        finishOrRetry(true);
    }

    /**
     * Ask the activity to pop back to the setup fragment
     */
    protected final void popToSetupFragment() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.linein.ui.pop_to_specified_tag");
        // This tag must match the one addFragment used for the setup fragment, or the activity has
        // nothing to pop to.
        intent.putExtra("com.solrovia.playfi.linein.ui.pop_tag_extra", "LineInSetupFragment");
        broadcastManager.sendBroadcast(intent);
    }

}
