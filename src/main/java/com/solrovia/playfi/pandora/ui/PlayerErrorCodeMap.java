/*
 * A package-private class with no fields or methods.
 */
package com.solrovia.playfi.pandora.ui;

class PlayerErrorCodeMap {
}
