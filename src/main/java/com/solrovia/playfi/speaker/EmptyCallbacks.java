package com.solrovia.playfi.speaker;

/**
 * Utility class that contains empty callback methods for the {@link SpeakerDialog.SpeakerDialogCallbacks}.
 */
public final class EmptyCallbacks {

    /**
     * No-op callbacks; each ignores its argument, so a null callbacks reference is accepted.
     */
    public static void onConnect(SpeakerDialog.SpeakerDialogCallbacks callbacks) {}

    public static void onPositive(SpeakerDialog.SpeakerDialogCallbacks callbacks) {}

    public static void onNegative(SpeakerDialog.SpeakerDialogCallbacks callbacks) {}

    public static void onDismiss(SpeakerDialog.SpeakerDialogCallbacks callbacks) {}

}
