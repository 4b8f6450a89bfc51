/*
 * Empty package-private class with no fields, methods or behavior.
 */
package com.solrovia.playfi.sdk.iheartradio;

class IHeartPlaceholder {
}
