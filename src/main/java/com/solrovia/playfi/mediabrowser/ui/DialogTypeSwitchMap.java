/*
 * Holds a lookup table from PlaylistDialogType ordinals to small case numbers, filled once when
 * the class is first loaded.
 */
package com.solrovia.playfi.mediabrowser.ui;

import com.solrovia.playfi.dialogs.PlaylistDialogs;

// Maps DialogType ordinals to the case indices of a switch on that enum.
class DialogTypeSwitchMap {
    /**
     * Sized to the enum's current constant count, so every ordinal has a slot; slots left unset
     * stay 0 and match no case.
     */
    static final int[] $SwitchMap$com$solrovia$playfi$media$PlaylistDialogs$DialogType = new int[PlaylistDialogs.PlaylistDialogType.values().length];

    static {
        // Each assignment is guarded, so a constant missing from PlaylistDialogType at run time
        // leaves its slot at 0 instead of failing class initialisation.
        try {
            $SwitchMap$com$solrovia$playfi$media$PlaylistDialogs$DialogType[PlaylistDialogs.PlaylistDialogType.ADD_TO_PLAYLIST_DIALOG.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$media$PlaylistDialogs$DialogType[PlaylistDialogs.PlaylistDialogType.CREATE_NEW_PLAYLIST_DIALOG.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$media$PlaylistDialogs$DialogType[PlaylistDialogs.PlaylistDialogType.INVALID_NAME_DIALOG.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$media$PlaylistDialogs$DialogType[PlaylistDialogs.PlaylistDialogType.ALREADY_ADDED_TRACK_DIALOG.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
