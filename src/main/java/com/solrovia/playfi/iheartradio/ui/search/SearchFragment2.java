package com.solrovia.playfi.iheartradio.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.iheartradio.ui.mapping.MoreSearchResultsFragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Search fragment for IHeartRadio
 */

public class SearchFragment2 extends com.solrovia.playfi.iheartradio.ui.mapping.SearchFragment2 {

    private SearchView searchView2;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Send broadcast to the master volume fragment to hide/display the volume seekbar when the keyboard is displayed on the
     * create station screen.
     *
     * @param showKeyboard Boolean that is true (shift away the volume seekbar) or false (return the volume seekbar to standard state).
     */
    final void updateKeyboardState(boolean showKeyboard) {

        // The whole update is skipped when U() returns null, so no mode change and no broadcast
        // happen then.
        if (getActivity() != null) {
            InputMethodManager manager;
            Intent broadcastIntent = null;

            if (showKeyboard) {
                // A show request outside the more-results state does nothing at all: no keyboard,
                // no mode change, and broadcastIntent stays null.
                if (isMoreResultState()) {
                    // Show the keyboard and resize the window around it.
                    manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.showSoftInput(getView(), InputMethodManager.SHOW_IMPLICIT);

                    // The resize mode is set on every show, so the window shrinks around the
                    // keyboard only while this state lasts.
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                    broadcastIntent = new Intent("com.solrovia.playfi.iheartradio.force_hide_master_volume_footer");
                }

            } else  {

                // Do not resize the window for the keyboard.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

                broadcastIntent = new Intent("com.solrovia.playfi.iheartradio.force_show_master_volume_footer");
            }

            // Null only for a show request made outside the more-results state.
            if (broadcastIntent != null) {
                // localBroadcastManager is assigned in onAttach, so this needs the fragment to
                // have been attached first.
                localBroadcastManager.sendBroadcast(broadcastIntent);
            }
        }
    }

    @Override
    protected void onSearchTextChanged(String query) {
        super.onSearchTextChanged(query);
        // Runs after super.onSearchTextChanged, which may have changed the more-results state; the
        // checks below read the state after that change.
        if (getActivity() != null) {

            // Bring the soft input mode back in line with the current search state.
            if (!isMoreResultState() && getActivity().getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {

                // updateKeyboardState already sets the same mode and sends the footer broadcast;
                // the explicit set that follows leaves the mode unchanged.
                updateKeyboardState(false);
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

            } else if (isMoreResultState() && getActivity().getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING) {

                // The branch guarantees isMoreResultState(), so this call does show the keyboard
                // and hide the footer.
                updateKeyboardState(true);
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    protected String getSearchHint() {
        return getThemedContext().getResources().getString(R.string.IHeartRadio_Create_Station);
    }

    @Override
    protected Fragment createMoreResultFragment() {
        Fragment moreResultsFragment = new MoreSearchResultsFragment();
        Bundle args = new Bundle();
        // The more-results fragment is created with the search flag set to false.
        args.putBoolean("com.solrovia.playfi.iheartradio.extra.is_search", false );
        moreResultsFragment.setArguments(args);
        return moreResultsFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {

            ActionBar ab = ((AppCompatActivity) activity).getSupportActionBar();
            if (ab != null) {
                View customView = ab.getCustomView();
                searchView2 = customView.findViewById(R.id.generic_search_query);
            }

            //This show's the soft keyboard when the create station screen is first launched.
            if (!isSearchMode() && searchView2.hasFocus()) {
                updateKeyboardState(true);
            }

            // Listen for select station query field gaining keyboard focus, hide volume footer fragment.
            searchView2.setOnQueryTextFocusChangeListener(new SearchFocusListener(this));
        }
    }

    @Override
    protected boolean isSearchMode() {

        // Always false for this fragment.
        return false;
    }

}
