/*
 * Converts a decoded SVG held by Glide into a PictureDrawable by recording the SVG into a Picture,
 * ready for display.
 */
package com.solrovia.playfi.widget;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.caverock.androidsvg.SVG;

/**
 * An {@link ResourceTranscoder} that transcodes an {@link SVG} to an
 * Android-compatible {@link PictureDrawable}.
 */
class SvgToPictureTranscoder implements ResourceTranscoder<SVG, PictureDrawable> {

    @Override
    public Resource<PictureDrawable> transcode(Resource<SVG> toTranscode) {
        SVG svg = toTranscode.get();
        // Rendering happens once, here, and the recorded Picture is then drawn by the drawable
        // without parsing the SVG again.
        Picture picture = svg.renderToPicture();
        PictureDrawable drawable = new PictureDrawable(picture);
        return new SimpleResource<>(drawable);
    }

    @Override
    public String getId() {
        return "";
    }
}
