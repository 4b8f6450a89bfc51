/*
 * Extends PlayerRegistry with a public, static and reassignable AlertDialogFragment that is
 * created when the class loads.
 */
package com.solrovia.playfi.pandora2;

import com.solrovia.playfi.sdk.player.PlayerRegistry;

public class PlayerConfig extends PlayerRegistry
{
    public static AlertDialogFragment player = new AlertDialogFragment();
}
