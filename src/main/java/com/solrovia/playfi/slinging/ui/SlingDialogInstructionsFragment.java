/*
 * Shows a non-cancelable card with a service icon, a two-line title and a continue button whose
 * color depends on the audio source taken from the arguments. Pressing the button sends the
 * caprica_login_activity action on the local broadcast manager. The manager is set in onAttach,
 * the arguments are read in onCreate, and both are in place before onCreateView fills the bound
 * views.
 */
package com.solrovia.playfi.slinging.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.player.MediaSourceType;

/**
 * Dialog that asks the user to continue to the service login.
 */
public class SlingDialogInstructionsFragment extends DialogFragment {

    // Designs
    ViewGroup mRootView;
    ImageView mIconView;
    TextView mTitleTextView;
    Button mButton;

    // Misc
    private Unbinder unbinder;
    /**
     * Stays null until onAttach; onContinueClicked sends nothing until then.
     */
    private LocalBroadcastManager localBroadcastManager;

    // Values read from the arguments
    private MediaSourceType audioSource;
    private int serviceIconRes;
    private String titleText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.sling_login_instructions_card_view, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Display the media elements.
        mIconView.setImageResource(serviceIconRes);
        mTitleTextView.setText(titleText);
        // Caps the title at two lines so a long title cannot grow the card.
        mTitleTextView.setMaxLines(2);

        // Depends on audioSource, which onCreate has read before this point.
        applyButtonColor();

        // Give the dialog window a transparent background and no title.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The card can only be left through the continue button or by code.
        setCancelable(false);

        Bundle args = getArguments();

        // Extract the argument bundle.
        if (args != null) {
            this.serviceIconRes = args.getInt("service_icon_drawable_res");
            this.titleText = args.getString("title_text_string");
            // The source is read under a different key than in SlingDialogFragment, so callers
            // must use this one.
            this.audioSource = (MediaSourceType) args.getSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.source_extra");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Called by the button's click listener, which the binding class installs.
     */
    void onContinueClicked() {
        if (localBroadcastManager != null) {
            localBroadcastManager.sendBroadcast(new Intent("com.solrovia.playfi.slinging.ui.caprica_login_activity"));
        }
    }

    /**
     * Three groups of source values each get their own color resource; a null source or any other
     * value keeps the button color from the layout.
     */
    private void applyButtonColor() {
        if (audioSource != null) {
            switch (audioSource) {
                case AMAZON_RADIO:
                case AMAZON_TRACK:
                    mButton.setBackgroundColor(getResources().getColor(R.color.amazon_blue));
                    break;

                case TIDAL_MEDIA:
                    mButton.setBackgroundColor(getResources().getColor(R.color.tidal_primary_button_text_color));
                    break;

                case IHEARTRADIO_CUSTOM_RADIO:
                case IHEARTRADIO_CUSTOM_TALK:
                case IHEARTRADIO_PLAYLIST:
                case IHEARTRADIO_LIVE_RADIO:
                    mButton.setBackgroundColor(getResources().getColor(R.color.iheartradio_primary_button_text_color));
                    break;
            }
        }
    }
}
