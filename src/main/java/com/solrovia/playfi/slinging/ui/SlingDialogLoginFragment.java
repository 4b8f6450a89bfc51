/*
 * Shows a non-cancelable card with a service icon, a title and a progress spinner while a service
 * login runs. The icon and title come from the arguments read in onCreate and are filled in
 * onCreateView. A SlingActivity host stays blurred from view creation until onDestroyView, and a
 * custom window animation style is applied to the dialog once the activity is created.
 */
package com.solrovia.playfi.slinging.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.playfi.R;

/**
 * Dialog that indicates a service login in progress.
 */
public class SlingDialogLoginFragment extends DialogFragment {

    // Designs
    ViewGroup mRootView;
    ImageView mIconView;
    TextView mTitleTextView;
    ProgressBar mProgressBar;
    ViewGroup mProgressContainer;

    // Misc
    private Unbinder unbinder;

    // Values read from the arguments
    private int serviceIconRes;
    /**
     * A missing argument leaves this null; an icon argument that is missing becomes 0 through
     * getInt.
     */
    private String titleText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.sling_login_indication_card_view, container, false);
        // The returned binder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        // Display the media elements.
        mIconView.setImageResource(serviceIconRes);
        mTitleTextView.setText(titleText);

        // Give the dialog window a transparent background and no title.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // Blurs the host while the card is shown; onDestroyView removes the blur again.
        toggleActivityBlur(true);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        toggleActivityBlur(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Called after the view is created, so the dialog and its window normally exist;
        // applyWindowAnimation checks for them either way.
        applyWindowAnimation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog is not dismissed by back presses or taps outside; it is closed only by code.
        setCancelable(false);

        Bundle args = getArguments();

        // Extract the argument bundle.
        if (args != null) {
            this.serviceIconRes = args.getInt("service_icon_drawable_res");
            this.titleText = args.getString("title_text_string");
        }
    }

    /**
     * Has no effect when the host is not a SlingActivity or when getActivity returns null.
     */
    private void toggleActivityBlur(boolean isBlurred) {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof SlingActivity) {
            if (isBlurred) {
                ((SlingActivity) fragmentActivity).showBlur();
            } else {
                ((SlingActivity) fragmentActivity).hideBlur();
            }
        }
    }

    private void applyWindowAnimation() {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null && dialog.getWindow().getAttributes() != null) {
            // Sets the enter and exit animation style of the dialog window; without it the
            // platform default applies.
            dialog.getWindow().getAttributes().windowAnimations = R.style.SlingDialogLoginAnimation;
        }
    }
}
