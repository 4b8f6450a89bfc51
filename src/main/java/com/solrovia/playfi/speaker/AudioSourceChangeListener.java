/*
 * Re-registers the owning ZoneModule for player status and queue updates when its zone's track
 * source changes, then refreshes the module's source icon, colour and state. All work goes through
 * the module's fields (zone, playerManager, moduleRegistry, settings, context, fragment), so they
 * must be set before this callback fires.
 */
package com.solrovia.playfi.speaker;

import androidx.core.content.ContextCompat;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.TrackCallback;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.speaker.util.MenuEntry;

class AudioSourceChangeListener implements TrackCallback
{
    final ZoneModule speakerFragment;

    AudioSourceChangeListener(ZoneModule speakerFragment)
    {
        this.speakerFragment = speakerFragment;
    }

    @Override
    public void onTrackChanged (ZoneId zoneId, MediaSourceType previousMediaSourceType, MediaSourceType currentMediaSourceType)
    {
        // Acts only for this module's own zone while paired, and only when the source type really
        // changed to a playable source; a switch to NO_MUSIC_SOURCE or a repeat of the same type
        // does nothing.
        if (zoneId == speakerFragment.getZoneEnum() && speakerFragment.isPaired() && previousMediaSourceType != currentMediaSourceType && currentMediaSourceType != MediaSourceType.NO_MUSIC_SOURCE)
        {
            // Both listeners are added before the preset check, so they stay registered even when
            // the rest is skipped.
            speakerFragment.playerManager.addStatusListener(speakerFragment, speakerFragment.zone);
            speakerFragment.playerManager.addQueueListener(speakerFragment, speakerFragment.zone);

            // While a preset is still starting playback, the source change is left alone so the
            // icon and state are not updated mid-preset.
            if(speakerFragment.moduleRegistry.getModuleState(speakerFragment.getModuleName()) == SpeakerPanelState.PRESET_PLAYBACK_INITIALIZATION_IN_PROGRESS)
            {
                Logger.info(speakerFragment.getModuleName(), "onAudioContentSourceChanged ignored because of PRESET");
                return;
            }
            // The content type is mapped to a service, and that service's menu entry supplies the
            // icon and colour used below.
            final MenuEntry serviceFromMediaSourceType = speakerFragment.settings.getServiceInfo(AppSession.getServiceForContent(currentMediaSourceType));
            if (serviceFromMediaSourceType.getPrimaryColorRes() != -1)
            {
                ContextCompat.getColor(speakerFragment.context, serviceFromMediaSourceType.getPrimaryColorRes());
            }
            else
            {
                ContextCompat.getColor(speakerFragment.context, R.color.modular_header_background_color);
            }
            speakerFragment.setSourceIconAndColor(serviceFromMediaSourceType, currentMediaSourceType);
            // Runs after the icon is set so the fragment rebuilds this zone's state from the new
            // source.
            speakerFragment.fragment.updateModuleState(speakerFragment.getZoneEnum());
        }
    }
}
