/*
 * Declares an empty package-private class with no members.
 */
package com.solrovia.playfi.amazon.ui;

class AmazonUiHelper {
}
