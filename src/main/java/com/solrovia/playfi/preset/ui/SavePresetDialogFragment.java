/*
 * Shows a card, not cancellable by back press or outside touch, with album art, a service icon and
 * two text lines taken from the arguments. After about one second it swaps them for a check mark
 * and a saved label with a scale animation. The wait is a CountdownTask of up to ten 100 ms
 * sleeps. Its progress goes into mTimer on cancel and into saved state on recreation, so a
 * recreated dialog runs only the remaining steps. Saved state also carries transitionEnded, and a
 * restored true makes onCreate dismiss the dialog; onDestroy hides the blur on the hosting
 * activity.
 */
package com.solrovia.playfi.preset.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.widget.ImageManager;
import com.solrovia.playfi.widget.PriorityTask;
import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.extra.Scale;

public class SavePresetDialogFragment extends DialogFragment {

    ViewGroup mRootView;

    ImageView mAlbumArtView;
    ImageView mIconView;

    TextView mTitleTextView;
    TextView mSubTextView;

    ImageView mCheckView;
    TextView mPresetSavedView;

    private MediaSourceType type;
    private String albumArtUrl;
    private int serviceIcon;
    private String titleText;
    private String subText;

    private Unbinder unbinder;

    private CountdownTask timerTask;
    /**
     * Countdown steps already completed, from 0 to 10; a new CountdownTask starts counting from
     * here.
     */
    private int mTimer = 0;

    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Saved and restored across recreation; a restored true makes onCreate dismiss the dialog.
     */
    boolean transitionEnded = false;

    private class CountdownTask extends PriorityTask<Integer, Void, Void> {
        /**
         * Kept as a field so onSaveInstanceState can read the live progress while the task runs.
         */
        private int count = 0;

        @Override
        protected void onCancelledWithoutResult() {
            super.onCancelledWithoutResult();
            // Copies the step reached, so the next task resumes there instead of starting over.
            mTimer = count;
        }

        @Override
        protected Void doInBackground(Integer... timers) {
            // The starting value comes from execute(mTimer). From 0 this is ten 100 ms sleeps,
            // about one second, and from 4 it is six sleeps, about 600 ms. From 10 or more the
            // loop body never runs and the task finishes at once.
            for (count = timers[0]; count < 10; count++) {
                if (isCancelled())
                    break;
                SystemClock.sleep(100);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Switches the card to its saved look once the countdown is over.
            showSavedState();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false);

        Bundle extras = getArguments();

        // The arguments must be present, and every value is read again on each creation,
        // recreation included.
        type = (MediaSourceType) extras.getSerializable("audio_content_source_enum");
        albumArtUrl = extras.getString("album_art_url_string");
        serviceIcon = extras.getInt("service_icon_drawable_res");
        titleText = extras.getString("title_text_string");
        subText = extras.getString("sub_text_string");

        if (savedInstanceState != null) {
            // Resumes the countdown at the step saved in onSaveInstanceState.
            mTimer = savedInstanceState.getInt("mTimer", 0);
            transitionEnded = savedInstanceState.getBoolean("transition_ended", false);

            if (transitionEnded) {
                dismissAfterTransition();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // While a task exists its live count is saved; otherwise the last value copied into mTimer
        // is saved.
        outState.putInt("mTimer", timerTask != null ? timerTask.count : mTimer);
        outState.putBoolean("transition_ended", transitionEnded);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.preset_saved_card_view, container, false);

        unbinder = ButterKnife.bind(this, v);

        ImageManager imageManager = ImageManager.getInstance();
        int placeholder = AppSession.getDefaultAlbumArt(type);
        // A null art URL is logged as an exception and replaced with an empty string, so the view
        // tag and the image request both get a non-null value.
        if (albumArtUrl == null) {
            Logger.recordException2(new IllegalArgumentException("SavePresetDialogFragment - mAlbumArtUrl was null! Passed from " + type));
            albumArtUrl = "";
        }
        mAlbumArtView.setTag(albumArtUrl);
        imageManager.display(albumArtUrl, mAlbumArtView, placeholder);
        mIconView.setImageResource(serviceIcon);
        mTitleTextView.setText(titleText);
        mSubTextView.setText(subText);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views; after this the view fields are null.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starts the countdown only when no task exists yet, so a pause followed by a resume does
        // not start a second one.
        if (timerTask == null) {
            timerTask = new CountdownTask();
            timerTask.execute(mTimer);
        }
    }

    private void showSavedState() {
        // When the fragment is no longer attached, the views are left alone and the dialog is
        // dismissed instead.
        if (isAdded()) {
            Scale scale = new Scale();
            scale.addListener(transitionListener);
            // beginDelayedTransition must come before the visibility changes so the Scale
            // transition animates them, and the listener attached to it receives the transition's
            // callbacks.
            TransitionManager.beginDelayedTransition(mRootView, scale);
            mAlbumArtView.setVisibility(View.INVISIBLE);
            mIconView.setVisibility(View.INVISIBLE);
            mTitleTextView.setVisibility(View.INVISIBLE);
            mSubTextView.setVisibility(View.INVISIBLE);
            mCheckView.setVisibility(View.VISIBLE);
            mPresetSavedView.setVisibility(View.VISIBLE);
        } else {
            dismissAllowingStateLoss();
        }
    }

    final void dismissAfterTransition() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Built with this fragment during construction and attached to every Scale created in
     * showSavedState.
     */
    private final Transition.TransitionListener transitionListener = new SavePresetTransitionListener(this);

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A running countdown is cancelled and dropped, which leaves mTimer at the step it
        // reached. With no task, everything queued on handler is removed and dismissAllowingStateLoss() is called.
        if (timerTask != null) {
            timerTask.cancel(true);
            timerTask = null;
        } else {
            handler.removeCallbacksAndMessages(null);
            dismissAllowingStateLoss();
        }

        FragmentActivity activity = getActivity();
        // The two checks are independent, so a host matching both types gets both hideBlurView and
        // hideBlurLayer called.
        if (activity instanceof PlayFiAppCompatActivityWithMasterVolume) {
            PlayFiAppCompatActivityWithMasterVolume playFiActivity = (PlayFiAppCompatActivityWithMasterVolume) activity;
            playFiActivity.hideBlurView();
        }

        if (activity instanceof MainActivity) {
            ((MainActivity) activity).hideBlurLayer();
        }
    }

}
