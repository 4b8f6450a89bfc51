package com.solrovia.playfi.sling.support;

import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sling.data.SlingData;

import java.util.List;

/**
 * This interface defines an API for all others that wish to implement Sling and
 * wish to transfer their content source to another zone via Sling.
 */
public interface TransferPlaybackFactory {

    /**
     * Return whether or not Sling is supported for the given source kind.
     * 
     * @param sourceKind
     *            -- source kind (e.g. Pandora, Rhapsody, etc.)
     * @return -- True if supported, false otherwise
     */
    boolean isSupported(final MediaSourceType sourceKind);

    /**
     * Create a SlingData object for the given PresetRecord.
     * 
     * @param record
     *            -- preset to transfer.
     * @return SlingData object to complete the transfer
     */
    SlingData createTransfer(final PresetRecord record, final MediaSourceType sourceKind, final String slingCookie,
            final List<String> alternateNames);

    /**
     * Create a SlingData object that includes all information required to
     * support Sling.
     * 
     * @param zone
     *            -- ZoneId for the current PlayFi system's zone.
     * @param sourceKind
     *            -- source kind such as Pandora, represented as a
     *            MediaSourceType.
     * @param slingCookie
     *            -- name of the device used for the transfer
     * @param alternateNames
     *            -- list of strings representing alternate zone names
     * @return SlingData object containing information needed to complete the
     *         Sling transfer.
     */
    SlingData createTransfer(final ZoneId zone, final MediaSourceType sourceKind, final String slingCookie,
            final List<String> alternateNames);
}
