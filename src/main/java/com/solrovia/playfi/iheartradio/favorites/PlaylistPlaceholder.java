/*
 * Declares an empty package-private class with only a no-argument constructor.
 */
package com.solrovia.playfi.iheartradio.favorites;

class PlaylistPlaceholder {

    PlaylistPlaceholder() {}
}
