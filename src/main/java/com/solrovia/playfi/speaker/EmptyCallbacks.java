package com.solrovia.playfi.speaker;

/**
 * Utility class that contains empty callback methods for the {@link SpeakerDialogs.SpeakerDialogCallbacks}.
 */
public final class EmptyCallbacks {

    /**
     * No-op callbacks; each ignores its argument, so a null callbacks reference is accepted.
     */
    public static void onConnect(SpeakerDialogs.SpeakerDialogCallbacks callbacks) {}

    public static void onPositive(SpeakerDialogs.SpeakerDialogCallbacks callbacks) {}

    public static void onNegative(SpeakerDialogs.SpeakerDialogCallbacks callbacks) {}

    public static void onDismiss(SpeakerDialogs.SpeakerDialogCallbacks callbacks) {}

}
