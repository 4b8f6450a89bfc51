package com.solrovia.playfi.settings.ui;

import android.app.Dialog;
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

/**
 * Full-screen dialog that shows a still image and plays a video. Both are read from files under
 * the app's folder on external storage.
 */
public class DTSVideoDialogFragment extends androidx.fragment.app.d_2 {
    ImageView mDTSImage;
    ImageView mPlayImage;
    VideoView mDTSVideo;

    private Unbinder unbinder;

    @Override
    public void Na() {
        super.Na();
        // The bound view fields are null after this, and unbinding a second time throws.
        // startVideo must not run after this point.
        unbinder.a();
    }

    @Override
    public void Ra() {
        super.Ra();
        final Dialog dialog = jb();
        // The dialog and its window may be null. The layout is stretched to fill the screen only
        // when both exist.
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void Sa() {
        super.Sa();
        // Closing this dialog also ends the host activity. The cast assumes the host is always a
        // DTSVideoActivity.
        DTSVideoActivity activity = (DTSVideoActivity) U();
        if (activity != null)
            activity.finishAfterTransition();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dts_video_dialog, container, false);
        unbinder = ButterKnife.a(this, view);
        return view;
    }

    @Override
    public Dialog o(Bundle savedInstanceState) {
        Dialog dialog = super.o(savedInstanceState);

        Window window = dialog.getWindow();
        // requestFeature must run before any content is added, so the title bar is removed here
        // while the dialog is being built.
        if (window != null)
            window.requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Called by the play image's click listener. It hides the still image and shows the video in
     * its place.
     */
    public void startVideo() {
        mDTSVideo.requestFocus();
        mDTSVideo.start();
        mDTSImage.setVisibility(View.GONE);
        mDTSVideo.setVisibility(View.VISIBLE);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        // Without a context nothing is loaded, and the video view is left with no source.
        if (ba() != null) {
            c.c.a.k.a(this).a(Environment.getExternalStorageDirectory().toString() + "/Android/data/" + ba().getPackageName() + "/playfi_image.png").f().a(mDTSImage);
            // The video sits in the same folder as the image, for example <external
            // storage>/Android/data/<package>/playfi_video.mp4.
            Uri videoUri = Uri.parse(Environment.getExternalStorageDirectory().toString() + "/Android/data/" + ba().getPackageName() + "/playfi_video.mp4");
            mDTSVideo.setVideoURI(videoUri);
            MediaController mediaController = new MediaController(ba());
            mediaController.setAnchorView(mDTSVideo);
            //set the media controller in the VideoView
            mDTSVideo.setMediaController(mediaController);
        }
    }
}
