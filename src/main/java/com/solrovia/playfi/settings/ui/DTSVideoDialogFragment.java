/*
 * Shows a still image, a play button and a video in a dialog with no title that is stretched to
 * fill the screen. onCreateView inflates the layout and binds the three view fields through
 * ButterKnife. onViewCreated then loads the image and the video from this app's directory on
 * external storage and attaches playback controls. onDestroyView releases the bindings. startVideo
 * hides the image and shows the video as it plays, and cancelling the dialog finishes the hosting
 * activity.
 */
package com.solrovia.playfi.settings.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.playfi.R;

public class DTSVideoDialogFragment extends androidx.fragment.app.DialogFragment {
    /**
     * These fields are filled by the binding in onCreateView and set to null again in
     * onDestroyView, so they can be used only while the view exists.
     */
    ImageView mDTSImage;
    ImageView mPlayImage;
    VideoView mDTSVideo;

    private Unbinder unbinder;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView must have run first, and the binder throws if unbind is called a second
        // time.
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // By onStart the dialog window exists, so setting MATCH_PARENT here stretches it
            // across the whole screen.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The cast requires the host to be a DTSVideoActivity; a null activity means the fragment
        // is already detached, and then nothing is finished.
        DTSVideoActivity activity = (DTSVideoActivity) getActivity();
        if (activity != null)
            activity.finishAfterTransition();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dts_video_dialog, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        // requestFeature must run before the window content is set, and DialogFragment sets that
        // content only after this method returns.
        if (window != null)
            window.requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public void startVideo() {
        mDTSVideo.requestFocus();
        mDTSVideo.start();
        mDTSImage.setVisibility(View.GONE);
        mDTSVideo.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getContext() != null) {
            com.bumptech.glide.Glide.with(getContext()).load(Environment.getExternalStorageDirectory().toString() + "/Android/data/" + getContext().getPackageName() + "/playfi_image.png").asBitmap().into(mDTSImage);
            Uri videoUri = Uri.parse(Environment.getExternalStorageDirectory().toString() + "/Android/data/" + getContext().getPackageName() + "/playfi_video.mp4");
            mDTSVideo.setVideoURI(videoUri);
            MediaController mediaController = new MediaController(getContext());
            mediaController.setAnchorView(mDTSVideo);
            //set the media controller in the VideoView
            mDTSVideo.setMediaController(mediaController);
        }
    }
}
