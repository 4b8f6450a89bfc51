/*
 * Shows a themed screen where the user enters a username to ask for a password reset. onCreateView
 * inflates the layout and sets up the action bar. onActivityCreated then looks up the input method
 * service and wires three helper listeners to the field and button. Those helpers read this
 * fragment's package-private fields directly, so the fields must be set before any touch, edit or
 * click arrives. The confirmation dialog is not shown here; it is requested through a local
 * broadcast.
 */
package com.solrovia.playfi.soundmachine.ui.password;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineManager;
import com.solrovia.playfi.soundmachine.ui.AlertDialogFragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ResetPasswordFragment extends Fragment {

    /**
     * Read on a worker thread by ResetPasswordRunnable.
     */
    SoundMachineManager soundMachineManager;
    /**
     * Null until setupViews runs; the helper listeners read it without a check.
     */
    EditText usernameEditText;
    Button resetButton;
    /**
     * Used by ResetPasswordClickListener to hide the keyboard.
     */
    InputMethodManager inputMethodManager;

    /**
     * Must run after onCreateView, because getView() returns null before then and no listener
     * would be attached.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupViews() {
        /*
          UI References
         */
        View view = getView();

        if (view != null) {
            usernameEditText = view.findViewById(R.id.username_edittext);
            resetButton = view.findViewById(R.id.button1);

            usernameEditText.addTextChangedListener(new PasswordTextWatcher(this));
            usernameEditText.setOnTouchListener(new ClearTextTouchListener(this));
            resetButton.setOnClickListener(new ResetPasswordClickListener(this));
        }
    }

    /**
     * Skipped when the activity is gone or finishing, since the application context comes from it.
     * Otherwise it broadcasts an intent on a fixed action, with the title, message, upper-case OK
     * label and RESET_PASSWORD tag under fixed extra keys.
     */
    final void showResetPasswordDialog() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            Intent intent = new Intent();
            intent.putExtra("alert_dialog_title", getString(R.string.SoundMachine_Password_Sent));
            intent.putExtra("alert_dialog_message", getString(R.string.SoundMachine_Password_Reset_Message));
            intent.putExtra("alert_dialog_positive_button_text", getResources().getString(R.string.OK).toUpperCase());
            intent.putExtra("alert_dialog_taskenum", AlertDialogFragment.ErrorType.RESET_PASSWORD);
            intent.setAction("com.solrovia.playfi.soundmachine.alert_dialog_fragment");
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wrapping the inflater's context applies the reset-password style to the inflated views
        // without changing the activity's theme.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(inflater.getContext(), R.style.Theme_SoundMachine_ResetPasswordStyle);

        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            actionBar.setTitle(getString(R.string.Reset_Password));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.soundmachine_arrow_back);
        }

        // The inflater is taken from the themed wrapper so the style takes effect. attachToRoot is
        // false because the fragment framework adds the view itself.
        return ((LayoutInflater) contextThemeWrapper.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.soundmachine_reset_password_layout, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fetched again in onActivityCreated, so the field is set before the views are wired.
        soundMachineManager = SoundMachineManager.getInstance();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Retaining the instance keeps these fields across configuration changes. The views are
        // rebuilt, and they are rewired here for each new activity.
        setRetainInstance(true);

        soundMachineManager = SoundMachineManager.getInstance();

        if (getActivity() != null) {
            inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        setupViews();
    }
}
