/*
 * Declares an empty package-private class with no members.
 */
package com.solrovia.playfi.radiodotcom;

class Placeholder {
}
