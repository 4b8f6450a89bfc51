/*
 * An empty package-private class in the search package, with no members.
 */
package com.solrovia.playfi.kkbox.ui.search;

class UiPlaceholder {
}
