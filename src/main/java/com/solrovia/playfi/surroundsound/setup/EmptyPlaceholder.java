/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.solrovia.playfi.surroundsound.setup;

class EmptyPlaceholder {
}
