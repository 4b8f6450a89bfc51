/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.solrovia.playfi.appwidget.first;

class FirstWidgetPlaceholder {
}
