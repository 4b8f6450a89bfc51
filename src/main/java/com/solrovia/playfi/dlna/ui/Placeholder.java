/*
 * Declares an empty package-private class that has no members.
 */
package com.solrovia.playfi.dlna.ui;

class Placeholder {}
