/*
 * Final player type adding no members to PlayerBase2.
 */
package com.solrovia.playfi.sdk.player;

public final class SimplePlayer
        extends PlayerBase2 {
}
