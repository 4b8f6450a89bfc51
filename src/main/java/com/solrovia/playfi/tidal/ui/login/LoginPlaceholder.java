/*
 * An empty package-private class that declares no members at all.
 */
package com.solrovia.playfi.tidal.ui.login;

class LoginPlaceholder {
}
