/*
 * Shows a non-cancelable card with the track's art, service icon, title and subtitle, read from
 * the arguments in onCreate and filled into views bound in onCreateView. While its view exists,
 * the SlingActivity host stays blurred. Callers report the outcome with showErrorState, which
 * tints the transfer icon and spinner red, or showSuccessState, which recolors them green with a
 * transition, shows the completed bar and notifies the listener given to setTransitionListener.
 */
package com.solrovia.playfi.slinging.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.transitionseverywhere.Recolor;
import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionManager;

/**
 * Dialog that shows the track being transferred and the transfer progress.
 */
public class SlingDialogFragment extends DialogFragment {

    // Designs
    ViewGroup mRootView;
    /**
     * These view fields are filled by SlingDialogFragment_ViewBinding when the view is created and
     * set back to null by unbind.
     */
    ImageView mAlbumArtView;
    ImageView mIconView;
    TextView mTitleTextView;
    TextView mSubTextView;
    ImageView mSlingIcon;
    ProgressBar mProgressBar;
    ProgressBar mCompleteProgressBar;
    ViewGroup mProgressContainer;

    // Misc
    private Unbinder unbinder;

    // Values read from the arguments
    private Bitmap albumArt;
    /**
     * Holds 0 when the argument is missing, since getInt falls back to 0.
     */
    private int serviceIconRes;
    private String titleText;
    private String subText;
    private MediaSourceType audioSource;

    /**
     * Attached to the recolor transition in showSuccessState; if it is set after that call, it is
     * not notified.
     */
    private Transition.TransitionListener transitionListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.sling_transfer_card_view, container, false);
        // The binder is kept so that onDestroyView can release the views.
        unbinder = ButterKnife.bind(this, view);

        // Display the media elements.
        if (albumArt != null) {
            mAlbumArtView.setImageBitmap(albumArt);
        } else {
            // With no decoded art, a default image chosen by the audio source is shown.
            mAlbumArtView.setImageResource(AppSession.getDefaultAlbumArt(audioSource));
        }
        mIconView.setImageResource(serviceIconRes);
        mTitleTextView.setText(titleText);
        mSubTextView.setText(subText);

        // Give the dialog window a transparent background and no title.
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The transparent background lets the card's own layout shape the dialog over the
            // blurred activity.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // Blurs the host while the card is shown; onDestroyView removes the blur again.
        toggleActivityBlur(true);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back presses and taps outside the card do not dismiss it; it is closed only by code.
        setCancelable(false);

        Bundle args = getArguments();

        // Extract the argument bundle.
        if (args != null) {
            this.audioSource = (MediaSourceType) args.getSerializable("audio_content_source_enum");
            byte[] albumArtByteArray = args.getByteArray("album_art_byte_array");
            if (albumArtByteArray != null) {
                // If the bytes cannot be decoded, albumArt stays null and onCreateView falls back
                // to the default art.
                this.albumArt = BitmapFactory.decodeByteArray(albumArtByteArray, 0, albumArtByteArray.length);
            }
            this.serviceIconRes = args.getInt("service_icon_drawable_res");
            this.titleText = args.getString("title_text_string");
            this.subText = args.getString("sub_text_string");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; a later call to the state methods would then find them
        // null.
        unbinder.unbind();
        toggleActivityBlur(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }


    /**
     * Skips the tint while the fragment is not added to an activity; red leaves the spinner
     * visible.
     */
    public void showErrorState() {
        if (isAdded()) {
            applyProgressColor(Color.RED);
        }
    }

    public void showSuccessState() {
        if (isAdded()) {
            // The recolor transition animates the color change inside the progress container and
            // reports to the stored listener.
            Transition recolor = new Recolor();
            recolor.addListener(transitionListener);
            TransitionManager.beginDelayedTransition(mProgressContainer, recolor);
            applyProgressColor(Color.GREEN);
        }
    }

    public void setTransitionListener(Transition.TransitionListener listener) {
        this.transitionListener = listener;
    }

    /**
     * The icon is wrapped before tinting so the tint also works on older platform drawables. The
     * spinner's indeterminate drawable must be a RotateDrawable for the cast below.
     */
    private void applyProgressColor(@ColorInt int color) {
        // Update sling and progress bar color.
        Drawable wrappedDrawable = DrawableCompat.wrap(mSlingIcon.getDrawable());
        DrawableCompat.setTint(wrappedDrawable, color);
        mProgressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ((RotateDrawable)mProgressBar.getIndeterminateDrawable()).setToDegrees(0);
        // Only green swaps the spinner for the completed bar; red keeps the spinner, tinted and
        // stopped.
        if (color == Color.GREEN) {
            mCompleteProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Has no effect when the host is not a SlingActivity or when the fragment is detached and
     * getActivity returns null.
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
}
