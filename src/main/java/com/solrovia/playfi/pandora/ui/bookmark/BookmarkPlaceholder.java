/*
 * Empty package-private class with no members or behavior.
 */
package com.solrovia.playfi.pandora.ui.bookmark;

class BookmarkPlaceholder {

}
