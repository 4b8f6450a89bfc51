/*
 * Static helpers for the sling UI that keep no state between calls. Two bind views to listeners
 * that pass a fixed ZoneId to a callback. One maps a MediaSourceType to a new
 * TransferPlaybackFactory for that service. Two flatten the device names of every group except a
 * given one.
 */
package com.solrovia.playfi.sling.ui;

import android.view.View;

import com.solrovia.playfi.pandora.PandoraSourceProvider;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sling.support.TransferPlaybackFactory;
import com.solrovia.playfi.soundmachine.ui.SoundMachineSlingUtil;
import com.solrovia.playfi.dlnaplayback.DlnaHandoffHandler;
import com.solrovia.playfi.vtuner.VTunerMediaSourceProvider;
import com.solrovia.playfi.deezer.bridge.DeezerSlingHelper;
import com.solrovia.playfi.siriusxm.SiriusXmPlaybackSourceResolver;
import com.solrovia.playfi.tidal.TidalContainerInfoProvider;
import com.solrovia.playfi.presets.IHeartRadioSourceFactory;
import com.solrovia.playfi.amazon.ui.AmazonSlingInfoProvider;
import com.solrovia.playfi.rhapsody.source.RhapsodySourceResolver;
import com.solrovia.playfi.qobuzplayback.QobuzBrowseAdapter;
import com.solrovia.playfi.tunein.support.TuneInBrowseProvider;

import java.util.ArrayList;
import java.util.List;

public class SlingViewHelper {

    /**
     * Each call installs a new listener that captures this zone and replaces any long-click
     * listener already on the view. The callback receives the zone, not the view.
     */
    public static void bindLongClick(View view, ZoneId zone, ZoneLongClickListener.LongClickCallback callback) {
        view.setOnLongClickListener(new ZoneLongClickListener(zone, callback));
    }

    /**
     * Same pattern for plain clicks: the listener captures the zone so the callback can tell which
     * zone was tapped without inspecting the view.
     */
    public static void bindClick(View view, ZoneId zone, ZoneClickListener.ZoneSelectionCallback callback) {
        view.setOnClickListener(new ZoneClickListener(zone,callback));
    }

    /**
     * Returns a fresh instance on every call. A type not named in the switch falls through with no
     * default and yields null, so callers must check the result. A null type throws
     * NullPointerException at the switch.
     */
    public static TransferPlaybackFactory createMediaAdapter(MediaSourceType type) {
        TransferPlaybackFactory answer = null;

        switch (type) {
            case PANDORA_MEDIA:
                answer = new PandoraSourceProvider();
                break;
            case DLNA_MEDIA:
                answer = new DlnaHandoffHandler();
                break;
            case VTUNER_RADIO:
            case VTUNER_AUTOMATED_TEST:
                answer = new VTunerMediaSourceProvider();
                break;
            case DEEZER_TRACK:
            case DEEZER_ARTIST:
            case DEEZER_RADIO:
                answer = new DeezerSlingHelper();
                break;
            case SIRIUSXM_RADIO:
            case SIRIUSXM_EPISODE:
                answer = new SiriusXmPlaybackSourceResolver();
                break;
            case TIDAL_MEDIA:
                answer = new TidalContainerInfoProvider();
                break;
            case IHEARTRADIO_CUSTOM_RADIO:
            case IHEARTRADIO_LIVE_RADIO:
            case IHEARTRADIO_CUSTOM_TALK:
            case IHEARTRADIO_PLAYLIST:
                answer = new IHeartRadioSourceFactory();
                break;
            case AMAZON_TRACK:
            case AMAZON_RADIO:
                answer = new AmazonSlingInfoProvider();
                break;
            case RHAPSODY_TRACK:
            case RHAPSODY_RADIO:
                answer = new RhapsodySourceResolver();
                break;
            case QOBUZ_TRACK:
                answer = new QobuzBrowseAdapter();
                break;
            case TUNEIN_PODCAST:
            case TUNEIN_STATION:
                answer = new TuneInBrowseProvider();
                break;
            case SOUNDMACHINE_MEDIA:
                answer = new SoundMachineSlingUtil();
                break;
        }

        return answer;
    }

    /**
     * Asks the shared controller for the groups sorted by connection to zoneId, drops zoneGroup,
     * and flattens the rest into device names in that order. A null group list yields an empty
     * list, never null.
     */
    public static List<String> getOtherZoneNames(ZoneId zoneId, DeviceGroup zoneGroup) {
        PlayFiController controller = PlayFiController.getInstance();
        List<String> otherZoneNames = new ArrayList<>();

        List<DeviceGroup> otherGroups = controller.getZoneDevicesSorted(zoneId, SortOrder.CONNECTED_TO_ZONE);
        if(otherGroups != null) {
            // remove() relies on DeviceGroup.equals() and takes out only the first matching entry;
            // if zoneGroup is absent, every group contributes its names.
            otherGroups.remove(zoneGroup);
            for (DeviceGroup otherGroup : otherGroups) {
                otherZoneNames.addAll(otherGroup.getDeviceNames());
            }
        }

        return otherZoneNames;
    }

    /**
     * Same flattening as getOtherZoneNames, but on a list the caller already holds. The caller's
     * sortedGroups loses zoneGroup as a side effect, and a null list throws NullPointerException.
     */
    public static List<String> collectOtherZoneNames(DeviceGroup zoneGroup, List<DeviceGroup> sortedGroups) {
        List<String> otherZoneNames = new ArrayList<>();

        sortedGroups.remove(zoneGroup);

        for (DeviceGroup otherGroup : sortedGroups) {
            otherZoneNames.addAll(otherGroup.getDeviceNames());
        }

        return otherZoneNames;
    }
}
