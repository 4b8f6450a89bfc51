/*
 * Declares an empty package-private class with no members at all.
 */
package com.solrovia.playfi.sdk.webserver;

class UnusedWebServerB {
}
