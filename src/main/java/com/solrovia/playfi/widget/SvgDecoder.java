/*
 * Lets Glide decode an image stream into an SVG document, to be turned into a drawable by a
 * separate transcoder.
 */
package com.solrovia.playfi.widget;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

/**
 * An {@link ResourceDecoder} that converts an {@link InputStream} to an {@link SVG}.
 */
class SvgDecoder implements ResourceDecoder<InputStream, SVG> {

    @Override
    public Resource<SVG> decode(InputStream source, int width, int height)
            throws IOException {
        try {
            SVG svg = SVG.getFromInputStream(source);
            return new SimpleResource<>(svg);
        } catch (SVGParseException ex) {
            // A parse failure is rethrown as an IOException, the only checked exception decode may
            // throw; the requested width and height are not used.
            throw new IOException("Cannot load SVG from stream", ex);
        }
    }

    @Override
    public String getId() {
        // Glide uses this id as part of its cache keys, so changing it keeps earlier entries from
        // matching.
        return "com.solrovia.playfi.widget.SvgDecoder";
    }
}
