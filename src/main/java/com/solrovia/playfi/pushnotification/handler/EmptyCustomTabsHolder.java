/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.solrovia.playfi.pushnotification.handler;

class EmptyCustomTabsHolder {
}
