/*
 * Final, empty subclass of AbstractPlayer whose behavior all comes from AbstractPlayer.
 */
package com.solrovia.playfi.sdk.player;

public final class PlayerLibraryHolder extends AbstractPlayer { }
