package com.solrovia.playfi.surroundsound;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SpeakerSetupConfig;
import com.solrovia.playfi.widget.ActionBarFragment;
import com.solrovia.playfi.widget.PriorityTask;

/**
 * Screen for renaming a rear-channel speaker. The speaker arrives in the argument bundle that
 * newInstance fills.
 */
public class RearChannelRenameFragment extends ActionBarFragment {

    private static String LOG_TAG = "RearChannelRenameFragment";

    // Fragment Data
    Activity activity;
    SpeakerSetupConfig speaker;
    EditText editText;

    // Broadcast
    private androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;

    // Progress Dialog
    private ProgressDialog progressDialog;

    /**
     * Create a new instance of this fragment with the supplied speaker info.
     * @param speaker       The speaker to be renamed.
     * @return              The newly created instance.
     */
    public static RearChannelRenameFragment newInstance(SpeakerSetupConfig speaker) {
        RearChannelRenameFragment f = new RearChannelRenameFragment();

        // Supply the speaker as an argument.
        Bundle args = new Bundle();
        // This key must match the one read back in onCreate. The speaker travels in the bundle,
        // so it has to be Serializable.
        args.putSerializable("com.solrovia.playfi.surround_sound.rename_serializable_arg", speaker);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(LOG_TAG, "onCreate [" + RearChannelRenameFragment.this + "]");
        super.onCreate(savedInstanceState);
        // Reads back the speaker stored by newInstance. The hint in onActivityCreated dereferences it.
        speaker = (SpeakerSetupConfig) getArguments().getSerializable("com.solrovia.playfi.surround_sound.rename_serializable_arg");
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.debug(LOG_TAG, "onAttach [" + RearChannelRenameFragment.this + "]");
        super.onAttach(activity);
        // Kept for building the action bar, dialogs and the keyboard service. onDestroy sets it back to
        // null.
        this.activity = activity;
        // Broadcast
        localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate layout to be returned
        View v = inflater.inflate(R.layout.generic_fragment_edittext, container, false);
        editText = (EditText) v.findViewById(R.id.edittext);

        // The cast assumes the host is an AppCompatActivity. Any other host throws
        // ClassCastException here.
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.Surround_Sound);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);

            // The combined back-arrow and surround icon is mutated before tinting, so the tint
            // stays on this drawable and does not reach others sharing its state.
            Drawable drawable = androidx.core.graphics.drawable.DrawableCompat.wrap(AppSession.combineImages(getResources(),
                    AppSession.getThemeResourceId(activity, R.attr.ic_arrow_back_small),
                    R.drawable.modular_icon_surround_sound).mutate());
            androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, getResources().getColor(R.color.modular_menu_icon_color));
            actionBar.setHomeAsUpIndicator(drawable);

            // -1 means no custom title colour, and the title is left unstyled.
            if (getActionBarTextColor() != -1) {
                Spannable title = new SpannableString(actionBar.getTitle());
                title.setSpan(new ForegroundColorSpan(getResources().getColor(getActionBarTextColor())), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                actionBar.setTitle(title);
            }

            // Show separator in actionbar background
            if (hasActionBarSeparator()) {
                actionBar.setBackgroundDrawable(createActionBarBackground());
            }
        }

        // Shows the spinner again if onSaveInstanceState recorded it as showing.
        if (savedInstanceState != null && savedInstanceState.getBoolean("please_wait_dialog", false)) {
            showProgressDialog();
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The current name appears only as a hint, so the field starts empty.
        editText.setHint(speaker.getGroupLabel());
        editText.setFilters(PlayFiController.getInstance().getFilters());
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.setOnKeyListener(new EnterKeyListener(this));
        editText.setOnTouchListener(new FocusTextListener(this));
        // Focus is cleared first. The keyboard request is posted to the view, so it runs after
        // this method returns.
        editText.clearFocus();
        View v = getView();
        if (v != null) {
            v.post(new ShowKeyboardRunnable(this));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The flag is written only when a dialog exists. On restore, a missing key reads as false.
        if (progressDialog != null) {
            outState.putBoolean("please_wait_dialog", progressDialog.isShowing());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (editText != null) {
            // Hides any soft keyboard opened for the field. This is skipped if the view was never
            // created.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.activity = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dismisses a dialog that is still showing and drops the reference.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /*
    * Progress Dialog Helpers
    */

    /**
     * Convenience method to show a progress dialog.
     */
    private void showProgressDialog() {
        // Drops any existing dialog first, so only one spinner exists at a time.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(getString(R.string.Please_Wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog cannot be cancelled, so the spinner stays until onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new SearchKeyListener(this));
        progressDialog.show();
    }

    /**
     * Convenience method to dismiss the progress dialog.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Renames the speaker in the background, then pops back to the surround sound list.
     */
    class RenameTask extends PriorityTask<Void, Void, Boolean> {

        private final SpeakerSetupConfig speaker;
        private final String speakerName;

        RenameTask(SpeakerSetupConfig speaker, String speakerName) {
            this.speakerName = speakerName;
            this.speaker = speaker;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on the background thread and casts the controller result to Boolean.
            return (Boolean) PlayFiController.getInstance().dispatchCommand(4000011, "YOUR_PLAYFI_SDK_KEY", speaker, speakerName);
        }

        @Override
        protected void onPostExecute(Boolean status) {
            // Returns to the list whether or not the rename succeeded. The status is not read.
            dismissProgressDialog();
            // Pop this fragment
            Intent intent = new Intent();
            // Sends a local broadcast asking the host to pop back to the fragment tagged
            // SurroundSoundListFragment.
            intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
            intent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "SurroundSoundListFragment");
            localBroadcastManager.sendBroadcast(intent);
        }
    }
}
