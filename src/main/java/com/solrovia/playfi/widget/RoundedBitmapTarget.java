/*
 * Glide bitmap target that does not set the bitmap directly. It wraps the bitmap in a circular
 * RoundedBitmapDrawable built with the callback's context resources and sets that on the
 * callback's image view.
 */
package com.solrovia.playfi.widget;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

class RoundedBitmapTarget extends BitmapImageViewTarget {

    private final ImageLoadCallback owner;

    RoundedBitmapTarget(ImageLoadCallback owner, ImageView imageView) {
        super(imageView);
        this.owner = owner;
    }

    @Override
    protected void setResource(Bitmap bitmap) {
        RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(owner.context.getResources(), bitmap);
        rounded.setCircular(true);
        owner.imageView.setImageDrawable(rounded);
    }
}
