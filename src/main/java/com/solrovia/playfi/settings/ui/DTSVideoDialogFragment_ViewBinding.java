/*
 * Binds DTSVideoDialogFragment's views: the constructor finds the image, play and video views in
 * the inflated layout, writes them into the fragment's fields and attaches a
 * StartVideoClickListener to the play view; ButterKnife.bind returns this object as the fragment's
 * Unbinder.
 */
package com.solrovia.playfi.settings.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import butterknife.Unbinder;

import com.philips.playfi.R;

/**
 * Fills the fragment's view fields and sets the play click handler. unbind() undoes both and may run
 * only once.
 */
public class DTSVideoDialogFragment_ViewBinding implements Unbinder {
    private DTSVideoDialogFragment target;

    /**
     * This keeps the play view so that unbind can still remove its click listener after the
     * fragment's field has been cleared.
     */
    private View playView;

    public DTSVideoDialogFragment_ViewBinding(final DTSVideoDialogFragment target, View source) {
        this.target = target;

        View view;
        // The required lookups throw when an id is missing from the layout or the view has a
        // different type, so a layout mismatch fails at bind time.
        target.mDTSImage = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.image, "field 'mDTSImage'", ImageView.class);
        view = butterknife.internal.Utils.findRequiredView(source, R.id.play, "field 'mPlayImage' and method 'startVideo'");
        target.mPlayImage = butterknife.internal.Utils.castView(view, R.id.play, "field 'mPlayImage'", ImageView.class);
        playView = view;
        view.setOnClickListener(new StartVideoClickListener(this, target));

        target.mDTSVideo = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.video, "field 'mDTSVideo'", VideoView.class);
    }

    @Override
    public void unbind() {
        DTSVideoDialogFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDTSImage = null;
        target.mPlayImage = null;
        target.mDTSVideo = null;

        playView.setOnClickListener(null);
        playView = null;
    }
}
