/*
 * One-shot global layout listener that runs once the info text view has been laid out. It hides
 * the subtitle and makes the info view span the full measured height of the track metadata holder,
 * centered and with no padding.
 */
package com.solrovia.playfi.vtuner.ui.nowplaying;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.philips.playfi.R;

class MetadataLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final VtunerNowPlayingFragment host;
    private final TextView infoView;
    private final TextView subtitleView;

    MetadataLayoutListener(VtunerNowPlayingFragment host, TextView info, TextView subtitle) {
        this.host = host;
        infoView = info;
        subtitleView = subtitle;
    }

    @Override
    public void onGlobalLayout() {
        // The listener removes itself first so it runs only once; otherwise the layout caused by
        // the setLayoutParams call below would trigger it again.
        infoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        // The fragment's view can be gone by the time layout finishes, and in that case nothing
        // changes.
        if (null != host.getView()) {
            LinearLayout trackHolder = (LinearLayout)
                    host.getView().findViewById(R.id.trackMetadataHolder);

            // The holder's height is read after layout and fixed as a pixel height, so later
            // changes to the holder's size don't reach the info view.
            int height = trackHolder.getHeight();
            subtitleView.setVisibility(View.GONE);

            infoView.setGravity(Gravity.CENTER);
            infoView.setPadding(0, 0, 0, 0);
            infoView.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, height));
        }
    }
}
