/*
 * Abstract player layer adding no members to PlayerBase.
 */
package com.solrovia.playfi.sdk.player;

public abstract class PlayerBase2 extends PlayerBase {
}
