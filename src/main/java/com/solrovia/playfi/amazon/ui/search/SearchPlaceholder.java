package com.solrovia.playfi.amazon.ui.search;

/**
 * A placeholder.
 */
class SearchPlaceholder {
}
