/*
 * Declares an empty package-private class whose constructor does nothing.
 */
package com.solrovia.playfi.sdk.kkbox;

class KkboxPlaceholder{
	
	KkboxPlaceholder() {
	}
}
