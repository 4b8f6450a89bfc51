package com.solrovia.playfi.sdk.rhapsody;

/**
 * A Napster playlist (the user's or a featured one).
 */
public class RhapsodyPlaylist extends RhapsodyItem {

    private static final long serialVersionUID = 3301539096597732791L;

}
