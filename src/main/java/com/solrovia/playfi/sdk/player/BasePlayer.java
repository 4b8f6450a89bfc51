/*
 * Names the combined player contract; it adds nothing to PlayerBase3.
 */
package com.solrovia.playfi.sdk.player;

public interface BasePlayer extends PlayerBase3 {}
