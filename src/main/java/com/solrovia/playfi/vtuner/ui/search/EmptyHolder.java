/*
 * Declares a package-private class with no members of its own.
 */
package com.solrovia.playfi.vtuner.ui.search;

class EmptyHolder {
}
