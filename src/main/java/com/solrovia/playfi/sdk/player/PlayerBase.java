/*
 * Empty abstract base that DefaultPlayer extends; it declares no members.
 */
package com.solrovia.playfi.sdk.player;

public abstract class PlayerBase {
}
