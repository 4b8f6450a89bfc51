/*
 * Shows the Amazon login screen by inflating a webview layout under the Amazon theme. On first
 * creation it runs a background task that reinitializes AmazonManager and then registers
 * AmazonLoginCallback for the auth result. Results reach the rest of the app only as local
 * broadcasts. onAttach has to run before startLogin so that the task gets a non-null broadcast
 * manager. The fragment's arguments go into the static loginExtras, which the callback copies into
 * each result broadcast.
 */
package com.solrovia.playfi.amazon.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.amazon.AmazonAuthCallback;
import com.solrovia.playfi.sdk.amazon.AmazonErrorEnum;
import com.solrovia.playfi.sdk.amazon.AmazonManager;

/**
 * A simple {@link Fragment} subclass.
 */
public class AmazonLoginFragment extends Fragment {

    private View rootView;
    private LoginTask loginTask;

    // Broadcast Manager
    private LocalBroadcastManager broadcastManager;
    /**
     * Shared by all instances, and replaced only when the fragment has arguments, so a login
     * without arguments keeps the extras from an earlier one.
     */
    static Bundle loginExtras;

    @Override
    public void onResume() {
        super.onResume();
        // Checked only after the task has finished. If the manager still reports that it is not
        // initialized, a bare login_fail is sent with no error code and no extras.
        if (loginTask != null && loginTask.getStatus() == AsyncTask.Status.FINISHED) {
            AmazonManager amazonMusicLibraryWrapper = AmazonManager.getInstance();
            if (!amazonMusicLibraryWrapper.isInitialized()) {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.amazon.login_fail");
                broadcastManager.sendBroadcast(intent);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        // A retained instance keeps rootView and loginTask across configuration changes, so the
        // view is inflated once and the task is not started again.
        setRetainInstance(true);

        if (getActivity() != null && rootView == null) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            ActionBar actionBar = activity.getSupportActionBar();

            if (actionBar != null)
            {
                actionBar.setTitle(R.string.Amazon_Music);
                actionBar.setDisplayHomeAsUpEnabled(false);
            }

            // Override theme
            Context wrappedContext = new ContextThemeWrapper(inflater.getContext(), R.style.Theme_Amazon);
            // Inflating through the themed context applies Theme_Amazon to the webview layout in
            // place of the activity theme.
            LayoutInflater webviewInflater = (LayoutInflater) wrappedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = webviewInflater.inflate(R.layout.generic_fragment_webview, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only a fresh creation starts the login; a restored state skips it, so a recreated
        // fragment does not launch a second task.
        if (savedInstanceState == null) {
            startLogin();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    private void startLogin() {
        runLoginTask();
    }

    private void runLoginTask() {
        if(getArguments() != null) {
            loginExtras = getArguments();
        }

        // The task keeps its own references to the broadcast manager and the AmazonManager
        // singleton, so it stays usable on its own.
        loginTask = new LoginTask(broadcastManager, AmazonManager.getInstance());
        loginTask.execute();
    }

    static class LoginTask extends AsyncTask<Void, Void, AmazonErrorEnum> {

        final LocalBroadcastManager broadcastManager;
        private final AmazonManager authManager;
        /**
         * Built in the field initializer, so the callback holds this task before the constructor
         * body has set broadcastManager. The field is read only later, from the callback methods.
         */
        private final AmazonAuthCallback listener = new AmazonLoginCallback(this);

        LoginTask(LocalBroadcastManager broadcastManager, AmazonManager authManager) {
            this.broadcastManager = broadcastManager;
            this.authManager = authManager;
        }

        @Override
        protected AmazonErrorEnum doInBackground(Void... voids) {
            // reinitialize runs off the main thread, and the task reports SUCCESS once it returns.
            this.authManager.reinitialize();
            return AmazonErrorEnum.SUCCESS;
        }

        @Override
        protected void onPostExecute(AmazonErrorEnum errorCode) {
            super.onPostExecute(errorCode);

            if (errorCode == AmazonErrorEnum.SUCCESS) {

                // Registration happens on the main thread after reinitialize has finished, so the
                // callback attaches to the reinitialized manager.
                authManager.registerAuthCallback(listener);
            } else {
                // This failure broadcast carries the error code but not loginExtras, unlike the
                // broadcasts that AmazonLoginCallback sends.
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.amazon.login_fail");
                intent.putExtra("com.solrovia.playfi.amazon.extra.login_fail_error_code", errorCode);
                broadcastManager.sendBroadcast(intent);
            }
        }
    }
}
