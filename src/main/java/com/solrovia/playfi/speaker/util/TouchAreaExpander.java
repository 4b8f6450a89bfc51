/*
 * Runnable that enlarges a view's touch target by installing a TouchDelegate on the delegate view,
 * with the view's hit rect grown by the given padding on each side. When created by
 * SpeakerHelper.expandTouchArea, the delegate view is the parent.
 */
package com.solrovia.playfi.speaker.util;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

final class TouchAreaExpander implements Runnable {
    final View view;
    final int topPadding;
    final int leftPadding;
    final int bottomPadding;
    final int rightPadding;
    final View delegateView;

    TouchAreaExpander(View view, int topPadding, int leftPadding, int bottomPadding, int rightPadding, View delegateView) {
        this.view = view;
        this.topPadding = topPadding;
        this.leftPadding = leftPadding;
        this.bottomPadding = bottomPadding;
        this.rightPadding = rightPadding;
        this.delegateView = delegateView;
    }

    @Override
    public void run() {
        // getHitRect gives the bounds in the parent's coordinates; e.g. (10,10,50,50) with padding
        // 8 on each side becomes (2,2,58,58).
        Rect rect = new Rect();
        view.getHitRect(rect);

        rect.top -= topPadding;
        rect.left -= leftPadding;
        rect.bottom += bottomPadding;
        rect.right += rightPadding;

        delegateView.setTouchDelegate(new TouchDelegate(rect, view));
    }
}
