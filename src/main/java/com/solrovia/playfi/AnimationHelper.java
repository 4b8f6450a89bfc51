package com.solrovia.playfi;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

public class AnimationHelper {

    /**
     * Expand the given view with a smooth animation.
     * @param v The view to expand.
     * @param animationTime The duration time of the animation.
     * @param listener The listener notified when the expansion ends.
     */
    public static void expandView(final View v, final long animationTime, final OnAnimationFinishedListener listener) {
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        // Height starts at 0 before the view becomes visible, so the first frame does not appear
        // at full size.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new ExpandAnimation(v, targetHeight);
        a.setDuration(animationTime);
        v.startAnimation(a);
        // The end listener receives the same view, so the caller knows which view finished
        // expanding.
        a.setAnimationListener(new AnimationEndListener(listener, v));
    }

    /**
     * Collapse the given view with a smooth animation.
     * @param view The view to collapse.
     * @param animationTime The duration time of the animation.
     */
    public static void collapseView(final View view, final long animationTime) {
        // Get the initial height.
        final int height = view.getMeasuredHeight();

        Animation animation = new CollapseAnimation(view, height);
        animation.setDuration(animationTime);
        view.startAnimation(animation);
    }

    public interface OnAnimationFinishedListener {
        void onExpandFinished(View view);
    }
}
