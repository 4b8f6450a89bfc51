package com.solrovia.playfi.sdk.player;

/**
 * Player with no service-specific functionality of its own.
 */
public final class DefaultPlayer2
        extends AbstractPlayer {
}
