/*
 * Package-private class that is empty, with no fields or methods.
 */
package com.solrovia.playfi.tidal.ui.search;

class SearchStub {

}
