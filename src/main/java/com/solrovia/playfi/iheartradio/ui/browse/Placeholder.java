/*
 * Declares an empty package-private class with no members.
 */
package com.solrovia.playfi.iheartradio.ui.browse;

class Placeholder {
}
