/*
 * Lets the user type a custom base URL, prefilled from the fragment arguments, and stores the
 * trimmed text as a string preference when Enter is pressed. onAttach reads the argument and gets
 * the local broadcast manager. createContentView binds and sets up the text field, and its key
 * listener calls saveAndClose. saveAndClose writes the preference and then broadcasts a request to
 * pop back to a named fragment tag. A posted runnable shows the keyboard, and onDestroy hides it
 * while the field is still set.
 */
package com.solrovia.playfi.ifttt.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.widget.BaseActionBarFragment;
import com.solrovia.playfi.widget.ClearableEditTextHelper;

public class IFTTTCustomBaseUrlFragment extends BaseActionBarFragment {

    private Unbinder unbinder;

    private LocalBroadcastManager navigator;

    private String baseUrlArg;

    EditText mEditText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for popToAlexaSplash, which sends its pop request through this manager.
        navigator = LocalBroadcastManager.getInstance(context);

        Bundle args = getArguments();
        // Without arguments baseUrlArg stays null, and the field starts empty.
        if (args != null) {
            baseUrlArg = args.getString("com.solrovia.playfi.alexa.extra.base_url_option_string_arg");
        }
    }

    @Override
    protected String getTagName() {
        return "IFTTTCustomBaseUrlFragment";
    }

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Alexa;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return this.getThemedContext().getResources().getString(R.string.Create_Custom_Name);
    }

    @Override
    protected boolean isCustomActionBar() {
        return true;
    }

    // Saves the entered URL when Enter is pressed
    private final View.OnKeyListener keyListener = new CustomBaseUrlKeyListener(this);

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.generic_fragment_edittext, container, false);

        // Fills mEditText from the inflated view, so it must come before any use of mEditText
        // below. The returned Unbinder is released in onDestroyView.
        this.unbinder = ButterKnife.bind(this, rootView);

        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        this.mEditText.setHint(R.string.Enter_Name);
        ClearableEditTextHelper.setup(getContext(), this.mEditText);

        // A missing or empty argument leaves the field blank. Otherwise all of the text is
        // selected, so typing replaces it at once.
        if (baseUrlArg != null && !baseUrlArg.equals("")) {
            mEditText.setText(baseUrlArg);
            mEditText.selectAll();
        }
        mEditText.setOnKeyListener(keyListener);
        mEditText.requestFocus();
        // Posted so the keyboard request runs after the focus request and layout; the runnable
        // does nothing if fragment.getActivity() is null by then.
        mEditText.post(new CustomBaseUrlFocusRunnable(this));

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the keyboard using the field's window token, and only while the field reference is
        // set.
        if (mEditText != null) {
            InputMethodManager closeSoftKeyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            closeSoftKeyboard.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    final void saveAndClose() {
        // The text is trimmed before storing, so "  abc  " is saved as "abc", and an empty field
        // saves an empty string. The preference is written before the pop request is sent.
        AppSession.getInstance().setStringPreference("com.solrovia.playfi.ifttt.debug_option_last_saved_url_value", this.mEditText.getText().toString().trim());

        this.popToAlexaSplash();
    }

    /**
     * Sends a broadcast that names the tag of the fragment to return to. The pop itself is left to
     * whichever receiver handles this action.
     */
    private void popToAlexaSplash() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.alexa.ui.pop_to_specified_tag");
        intent.putExtra("com.solrovia.playfi.alexa.ui.pop_tag_arg", "AlexaConnectedSpeakerSplashScreenFragment");
        navigator.sendBroadcast(intent);
    }
}
