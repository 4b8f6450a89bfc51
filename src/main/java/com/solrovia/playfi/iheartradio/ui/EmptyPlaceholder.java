/*
 * Declares an empty package-private class that has no fields, methods or behavior.
 */
package com.solrovia.playfi.iheartradio.ui;

class EmptyPlaceholder {
}
