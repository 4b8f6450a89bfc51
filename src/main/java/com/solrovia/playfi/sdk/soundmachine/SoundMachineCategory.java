/*
 * Enum of content categories, each holding a fixed label string.
 */
package com.solrovia.playfi.sdk.soundmachine;

public enum SoundMachineCategory {

    MIXES("Mixes"),
    SCHEDULES("Schedules"),
    GENRES("Genres"),
    STATIONS("Station"),
    GENRE_PLAYLIST("Genre_Playlist");

    private final String label;

    SoundMachineCategory(String label) {
        this.label = label;
    }

    @Deprecated
    public static SoundMachineCategory fromLabel(String label) {
        // Matches each label case-insensitively. A null or unmatched label returns null, so
        // "station" yields STATIONS but "Stations" yields null.
        if (label != null) {
            for (SoundMachineCategory type : SoundMachineCategory.values()) {

                if (label.equalsIgnoreCase(type.getLabel()))
                    return type;
            }
        }
        return null;
    }

    @Deprecated
    public String getLabel() {
        return label;
    }
}
