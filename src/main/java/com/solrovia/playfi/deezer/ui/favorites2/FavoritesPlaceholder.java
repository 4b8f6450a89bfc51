/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.solrovia.playfi.deezer.ui.favorites2;

class FavoritesPlaceholder {

}
