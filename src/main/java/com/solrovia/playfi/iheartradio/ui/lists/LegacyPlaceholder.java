/*
 * Declares an empty package-private class that holds no fields or methods.
 */
package com.solrovia.playfi.iheartradio.ui.lists;

class LegacyPlaceholder {}
