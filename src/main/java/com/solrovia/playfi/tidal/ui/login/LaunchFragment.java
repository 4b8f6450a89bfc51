/*
 * Shows a sign-in splash screen with a text and a logo and, when its next button is tapped, sends
 * a local broadcast with the "launch_webview_login" action that carries the fragment's arguments.
 * createContentView inflates the layout and binds the view fields, and onViewCreated then fills
 * those views. A receiver is registered in onCreate. onDestroyView unbinds the views and
 * unregisters that receiver. The remaining overrides configure the action bar (custom bar,
 * subtitle, up navigation, background drawable) and return a style resource.
 */
package com.solrovia.playfi.tidal.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.BaseActionBarFragment;

public class LaunchFragment extends BaseActionBarFragment {
    /**
     * Assigned by LaunchFragment_ViewBinding when bound and set to null on unbind; package-private
     * so that class can write them.
     */
    TextView mTextView;
    ImageView mImageView;
    Button mButton;

    /**
     * Set in createContentView and used once in onDestroyView; a second unbind on the same binding
     * throws IllegalStateException.
     */
    private Unbinder unbinder;
    /**
     * Created and registered in onCreate, unregistered in onDestroyView.
     */
    private BroadcastReceiver loginReceiver;

    /**
     * Called by the next button's click listener in LaunchFragment_ViewBinding.
     */
    public void onDone() {
        Intent intent = new Intent("com.solrovia.playfi.tidal.launch_webview_login");
        // Copies the arguments so the handler of the broadcast sees the same extras; without
        // arguments only the action is sent.
        if (getArguments() != null) {
            intent.putExtras(getArguments());
        }
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected String getTagName() {
        return "LaunchFragment";
    }

    @Override
    protected boolean isActionBarSubtitleEnabled() {
        return true;
    }

    @Override
    protected boolean isCustomActionBar() {
        return true;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected Drawable createActionBarBackgroundDrawable() {
        return ContextCompat.getDrawable(getThemedContext(), R.drawable.tidal_ab_main_icon_full);
    }

    @Override
    protected int getLayoutId3() {
        // Returns a style resource, Theme_Tidal.
        return R.style.Theme_Tidal;
    }

    @Override
    protected View createContentView(Context themedContext, ViewGroup container, Bundle savedInstanceState) {
        // Inflating through the themed context's inflater makes the views resolve their attributes
        // against that context's theme.
        final LayoutInflater themedInflater = (LayoutInflater)  themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = themedInflater.inflate(R.layout.tidal_launch_fragment, container, false);
        // Fills mTextView, mImageView and mButton; setSignInContent in onViewCreated needs them to
        // be non-null.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view fields and the button listener, so nothing may touch those views after
        // this point.
        unbinder.unbind();
        getLocalBroadcastManager().unregisterReceiver(loginReceiver);
    }

    /**
     * Only valid after createContentView has bound the views.
     */
    private void setSignInContent() {

        // Sets the content for the sign in fragment
        mTextView.setText(R.string.Tidal_SignIn_Text);
        mImageView.setImageResource(R.drawable.tidal_logo_splash_screen);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        // The receiver is given a reference to this fragment.
        loginReceiver = new LaunchFragmentReceiver(this);
        getLocalBroadcastManager().registerReceiver(loginReceiver, filter);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after binding, so the bound views exist here.
        setSignInContent();
    }
}
