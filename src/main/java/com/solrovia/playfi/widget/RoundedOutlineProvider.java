package com.solrovia.playfi.widget;

import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * A custom outline provider to clip a view with rounded edges.
 */
public class RoundedOutlineProvider extends ViewOutlineProvider {

    /**
     * In pixels, applied to all four corners.
     */
    int radius; //the radius of the edge rounding

    /**
     * @param radius the radius of the rounded edges
     */
    public RoundedOutlineProvider(int radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View v, Outline outline) {
        //build the rounded border path
        Path borderPath = new Path();
        // The size is read on every call, so the outline follows the view's current bounds; a zero
        // size gives an empty rectangle.
        RectF rect = new RectF(0, 0, v.getWidth(), v.getHeight());
        borderPath.addRoundRect(rect, radius, radius, Path.Direction.CW);

        outline.setConvexPath(borderPath);
        // Spans the whole view with rounded corners, e.g. a 100x40 view with radius 8 gets 8-pixel
        // corner arcs.
        outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
    }
}
