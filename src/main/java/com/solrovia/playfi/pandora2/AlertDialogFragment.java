/*
 * Declares a final subclass of PlayerBase2 that adds no members.
 */
package com.solrovia.playfi.pandora2;

import com.solrovia.playfi.sdk.player.PlayerBase2;

public final class AlertDialogFragment extends PlayerBase2 {


}
