/*
 * Declares a package-private class with an empty body.
 */
package com.solrovia.playfi.qqmusic;

class UnusedLibraryStub {
}
