package com.solrovia.playfi.dlnaplayback;

import android.content.Context;

import com.solrovia.playfi.AppState;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.presetplay.source.PresetLists;
import com.solrovia.playfi.presetplay.source.command.PresetPlayCommand;
import com.solrovia.playfi.presetplay.source.handler.PresetSourceHandler;
import com.solrovia.playfi.sdk.controller.ControllerManager;
import com.solrovia.playfi.sdk.controller.Speaker;
import com.solrovia.playfi.sdk.dlna.DlnaManager;
import com.solrovia.playfi.sdk.player.ContentSource;

import java.util.List;

/**
 * Preset handler for the DLNA source; every other content source gets false from supports and null
 * from createCommand.
 */
public class DlnaPresetHandler implements PresetSourceHandler {
    @Override
    public boolean prepare(Context context, Speaker speaker, Preset preset) {
        DlnaManager manager = DlnaManager.getInstance();
        // Readiness is read before start is called, so this returns whether the manager was
        // already initialized or starting. start is still called every time.
        boolean ready = manager.isInitialized() || manager.isStarting();
        manager.start(context);
        return ready;
    }

    @Override
    public PresetSourceHandler.SignInState getSignInState(Speaker speaker, String account) {
        return PresetSourceHandler.SignInState.NO_SIGN_IN_REQUIRED;
    }

    @Override
    public boolean supports(ContentSource source) {
        switch (source) {
            case DLNA_MEDIA:
                return true;
            default:
                return false;
        }
    }

    @Override
    public PresetPlayCommand createCommand(Preset preset, ContentSource source, String itemId, int sequence) {
        switch (source) {
            case DLNA_MEDIA: {
                boolean found = false;
                int index = 0;
                // index becomes the position of the first id equal to itemId. itemId must be
                // non-null because equals is called on it.
                for (String id : preset.getItemIds()) {
                    if (itemId.equals(id)) {
                        found = true;
                        break;
                    }
                    index++;
                }
                // An item that is not in the preset leaves index at -1, and that -1 is also passed
                // to the PresetLists helpers.
                if (!found) {
                    index = -1;
                }
                // 25 is used when the item is not part of the preset
                int value = found ? preset.getItemValues().get(index) : 25;
                List<String> items = PresetLists.itemsFrom(preset.getItemIds(), index);
                List<Integer> values = PresetLists.valuesFrom(preset.getItemValues(), index);
                List<Boolean> flags = PresetLists.flagsFrom(preset.getItemValues(), index);
                String account = AppState.getInstance().getSourceLabel(AppState.SourceType.DLNA);
                String sourceKey = source.getKey();
                String containerId = preset.getContainerId();
                String containerName = preset.getContainerName();
                String artUrl = preset.getArtUrl();
                String extra = preset.getExtra();
                ControllerManager controllerManager = ControllerManager.getInstance();
                int repeatMode = AppState.toModeValue(controllerManager.mapMode(preset.getRepeatMode()));
                int shuffleMode = AppState.toModeValue(controllerManager.mapMode(preset.getShuffleMode()));
                // A null account label is sent as an empty string. Repeat and shuffle go through
                // mapMode and then toModeValue.
                return new PresetPlayCommand(itemId, value, sequence, containerId, "", "", "", artUrl, sourceKey,
                        containerName, account == null ? "" : account, extra, "Playlist", 0, 0, repeatMode,
                        shuffleMode, preset.getStartPosition(), preset.isAutoPlay() ? 1 : 0, items, values, flags);
            }
            default:
                return null;
        }
    }

    @Override
    public void signIn(Context context, Speaker speaker, String first, String second, String third, String fourth) {}

    @Override
    public String[] getSignInOptions() {
        return null;
    }
}
