/*
 * Builds, once when the class is initialised, a table from TransitionUtils.TransitionType ordinal
 * to a fixed case number from 1 to 7. The numbers follow the order ZOOM_IN, ZOOM_OUT, FADE_OUT,
 * SLIDE_LEFT, SLIDE_RIGHT, DEVICE_DEFAULT, NO_ANIMATION.
 */
package com.solrovia.playfi;

/**
 * A switch case mapping helper for {@link TransitionUtils.TransitionType} instances.
 */
class TransitionSwitchMap {

    /**
     * The length comes from values(), so any ordinal indexes it. A constant without an entry below
     * reads as 0.
     */
    static final int[] $SwitchMap$com$solrovia$playfi$TransitionUtils$TransitionType = new int[TransitionUtils.TransitionType.values().length];

    static {
        // A NoSuchFieldError for a missing constant is caught per entry, so one absent name leaves
        // only its own slot at 0.
        try {
            $SwitchMap$com$solrovia$playfi$TransitionUtils$TransitionType[TransitionUtils.TransitionType.ZOOM_IN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$TransitionUtils$TransitionType[TransitionUtils.TransitionType.ZOOM_OUT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$TransitionUtils$TransitionType[TransitionUtils.TransitionType.FADE_OUT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$TransitionUtils$TransitionType[TransitionUtils.TransitionType.SLIDE_LEFT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$TransitionUtils$TransitionType[TransitionUtils.TransitionType.SLIDE_RIGHT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$TransitionUtils$TransitionType[TransitionUtils.TransitionType.DEVICE_DEFAULT.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$TransitionUtils$TransitionType[TransitionUtils.TransitionType.NO_ANIMATION.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
    }
}
