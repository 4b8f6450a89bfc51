/*
 * Declares an empty package-private class that has no members.
 */
package com.solrovia.playfi.tidal.ui.actions;

class PlaylistPlaceholder {
}
