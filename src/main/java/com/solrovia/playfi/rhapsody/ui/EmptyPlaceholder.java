/*
 * Declares an empty package-private class with no members.
 */
package com.solrovia.playfi.rhapsody.ui;

class EmptyPlaceholder {

}
