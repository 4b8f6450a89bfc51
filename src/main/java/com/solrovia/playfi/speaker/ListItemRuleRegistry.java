/*
 * Holds three static maps from SpeakerRuleType to an on/off flag. initRules fills them, and the
 * getters return the live maps themselves, so callers see every later change and can modify the
 * shared state. The default map copies ListItemRules.defaultRuleStatesView and then forces the aux
 * receiver rule on. The enabled map turns fifteen rule types on and explicitly turns four off. The
 * paired/linked map lists the same nineteen types with only the paired and linked rules on.
 */
package com.solrovia.playfi.speaker;

import java.util.HashMap;
import java.util.Map;

/**
 * ListItemRuleRegistry class contains default rules
 */
public class ListItemRuleRegistry {

    /**
     * All three maps stay empty until initRules runs, so a getter called earlier returns an empty
     * map.
     */
    private static final Map<ListItemRules.SpeakerRuleType, Boolean> enabledRules = new HashMap<>();
    private static final Map<ListItemRules.SpeakerRuleType, Boolean> pairedLinkedRules = new HashMap<>();
    private static final Map<ListItemRules.SpeakerRuleType, Boolean> defaultRules = new HashMap<>();

    public static Map<ListItemRules.SpeakerRuleType, Boolean> getDefaultRules() {
        return defaultRules;
    }

    public static Map<ListItemRules.SpeakerRuleType, Boolean> getPairedLinkedRules() {
        return pairedLinkedRules;
    }

    public static Map<ListItemRules.SpeakerRuleType, Boolean> getEnabledRules() {
        return enabledRules;
    }

    /**
     * Fills the default, enabled and paired/linked rule maps
     */
    public static void initRules() {

        // putAll comes first so that the put below overrides whatever the copied view held for the
        // aux receiver key. Calling initRules again rewrites the same keys, which leaves the maps
        // as after one call, provided the source view is unchanged.
        defaultRules.putAll(ListItemRules.defaultRuleStatesView);
        defaultRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_AUX_SOLROVIA_RECEIVER_RULE, true);

        // mark these rules as enabled
        {
            // Example: after initRules, getEnabledRules().get(LIST_ITEM_SPOTIFY_RULE) is true,
            // while the same lookup in the paired/linked map is false.
            enabledRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_AUX_SOLROVIA_RECEIVER_RULE, true);
            enabledRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_AUX_SOLROVIA_SPEAKER_RULE, true);
            enabledRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_MCU_UPDATE_RULE, true);
            enabledRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_CAPRICA_OPTIONAL_UPDATE_RULE, true);
            enabledRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_CAPRICA_MANDATORY_UPDATE_RULE, true);
            enabledRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_CAPRICA_NO_LONGER_SUPPORTED_RULE, true);
            enabledRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_SPOTIFY_RULE, true);
            enabledRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_BLUETOOTH_RULE, true);
            enabledRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_PAIRED_RULE, true);
            enabledRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_LINKED_RULE, true);
            enabledRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_LINE_IN_RULE, true);
            enabledRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_REAR_CHANNEL_RULE, true);
            enabledRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_TV_MULTIROOM_RULE, true);
            enabledRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_IN_UPDATE_RULE, true);
            enabledRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_EXTERNAL_SOURCE_RULE, true);
        }

        // explicitly mark some rules as disabled by default
        {
            // These four are stored as false rather than left out, so get returns an explicit
            // false instead of null.
            enabledRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_NAME_BASED_RULE, false);
            enabledRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_STEREO_RULE, false);
            enabledRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_STEREO_MISSING_SPEAKER_RULE, false);
            enabledRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_DEFAULT_RULE, false);
        }

        // only the paired and linked rules are enabled here
        {
            // The same nineteen keys as the enabled map, so every rule type listed there also has
            // an explicit value here.
            pairedLinkedRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_AUX_SOLROVIA_RECEIVER_RULE, false);
            pairedLinkedRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_AUX_SOLROVIA_SPEAKER_RULE, false);
            pairedLinkedRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_MCU_UPDATE_RULE, false);
            pairedLinkedRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_CAPRICA_OPTIONAL_UPDATE_RULE, false);
            pairedLinkedRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_CAPRICA_MANDATORY_UPDATE_RULE, false);
            pairedLinkedRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_CAPRICA_NO_LONGER_SUPPORTED_RULE, false);
            pairedLinkedRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_SPOTIFY_RULE, false);
            pairedLinkedRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_BLUETOOTH_RULE, false);
            pairedLinkedRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_PAIRED_RULE, true);
            pairedLinkedRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_LINKED_RULE, true);
            pairedLinkedRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_LINE_IN_RULE, false);
            pairedLinkedRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_REAR_CHANNEL_RULE, false);
            pairedLinkedRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_TV_MULTIROOM_RULE, false);
            pairedLinkedRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_IN_UPDATE_RULE, false);
            pairedLinkedRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_EXTERNAL_SOURCE_RULE, false);
            pairedLinkedRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_NAME_BASED_RULE, false);
            pairedLinkedRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_STEREO_RULE, false);
            pairedLinkedRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_STEREO_MISSING_SPEAKER_RULE, false);
            pairedLinkedRules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_DEFAULT_RULE, false);
        }
    }
}
