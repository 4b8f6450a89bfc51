/*
 * Declares only an empty package-private class with no members.
 */
package com.solrovia.playfi.qqmusic.ui.search;

class SearchPlaceholder {
}
