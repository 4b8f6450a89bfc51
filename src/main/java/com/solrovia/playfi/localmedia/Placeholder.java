/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.solrovia.playfi.localmedia;

class Placeholder {
}
