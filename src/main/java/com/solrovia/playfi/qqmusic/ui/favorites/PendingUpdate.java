/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.solrovia.playfi.qqmusic.ui.favorites;

class PendingUpdate {
}
