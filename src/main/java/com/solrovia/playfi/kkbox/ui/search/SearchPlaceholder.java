/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.solrovia.playfi.kkbox.ui.search;

class SearchPlaceholder {
    
}
