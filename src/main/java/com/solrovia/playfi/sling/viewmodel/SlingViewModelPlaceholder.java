package com.solrovia.playfi.sling.viewmodel;

/**
 * Empty package-private class with no members; nothing in it runs.
 */
class SlingViewModelPlaceholder {

}
