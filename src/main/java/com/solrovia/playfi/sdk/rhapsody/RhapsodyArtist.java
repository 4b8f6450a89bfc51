/*
 * Adds only a serialVersionUID; the id and name come from RhapsodyItem.
 */
package com.solrovia.playfi.sdk.rhapsody;

/**
 * A Napster artist.
 */
public class RhapsodyArtist extends RhapsodyItem {

    private static final long serialVersionUID = 8171062493987652834L;

}
