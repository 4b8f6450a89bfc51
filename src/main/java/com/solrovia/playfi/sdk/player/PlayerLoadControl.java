/*
 * Declares a single deprecated load operation that takes a media source, a zone and a flag.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 * @deprecated This interface is deprecated.
 */
@Deprecated
public interface PlayerLoadControl extends PlayerBase3 {

    boolean load(MediaSourceType src, ZoneId player, boolean flag);
}
