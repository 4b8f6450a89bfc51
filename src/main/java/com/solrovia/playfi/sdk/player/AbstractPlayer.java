/*
 * Abstract player type adding no members to the PlayerBase2 it extends.
 */
package com.solrovia.playfi.sdk.player;

public abstract class AbstractPlayer extends PlayerBase2 {
}
