package com.solrovia.playfi.widget;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import c.c.a.h.b.c_2;

class RoundedBitmapTarget extends c_2 {

    private final ImageLoadCallback owner;

    RoundedBitmapTarget(ImageLoadCallback owner, ImageView imageView) {
        super(imageView);
        this.owner = owner;
    }

    @Override
    protected void a(Bitmap bitmap) {
        RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(owner.context.getResources(), bitmap);
        rounded.a(true);
        owner.imageView.setImageDrawable(rounded);
    }
}
