/*
 * A package-private class that declares no fields or methods.
 */
package com.solrovia.playfi.qobuz.ui;

class QobuzUiPlaceholder {

}
