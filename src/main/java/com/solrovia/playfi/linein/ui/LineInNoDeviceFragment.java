/*
 * Screen for line-in when setup cannot go on: it sets a back-arrow action bar, inflates a fixed
 * layout and can show a "more speakers needed" dialog. On first creation an argument flag asks for
 * the dialog. After re-creation, a saved flag records whether the dialog was on screen, and
 * onViewStateRestored shows it again. moreSpeakersDialog keeps the one dialog that is open, so it
 * can be dismissed before it is replaced and when the fragment is destroyed.
 */
package com.solrovia.playfi.linein.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;

public class LineInNoDeviceFragment extends Fragment {

    private AlertDialog moreSpeakersDialog;

    static LineInNoDeviceFragment newInstance() {
        return new LineInNoDeviceFragment();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // The action bar is set up only when the host is an AppCompatActivity that has a support
        // action bar. Otherwise the layout is simply inflated.
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity)activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.LineIn);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                int resourceId = AppSession.getThemeResourceId(activity, R.attr.ic_arrow_back_small);
                actionBar.setHomeAsUpIndicator(AppSession.combineImages(getContext().getResources(), resourceId, R.drawable.stream_from_ab_icon));
            }
        }
        return inflater.inflate(R.layout.line_in_no_device_layout, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The argument flag counts only when there is no saved state, so a re-created fragment
        // relies on the saved flag instead and does not open a second dialog.
        if (args != null && savedInstanceState == null) {
            if (args.getBoolean("com.solrovia.playfi.linein.ui.more_speakers_required_dialog_arg", false)) {
                // Show dialog
                showMoreSpeakersDialog();
            }
        }
    }

    private void showMoreSpeakersDialog() {
        // Any dialog already open is dismissed first, so only one is on screen and tracked at a
        // time.
        if (moreSpeakersDialog != null) {
            moreSpeakersDialog.dismiss();
            moreSpeakersDialog = null;
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.LineInStyle_AlertDialogStyle);
            alertDialogBuilder.setTitle(R.string.LineIn_More_Speakers_Needed);
            alertDialogBuilder.setMessage(R.string.More_Than_One_Speaker_Needed_Line_In);
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setOnKeyListener(new MoreSpeakersKeyListener(this));
            alertDialogBuilder.setPositiveButton(android.R.string.ok, null);
            moreSpeakersDialog = alertDialogBuilder.create();

            moreSpeakersDialog.show();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // If the dialog was never created, nothing is stored, and the later getBoolean returns
        // false, so no dialog is shown.
        if (moreSpeakersDialog != null) {
            outState.putBoolean("more_speakers_required_dialog", moreSpeakersDialog.isShowing());
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("more_speakers_required_dialog")) {
                showMoreSpeakersDialog();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed and released before the fragment is destroyed, so it does not
        // stay on screen after the fragment has gone.
        if (moreSpeakersDialog != null) {
            moreSpeakersDialog.dismiss();
            moreSpeakersDialog = null;
        }
        super.onDestroy();
    }
}
