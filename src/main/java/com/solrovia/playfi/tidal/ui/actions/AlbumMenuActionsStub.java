/*
 * Declares an empty class, visible only within this package, with no declared members.
 */
package com.solrovia.playfi.tidal.ui.actions;

class AlbumMenuActionsStub {
}
