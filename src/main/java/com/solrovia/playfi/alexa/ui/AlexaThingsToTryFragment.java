/*
 * Shows the Alexa things-to-try screen and decides where leaving it leads, using two flags read
 * from the fragment arguments at attach time. createContentView inflates the layout, binds the
 * views, and makes the Alexa app name inside the learn-more text tappable. Both the done button
 * handler and isToggled route by those flags, posting local broadcasts either to the app main menu
 * or to pop back to the entry tagged AlexaFragment. The broadcast manager obtained in onAttach
 * must exist before either of them runs.
 */
package com.solrovia.playfi.alexa.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Optional;
import butterknife.Unbinder;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.BaseActionBarFragment;
import com.solrovia.playfi.widget.Toggleable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class AlexaThingsToTryFragment extends BaseActionBarFragment implements Toggleable {

    private boolean enteredFromPlayfiSetup;
    private boolean completedAlexaSetup;
    private LocalBroadcastManager broadcastManager;
    private Unbinder unbinder;

    TextView mLearnMoreTextView;
    Button mDoneButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        broadcastManager = LocalBroadcastManager.getInstance(context);

        // Reset on every attach so that a missing bundle leaves this flag false;
        // completedAlexaSetup is only written when arguments exist.
        enteredFromPlayfiSetup = false;
        Bundle args = getArguments();
        if(args != null) {
            enteredFromPlayfiSetup = args.getBoolean("com.solrovia.playfi.alexa.ui.entered_from_playfi_setup", false);
            completedAlexaSetup = args.getBoolean("com.solrovia.playfi.alexa.ui.completed_alexa_setup", false);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is set in createContentView, so this relies on that having run for the current
        // view.
        unbinder.unbind();
    }

    @Override
    public boolean isToggled() {
        // Setup entry wins over completed setup: with both flags true only the main-menu broadcast
        // is sent, with refresh false, and false is returned. With neither flag set, nothing is
        // sent and true is returned.
        if(enteredFromPlayfiSetup) {
            sendAppMainMenuIntent(false);
            return false;
        } else if(completedAlexaSetup) {
            sendPopToAlexaFragmentIntent();
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getThemedContext().getResources().getString(R.string.Alexa_Things_to_try);
    }

    @Override
    protected boolean isCustomActionBar() {
        return true;
    }

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Alexa;
    }

    @Override
    protected String getTagName() {
        return "AlexaThingsToTryFragment";
    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alexa_fragment_things_to_try, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Create SpannableString with ClickableSpan
        String mAlexaAppString = getString(R.string.Amazon_Alexa_App);
        String mToLearnMoreText = getString(R.string.To_learn_more_and_access_additional_features_download_the_Alexa_app, mAlexaAppString);
        SpannableString mSpannableString = new SpannableString(mToLearnMoreText);
        final AlexaAppClickableSpan clickableSpan = new AlexaAppClickableSpan(this);
        // The formatted text must contain the app name, and the span covers exactly that
        // substring. For example, a name of length 10 found at index 40 gives a span from 40 to
        // 50, which excludes text typed at either edge.
        int clickSpanLocation = mToLearnMoreText.indexOf(mAlexaAppString);
        mSpannableString.setSpan(clickableSpan, clickSpanLocation, clickSpanLocation + mAlexaAppString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mLearnMoreTextView.setText(mSpannableString);

        // Make the TextView mLearnMoreTextView clickable
        mLearnMoreTextView.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    @Optional
    void doneButton() {
        // Unlike isToggled, this ignores completedAlexaSetup and always requests a menu refresh on
        // the setup path.
        if(enteredFromPlayfiSetup) {
            sendAppMainMenuIntent(true);
        } else {
            sendPopToAlexaFragmentIntent();
        }
    }

    private void sendAppMainMenuIntent(boolean refreshMenu) {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.alexa.ui.app_main_menu");
        intent.putExtra("com.solrovia.playfi.alexa.ui.extra.app_main_menu", refreshMenu);
        broadcastManager.sendBroadcast(intent);
    }

    private void sendPopToAlexaFragmentIntent() {
        Intent alexaFragmentIntent = new Intent();
        alexaFragmentIntent.setAction("com.solrovia.playfi.alexa.ui.pop_to_specified_tag");
        alexaFragmentIntent.putExtra("com.solrovia.playfi.alexa.ui.pop_tag_arg", "AlexaFragment");
        broadcastManager.sendBroadcast(alexaFragmentIntent);
    }
}
