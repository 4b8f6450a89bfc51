/*
 * Base screen for typing a Wi-Fi password during setup. Subclasses choose the next-button
 * visibility and the action taken after a valid password. ButterKnife binds the views in
 * createContentView. onViewCreated then wires the enter key, a text watcher and the show-password
 * observer. onNextButtonClicked checks the text against the network held by SetupFacade, reached
 * through SetupViewModel. A valid password is stored on that network and passed back through
 * selectNetwork before onNextAction runs. The two warning dialogs are kept in fields so their
 * showing state survives a configuration change.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputEditText;
import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.SecurityType;
import com.solrovia.playfi.sdk.controller.WifiNetworkInfo;
import com.solrovia.playfi.setup.caprica.dialogs.DialogFactory;
import com.solrovia.playfi.setup.caprica.viewmodel.SetupViewModel;
import com.solrovia.playfi.widget.BaseActionBarFragment;

public abstract class AbsPasswordFragment extends BaseActionBarFragment {
    /**
     * These are the Bundle keys recording whether each warning dialog was showing when state was
     * saved.
     */
    private static String noPasswordDialogKey = "isNoPasswordDialog";
    private static String minPasswordDialogKey = "isMinPasswordDialog";
    protected SetupViewModel viewModel;
    protected LocalBroadcastManager callbacks;
    TextView mInfoTextView;
    TextInputEditText mPasswordEdittext;
    CheckBox mShowPasswordCheckbox;
    Button mNextButton;
    private Unbinder unbinder;
    /**
     * This text is written back into the password field each time the show-password checkbox
     * changes.
     */
    String originalPassword;
    private AlertDialog noPasswordDialog;
    private AlertDialog minPasswordDialog;

    /**
     * Swaps both the input type and the transformation method between plain and masked text.
     * Changing these can move the cursor, so the selection end is read first and restored
     * afterwards. For example, a cursor at 5 in an 8-character password stays at 5 after toggling.
     */
    private void updatePasswordVisibility(boolean showPassword) {
        final int currentSelection = mPasswordEdittext.getSelectionEnd();

        if (showPassword) {
            mPasswordEdittext.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mPasswordEdittext.setTransformationMethod(null);
        } else {
            mPasswordEdittext.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mPasswordEdittext.setTransformationMethod(new PasswordTransformationMethod());
        }

        mPasswordEdittext.setSelection(currentSelection);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The null check covers a view that was never created through createContentView, where no
        // binding exists.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // callbacks is filled as soon as the fragment is attached, before its view exists.
        callbacks = getLocalBroadcastManager();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Each flag is written on its own, so the state of every dialog that has been created is
        // saved.
        if (noPasswordDialog != null) {
            outState.putBoolean(noPasswordDialogKey, noPasswordDialog.isShowing());
        }
        if (minPasswordDialog != null) {
            outState.putBoolean(minPasswordDialogKey, minPasswordDialog.isShowing());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // At most one dialog is reopened. The no-password flag is checked first, so if both
        // dialogs were showing, only that one comes back.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean(noPasswordDialogKey, false)) {
                showNoPasswordDialog();
            } else if (savedInstanceState.getBoolean(minPasswordDialogKey, false)) {
                showMinPasswordDialog();
            }
        }
    }

    public void onNextButtonClicked() {
        // getView() is null before the view exists and after it is destroyed; unbind has nulled
        // the view fields by then.
        if (getView() != null) {

            // Spaces at both ends are trimmed, so a password of only spaces counts as empty and
            // shows the no-password dialog.
            String password = mPasswordEdittext.getText().toString().trim();
            WifiNetworkInfo network = viewModel.getSelectedNetwork();

            if (password.length() == 0 && password.contentEquals("")) {
                showNoPasswordDialog();
            } else if (AppSession.getInstance().isValidWifiPassword(network.getSecurityType().getLabel(), password)) {
                network.setPassword(password);
                viewModel.selectNetwork(network);
                onNextAction();
            } else if ((network.getSecurityType() != SecurityType.WEP && network.getSecurityType() != SecurityType.WEP_SHARED) && password.length() < 8) {
                showMinPasswordDialog();
            }
        }
    }

    /**
     * Steps, in order: 1) restore originalPassword into the field; 2) pass the given state to
     * setStoredShowPassword; 3) publish the checkbox's own checked state through setShowPassword.
     * The observer set in onViewCreated then updates the field's masking.
     */
    public void onShowPasswordCheckedChanged(boolean state) {
        mPasswordEdittext.setText(originalPassword);
        viewModel.setStoredShowPassword(state);
        viewModel.setShowPassword(mShowPasswordCheckbox.isChecked());
    }

    /**
     * Each call builds a new dialog and replaces the field, so onSaveInstanceState only looks at
     * the latest one.
     */
    protected void showMinPasswordDialog() {
        minPasswordDialog = DialogFactory.createMinPasswordDialog(getActivity());
        minPasswordDialog.show();
    }

    protected void showNoPasswordDialog() {
        noPasswordDialog = DialogFactory.createEmptyPasswordDialog(getActivity());
        noPasswordDialog.show();
    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.setup_enter_password, container, false);

        // ViewModelProviders.of(this) scopes the SetupViewModel to this fragment, so the same
        // instance is kept across configuration changes.
        viewModel = ViewModelProviders.of(this).get(SetupViewModel.class);
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPasswordEdittext.setHint(R.string.Password);
        mNextButton.setVisibility(getNextButtonVisibility());
        // Next always starts disabled, whatever visibility the subclass chooses.
        mNextButton.setEnabled(false);
        // This runs on every view creation, before any toggle by the user.
        viewModel.setStoredShowPassword(true);

        // Submit the password on the enter key
        mPasswordEdittext.setOnKeyListener((View view1, int keyCode, KeyEvent event) -> {

            // If the event is a key-down event on the "enter" button
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                // An enter press with an empty field is still consumed but does not submit. A
                // field of only spaces passes this check and then reaches the no-password dialog.
                if (mPasswordEdittext.getText().length() > 0) {
                    onNextButtonClicked();
                }
                return true;
            }
            return false;
        });

        mPasswordEdittext.addTextChangedListener(new AbsPasswordTextWatcher(this));

        WifiNetworkInfo selectedNetwork = viewModel.getSelectedNetwork();

        showNetworkName(selectedNetwork);
        // showPassword holds no value until setShowPassword is called, so the field keeps its
        // layout masking until the first toggle. Tying the observer to the view lifecycle stops it
        // when the view is destroyed.
        viewModel.getShowPassword().observe(getViewLifecycleOwner(), value -> updatePasswordVisibility(value));
    }

    /**
     * The SSID is HTML-escaped before being wrapped in a font tag for Html.fromHtml, so characters
     * such as < or & in a network name show as text, not markup. The color comes from the theme's
     * highlight attribute, resolved through the view model.
     */
    private void showNetworkName(WifiNetworkInfo network) {
        int highlightTextColor = viewModel.getHighlightTextColor(getActivity().getTheme());

        // Show the network name in a different color
        String text = String.format(getResources().getString(R.string.Enter_the_password_for_the_network),
                "<font color=\"" + ContextCompat.getColor(getThemedContext(), highlightTextColor) + "\">" + TextUtils.htmlEncode(network.getSsid()) + "</font>");
        mInfoTextView.setText(Html.fromHtml(text));
    }

    @Override
    protected int getLayoutId3() {
        // Returns a theme style, which the base class receives through getLayoutId3.
        return R.style.Theme_Brandable_Setup;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected boolean isCustomActionBar() {
        return true;
    }

    /**
     * Subclasses return a View visibility constant for the next button, for example View.VISIBLE.
     */
    protected abstract int getNextButtonVisibility();

    /**
     * Runs only after a valid password has been stored on the selected network.
     */
    protected abstract void onNextAction();

}
