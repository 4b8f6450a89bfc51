/*
 * Declares a second empty package-private class with no members.
 */
package com.solrovia.playfi.sdk.rhapsody;

class RhapsodyEmptyMarkerTwo {
}
