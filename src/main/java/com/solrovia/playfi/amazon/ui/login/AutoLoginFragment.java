/*
 * Shows a loading screen while it checks whether Amazon access is available, and reports the
 * result by local broadcast. After the activity is created, and only when there is no saved state,
 * it starts AutoLoginTask, which calls AmazonManager.isEnabled off the main thread. A failed check
 * becomes an auto_login_fail broadcast carrying the error. A passing check registers
 * AutoLoginAuthCallback, whose later calls send the final success or fail broadcast.
 */
package com.solrovia.playfi.amazon.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.amazon.AmazonAuthCallback;
import com.solrovia.playfi.sdk.amazon.AmazonErrorEnum;
import com.solrovia.playfi.sdk.amazon.AmazonException;
import com.solrovia.playfi.sdk.amazon.AmazonManager;

public class AutoLoginFragment extends Fragment {

    private LocalBroadcastManager localBroadcastManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this instance across configuration changes; together with the saved-state check in
        // onActivityCreated, this means the task is not started again after a configuration
        // change.
        setRetainInstance(true);
        // Inflating through this Theme_Amazon wrapper gives the layout that theme whatever the
        // activity's theme is.
        Context contextThemeWrapper = new ContextThemeWrapper(inflater.getContext(), R.style.Theme_Amazon);
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            if(actionBar != null) {
                actionBar.setTitle("");
                actionBar.setDisplayHomeAsUpEnabled(true);

                actionBar.setIcon(new ColorDrawable(ContextCompat.getColor(contextThemeWrapper,android.R.color.transparent)));
            }
        }

        return ((LayoutInflater) contextThemeWrapper.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.generic_fragment_icon_loading, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set in onAttach, before onActivityCreated passes it to the task.
        localBroadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null) {
            new AutoLoginTask(localBroadcastManager, AmazonManager.getInstance()).execute();
        }
    }

    /**
     * Static, so it holds no reference to the fragment; everything it needs comes in through the
     * constructor.
     */
    static class AutoLoginTask extends AsyncTask<Void, Void, AmazonErrorEnum> {

        /**
         * This initialiser runs before the constructor body, so broadcastManager is still unset
         * here; the callback reads it only when Amazon calls back.
         */
        final AmazonAuthCallback callback = new AutoLoginAuthCallback(this);
        final LocalBroadcastManager broadcastManager;
        private final AmazonManager amazonManager;

        AutoLoginTask(LocalBroadcastManager localBroadcastManager, AmazonManager amazonManager) {
            this.broadcastManager = localBroadcastManager;
            this.amazonManager = amazonManager;
        }

        @Override
        protected AmazonErrorEnum doInBackground(Void... voids) {

            // Starts as SUCCESS and is replaced only when the service is disabled or the check
            // throws.
            AmazonErrorEnum amazonErrorEnum = AmazonErrorEnum.SUCCESS;

            try {
                if (!amazonManager.isEnabled()) {
                    amazonErrorEnum = AmazonErrorEnum.PLAYFI_AMAZON_SERVER_UNAVAILABLE;
                }
            } catch (AmazonException e) {
                // COULD_NOT_RESOLVE_HOST is passed through unchanged; any other exception code is
                // reported as authentication required.
                if (e.getErrorEnum() == AmazonErrorEnum.COULD_NOT_RESOLVE_HOST) amazonErrorEnum = AmazonErrorEnum.COULD_NOT_RESOLVE_HOST;
                else amazonErrorEnum = AmazonErrorEnum.PLAYFI_AMAZON_AUTHENTICATION_REQUIRED;
            }

            return amazonErrorEnum;
        }

        @Override
        protected void onPostExecute(AmazonErrorEnum amazonErrorEnum) {
            super.onPostExecute(amazonErrorEnum);
            if (amazonErrorEnum == AmazonErrorEnum.SUCCESS) {
                // No success broadcast is sent here; the registered callback sends the outcome.
                amazonManager.registerAuthCallback(callback);
            } else {
                amazonManager.setShuffle(false);
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.amazon.auto_login_fail");
                intent.putExtra("com.solrovia.playfi.amazon.extra.error_code_enum", amazonErrorEnum);
                broadcastManager.sendBroadcast(intent);
            }
        }
    }
}
