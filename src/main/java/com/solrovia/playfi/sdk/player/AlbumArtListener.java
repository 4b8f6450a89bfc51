/*
 * Callback that receives a loaded artwork Bitmap for a zone and media source, with a flag telling
 * whether it came from a local file.
 */
package com.solrovia.playfi.sdk.player;

import android.graphics.Bitmap;

import com.solrovia.playfi.sdk.controller.ZoneId;

public interface AlbumArtListener {
    public void onArtworkLoaded(ZoneId zoneId, MediaSourceType mediaSource, Bitmap bitmap, boolean isLocalFile);
}
