/*
 * Static table of the Alexa language choices. It holds display names in insertion order and a
 * two-way map between each name and its locale code, both filled once when the class loads.
 */
package com.solrovia.playfi.alexa.ui;

import java.util.ArrayList;
import java.util.List;

public class AlexaLanguages {

    /**
     * List order is display order, so the name at position i is the i-th choice shown.
     */
    final static List<CharSequence> languageNames = new ArrayList<>();
    /**
     * A caller can go from name to code, or from code to name through inverse(). HashBiMap rejects
     * the same code under a second name, so each code must stay unique.
     */
    final static com.google.common.collect.BiMap<CharSequence, String> localeCodes = com.google.common.collect.HashBiMap.create();

    static {
        // Each name is added to both structures; a name added to only one would break the match
        // between list positions and codes.
        languageNames.add("English (United States)");
        localeCodes.put("English (United States)", "en-US");
        languageNames.add("English (United Kingdom)");
        localeCodes.put("English (United Kingdom)", "en-GB");
        languageNames.add("English (Canada)");
        localeCodes.put("English (Canada)", "en-CA");
        languageNames.add("English (Australia)");
        localeCodes.put("English (Australia)", "en-AU");
        languageNames.add("English (India)");
        localeCodes.put("English (India)", "en-IN");
        languageNames.add("Deutsch");
        localeCodes.put("Deutsch", "de-DE");
        languageNames.add("Français");
        localeCodes.put("Français", "fr-FR");
        languageNames.add("Français (Canada)");
        localeCodes.put("Français (Canada)", "fr-CA");
        languageNames.add("日本語");
        localeCodes.put("日本語", "ja-JP");
    }
}
