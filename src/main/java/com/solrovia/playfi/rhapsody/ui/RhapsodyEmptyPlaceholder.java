/*
 * Declares an empty package-private class that has no declared members.
 */
package com.solrovia.playfi.rhapsody.ui;

class RhapsodyEmptyPlaceholder {
}
