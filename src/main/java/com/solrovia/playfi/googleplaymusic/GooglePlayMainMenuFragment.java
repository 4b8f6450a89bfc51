/*
 * Shows the Google Play Music main menu as a three-row list and opens the library, playlists or
 * settings screen for the tapped row. Singletons are fetched lazily in onCreateView and again in
 * onActivityCreated, which then builds the rows and adapter. A LoadLibraryTask checks the
 * subscription in the background behind a spinner, and its completion or cancellation posts a
 * message that MainMenuHandler turns into hiding the spinner. After the check, a connection
 * timeout shows a network error, and a library that is not ready finishes the host activity.
 */
package com.solrovia.playfi.googleplaymusic;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.googleplaymusic.adapter.GooglePlayMusicListAdapter;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayErrorCode;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicException;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.player.PlayerManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GooglePlayMainMenuFragment extends ListFragment{
    /**
     * Tag and prefix used by every Logger.debug call here, so this fragment's lifecycle messages
     * can be filtered together.
     */
    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "GooglePlayMainMenuListFragment - ";

    //player and libraryManager setup
    private PlayFiController controller;
    private PlayerManager player;
    private GooglePlayMusicManager libraryManager;

    //variables for menu and adapter
    private ArrayList<String> menuItems;
    private GooglePlayMusicListAdapter adapter;

    //variables for progress dialog
    private ProgressDialog progressDialog;
    /**
     * Created with the fragment, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private MainMenuHandler handler = new MainMenuHandler(this);
    /**
     * Kept so onDestroy can cancel a check that is still running. It stays null until
     * startLoadTask is called.
     */
    private LoadLibraryTask loadTask;

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {

        // Positions follow the order in which populateMenu adds rows: 0 My Library, 1 Playlists, 2
        // Settings. Reordering one requires reordering the other.
        switch (position) {
            //My Library
            case 0:
                Intent libraryIntent = new Intent(view.getContext(), GooglePlayMyLibraryFragmentActivity.class);
                startActivityForResult(libraryIntent,0);
                break;
            //Playlists
            case 1:
                Intent playlistIntent = new Intent(view.getContext(), GooglePlayPlaylistListFragmentActivity.class);
                startActivityForResult(playlistIntent,0);
                break;
            //Settings
            case 2:
                Intent settingsIntent = new Intent(getActivity(), GooglePlayMusicSettingsFragmentActivity.class);
                startActivityForResult(settingsIntent, 0);
                break;
            default:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(logTag, logPrefix + "onCreateView()");

        // Each reference is fetched only while the field is still null, so repeated calls keep the
        // first instance. onActivityCreated() repeats the same checks.
        if(controller == null){
            controller = PlayFiController.getInstance();
        }

        if(player == null){
            player = PlayerManager.getInstance();
        }

        if(libraryManager == null) {
            libraryManager = GooglePlayMusicManager.getInstance();
        }

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.generic_fragment_list,container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.debug(logTag, logPrefix + "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);

        getListView().setFastScrollEnabled(true);

        //Start Controller and Manager if they are not already started
        if(controller == null){
            controller = PlayFiController.getInstance();
        }

        if(player == null){
            player = PlayerManager.getInstance();
        }

        if(libraryManager == null) {
            libraryManager = GooglePlayMusicManager.getInstance();
        }

        // The rows are rebuilt on each onActivityCreated call, so a recreated view gets a fresh
        // list and adapter.
        populateMenu();

    }

    private void populateMenu(){
        menuItems = new ArrayList<String>();
        menuItems.add(getResources().getString(R.string.My_Library));
        menuItems.add(getResources().getString(R.string.Playlists));
        menuItems.add(getResources().getString(R.string.Settings));

        setupAdapter();
    }

    private void setupAdapter(){
        adapter = new GooglePlayMusicListAdapter(getActivity(), R.layout.generic_list_item_simple,menuItems);
        setListAdapter(adapter);

    }

    private void showProgressDialog() {

        // The dialog is created lazily. Because hideProgressDialog nulls the field, a show after a
        // hide builds a new dialog.
        if (progressDialog == null) {
            createProgressDialog();
        }
        progressDialog.show();
    }

    private void sendDismissMessage() {

        // Hiding goes through the handler instead of a direct call. MainMenuHandler does not
        // inspect the what value 0.
        handler.sendEmptyMessage(0);
    }

    /**
     * Creates the progress dialog to be shown.
     */
    private void createProgressDialog() {

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.Please_Wait));
        // Not cancelable, so back presses and outside touches do not close the spinner on their
        // own.
        progressDialog.setCancelable(false);

        progressDialog.setOnKeyListener(new ProgressDialogKeyListener(this));
    }

    private void hideProgressDialog(Message msg) {
        // Nothing happens when no dialog exists or it is not showing, so extra dismiss messages
        // have no further effect.
        if (null != progressDialog && progressDialog.isShowing()) {
            try {
                //Explicitly hide, cancel and dismiss progress dialog.
                progressDialog.hide();
                // The catch covers an IllegalArgumentException from these calls, so the field
                // below is still reset.
                progressDialog.cancel();
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
            }
            progressDialog = null;
        }
    }

    private class LoadLibraryTask extends AsyncTask<Void, Boolean, Boolean>{

        /**
         * Stays null unless isSubscribed throws. onPostExecute reads it only after doInBackground
         * has finished.
         */
        GooglePlayErrorCode errorType;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                return libraryManager.isSubscribed();
            } catch (GooglePlayMusicException e) {
                e.printStackTrace();
                errorType = e.getErrorEnum();
            }

            // On failure the task reports false and leaves the cause in errorType.
            return false;

        }

        @Override
        protected void onCancelled() {
            // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the spinner
            // is hidden on both paths.
            sendDismissMessage();
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            // Dismissal is requested first, so the spinner goes away whichever branch follows.
            sendDismissMessage();
            super.onPostExecute(aBoolean);

            // Only a connection timeout shows the network dialog. Any other error code, or no
            // error, goes on to the library check.
            if(errorType == GooglePlayErrorCode.CONNECTION_TIMEOUT){
                showNetworkError();
                return;
            }

            // For example, a check without a timeout that finds isLibraryReady false sets result
            // code 673 and finishes the host activity.
            if (!libraryManager.isLibraryReady()){
                getActivity().setResult(673);
                getActivity().finish();
            }

        }
    }

    public void showNetworkError(){
        AlertDialogHelper networkDialog = new AlertDialogHelper();
        MainMenuDialogClickListener dismissListener = new MainMenuDialogClickListener(GooglePlayMainMenuFragment.this);
        networkDialog.show(getActivity(), getString(R.string.Network_Connection_Failure), getString(R.string.Please_Try_Again_Later), getString(R.string.OK), null, dismissListener, false);
    }

    public void startLoadTask(){
                // A new task is made on each call because an AsyncTask runs only once. The field
                // keeps the latest task for onDestroy.
                loadTask = new LoadLibraryTask();
                loadTask.execute();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Each time the screen resumes, the shared SessionState request count is reset and the
        // session is marked inactive.
        SessionState.getInstance().resetRequestCount();
        SessionState.getInstance().setActive(false);
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }


    }

    @Override
    public void onStop() {
        Logger.debug(logTag, logPrefix + "onStop()");
        super.onStop();
    }

    @Override
    public void onPause() {
        Logger.debug(logTag, logPrefix + "onPause()");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Logger.debug(logTag, logPrefix + "onDestroy()");
        if (loadTask != null) {
            // Passing true interrupts a running isSubscribed call. The cancellation then reaches
            // onCancelled, which posts the dismiss message.
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Handler used to hide the progress dialog.
     */
    static class MainMenuHandler extends Handler {
        /**
         * The weak reference lets the fragment be collected while messages are still queued. A
         * message arriving after that is ignored.
         */
        final private WeakReference<GooglePlayMainMenuFragment> activity;

        MainMenuHandler(GooglePlayMainMenuFragment fragment) {
            activity = new WeakReference<GooglePlayMainMenuFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            GooglePlayMainMenuFragment fragment = activity.get();

            if (null != fragment) {

                //Hide progress dialog
                fragment.hideProgressDialog(msg);
            }
        }
    }

}
