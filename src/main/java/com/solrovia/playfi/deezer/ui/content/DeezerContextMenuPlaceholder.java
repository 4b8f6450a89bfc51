/*
 * An empty package-private class with no fields or methods.
 */
package com.solrovia.playfi.deezer.ui.content;

class DeezerContextMenuPlaceholder {}
