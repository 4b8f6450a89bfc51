/*
 * Declares a package-private class with no fields or methods.
 */
package com.solrovia.playfi.qqmusic.ui;

class EmptyStub {
}
