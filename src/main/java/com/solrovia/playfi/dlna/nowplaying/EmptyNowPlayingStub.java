/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.solrovia.playfi.dlna.nowplaying;

class EmptyNowPlayingStub {

}
