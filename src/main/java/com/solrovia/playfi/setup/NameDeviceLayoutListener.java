package com.solrovia.playfi.setup;

import android.content.res.Configuration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.solrovia.playfi.Logger;

/**
 * OnGlobalLayoutListener that keeps the audio cue button of SetupNameDeviceActivity square.
 */
class NameDeviceLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{

    final SetupNameDeviceActivity activity;

    NameDeviceLayoutListener(
            final SetupNameDeviceActivity activity
    ){
        this.activity = activity;
    }

    /**
     * Callback method when the layout is changed.
     */
    @Override
    public void onGlobalLayout() {

        // In portrait, a button that isn't square goes back to wrap content so the next layout pass
        // measures the button from its content.
        if (Configuration.ORIENTATION_PORTRAIT == activity.getResources().getConfiguration().orientation
                && activity.mAudioCueButton.getWidth() != activity.mAudioCueButton.getHeight()) {
            ViewGroup.LayoutParams params = activity.mAudioCueButton.getLayoutParams();

            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;

            activity.mAudioCueButton.setLayoutParams(params);

        }

        int i = activity.mAudioCueButton.getHeight();
        int w = activity.mAudioCueButton.getWidth();

        Logger.info("com.solrovia.playfi", "SetupNameDeviceActivity - height: " + i + ", width: " + w);

        // Both sides are set to the height; for example, 120x80 becomes 80x80. The new params
        // cause another layout, which calls this listener again.
        if ( w != i ) {
            ViewGroup.LayoutParams params = activity.mAudioCueButton.getLayoutParams();

            // make the button square, using its height
            params.height = i;
            params.width = i;

            activity.mAudioCueButton.setLayoutParams(params);

        } else {
            // already square, stop listening for layout changes
            activity.mLayoutListenerAdded = false;
            // The listener is removed only once the button is square, and the activity's flag is
            // cleared to match.
            activity.mAudioCueButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
