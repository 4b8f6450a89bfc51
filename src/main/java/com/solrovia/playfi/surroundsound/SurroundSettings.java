/*
 * Holds the shared state of the surround speaker setup flow and the static helpers its screens
 * use. The state is the speaker config being set up, the setup state, a pair timer value and
 * per-address stored levels. It lives in plain static fields, so a value set by one caller is seen
 * by every later caller in the process. The helpers check channel counts and levels for each role,
 * and map roles to name and icon resources. They also format feet with metres, split
 * dollar-separated strings, and build drawables tinted with the theme's pulse color. The last few
 * report speaker and update status by asking the controller or the update manager.
 */
package com.solrovia.playfi.surroundsound;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.DeviceType2;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SpeakerSetupConfig;
import com.solrovia.playfi.sdk.update.UpdateManager;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Contains functions related to surround sound settings for speakers.
 */
public class SurroundSettings {
    /**
     * States of the surround setup flow.
     */
    public enum SetupState {
        /**
         * This is the starting value of setupState.
         */
        IDLE_STATE,
        PAIRING_IN_PROGRESS_STATE,
        REAR_CHANNEL_DELETE_IN_PROGRESS_STATE,
        REAR_CHANNEL_DELETE_COMPLETE_STATE,
    }

    public enum SetupDialog {
        NO_MASTER_SPEAKER_FOUND_DIALOG,
        ADDITIONAL_SPEAKER_SINGLE_REAR_NEEDED_DIALOG,
        ADDITIONAL_SPEAKER_TWO_REAR_NEEDED_DIALOG,
        ADDITIONAL_SPEAKERS_TWO_REAR_NEEDED_DIALOG,
        BREAK_STEREO_PAIR_DIALOG,
        DELETE_SETUP_DIALOG,
        MCU_UPDATE_DIALOG,
        MANDATORY_CAPRICA_UPDATE_DIALOG,
        LEAVE_SETUP_DIALOG,
        SOURCE_SWITCH_WARNING_DIALOG,
        MASTER_CONNECTED_24_WARNING_DIALOG,
        DELETE_SURROUND_SETUP_FOR_UPDATE,
        ANDROID_TV_MULTI_CHANNEL_NOT_SELECT_AS_FRONT_DIALOG,
        ANDROID_TV_MULTI_CHANNEL_NOT_EDIT_DIALOG,
    }

    /**
     * Pattern "#.#" gives at most one decimal digit and drops a trailing zero.
     */
    private static final DecimalFormat meterFormat = new DecimalFormat("#.#");
    static {
        // CEILING makes metre values round up, so 10 ft (3.048 m) prints as 3.1 and not 3.0.
        meterFormat.setRoundingMode(RoundingMode.CEILING);
    }

    /**
     * This static state is shared by the whole surround setup flow for the life of the process.
     * pairTimerValue starts at -1 and setupState at IDLE_STATE.
     */
    private static SpeakerSetupConfig surroundSpeaker = null;
    private static SetupState setupState = SetupState.IDLE_STATE;
    private static int pairTimerValue = -1;

    /**
     * These maps are filled once in the static block below. A role missing from them yields null,
     * which throws NullPointerException when unboxed into the int return of the lookup methods.
     */
    private static Map<SpeakerType, Integer> speakerTypeNames = new HashMap<>();
    private static Map<SpeakerType, Integer> speakerTypeIcons = new HashMap<>();
    /**
     * Levels are keyed by the address string, kept in memory only, and gone when the process ends.
     */
    private static Map<String, Integer> storedLevels = new HashMap<>();

    static {
        speakerTypeNames.put(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE, R.string.Front_Speaker);
        speakerTypeNames.put(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE, R.string.Left_Surround);
        speakerTypeNames.put(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, R.string.Right_Surround);
        speakerTypeNames.put(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE, R.string.Rear_Speaker);

        speakerTypeIcons.put(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE, R.drawable.ic_settings_surround_set_center);
        speakerTypeIcons.put(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE, R.drawable.ic_settings_surround_set_left);
        speakerTypeIcons.put(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, R.drawable.ic_settings_surround_set_right);
        speakerTypeIcons.put(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE, R.drawable.ic_settings_surround_set_rear);
    }

    public static boolean isValidChannelCount(int numChannels) {
        // Both bounds are inclusive, so 2 and 20 pass and 1 and 21 fail.
        return (numChannels >= 2 && numChannels <= 20);
    }

    /**
     * The front role accepts 0 to 100 plus the single extra value 0xFF (255). The three surround
     * roles accept -10 to 10. Any other role is rejected. A null role throws NullPointerException
     * at the switch.
     */
    public static boolean isValidSpeakerLevel(int level, SpeakerType role) {
        switch (role) {
            case SPEAKER_TYPE_FRONT_DEVICE:
                return (level >= 0 && level <= 100) || (level == 0xFF);
            case SPEAKER_TYPE_SURROUND_LEFT_DEVICE:
            case SPEAKER_TYPE_SURROUND_RIGHT_DEVICE:
            case SPEAKER_TYPE_SURROUND_STEREO_DEVICE:
                return (level >= -10 && level <= 10);
            default:
                return false;
        }
    }

    static SpeakerSetupConfig getSurroundSpeaker() {
        return surroundSpeaker;
    }

    static SetupState getSetupState() {
        return setupState;
    }

    static int getPairTimerValue() {
        return pairTimerValue;
    }

    public static void setPairTimerValue(int pairTimerValue) {
        SurroundSettings.pairTimerValue = pairTimerValue;
    }

    public static int getSpeakerTypeName(SpeakerType speakerRole) {
        return speakerTypeNames.get(speakerRole);
    }

    public static int getStoredLevel(String speakerMacAddress) {
        Integer value = storedLevels.get(speakerMacAddress);
        // An address with no stored level returns 25, for example on the first lookup of a
        // speaker.
        return (value == null) ? 25 : value;
    }

    public static String formatFeetAndMeters(int feetValue, Resources res) {
        // For 10 feet this builds "10 " + FT string + " (3.1" + M string + ")". The feet value
        // comes from the integer as is, and the metres value is feet times 0.3048 rounded up.
        return feetValue + " " + res.getString(R.string.FT) + " (" + meterFormat.format((float) (feetValue * 0.3048)) + res.getString(R.string.M) + ")";
    }

    public static String formatLevel(int value) {
        // Plain decimal text with its sign, e.g. -5 gives "-5".
        return "" + value;
    }

    public static int getSpeakerIcon(SpeakerType role) {
        return speakerTypeIcons.get(role);
    }

    public static void setSurroundSpeaker(SpeakerSetupConfig surroundSpeaker) {
        SurroundSettings.surroundSpeaker = surroundSpeaker;
    }

    public static void setSetupState(SetupState setupState) {
        SurroundSettings.setupState = setupState;
    }

    public static void storeLevel(String speakerMacAddress, int level) {
        // This overwrites any earlier level for the same address and does not check the range.
        storedLevels.put(speakerMacAddress, level);
    }

    public static List<String> splitDollarSeparated(String string) {
        List<String> results = new ArrayList<>();

        // StringTokenizer treats runs of '$' as one delimiter and skips empty tokens, so "a$$b$"
        // gives [a, b] and "" gives an empty list.
        StringTokenizer tokenizer = new StringTokenizer(string, "$");

        while (tokenizer.hasMoreTokens()) {
            results.add(tokenizer.nextToken());
        }

        return results;
    }

    // Transition from the plain drawable to a copy tinted with the theme's pulse color
    public static TransitionDrawable createPulseTransition(Context context, int drawableId) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();

        // With resolveRefs true, resourceId holds the color resource the attribute points to. The
        // theme must define pulse_color, or the later getColor call has no valid id.
        theme.resolveAttribute(R.attr.pulse_color, typedValue, true);
        int pulseColorId = typedValue.resourceId;

        return createTintedTransition(context, drawableId, pulseColorId);
    }

    /** Creates a transition from {@code drawableId} to a copy of it tinted with color {@code tintColorId}. */
    private static TransitionDrawable createTintedTransition(Context context, int drawableId, int tintColorId) {
        int color = ContextCompat.getColor(context, tintColorId);
        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource.
        Drawable originalDrawable = ContextCompat.getDrawable(context, drawableId).mutate();
        Drawable wrapped = DrawableCompat.wrap(originalDrawable);
        DrawableCompat.setTint(wrapped, color);
        // The tinted copy becomes the second layer of the transition.
        return createTransitionWithDrawable(context, drawableId, wrapped);
    }

    /** Creates a transition drawable using {@code drawableId} and {@code drawable} as the two layers. */
    private static TransitionDrawable createTransitionWithDrawable(Context context, int drawableId, Drawable drawable) {
        Drawable[] layers = new Drawable[2];
        // A fresh untinted load of the same id, so layer 0 keeps its original colors.
        layers[0] = ContextCompat.getDrawable(context, drawableId);
        layers[1] = drawable;
        // A TransitionDrawable first shows layer 0; the caller must start the transition to fade
        // to the tinted layer.
        return new TransitionDrawable(layers);
    }

    // create layer drawables with and without pulse animation
    public static LayerDrawable createLayerDrawable(Context context, int backGroundDrawableId, int primaryDrawableId, boolean pulseFlag) {
        // -1 tells buildLayerDrawable to add no third layer.
        return createPulseLayerDrawable(context, backGroundDrawableId, primaryDrawableId, -1, pulseFlag);
    }

    public static LayerDrawable createPulseLayerDrawable(Context context, int backGroundDrawableId, int primaryDrawableId, int secondaryImageResource, boolean pulseFlag) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();

        theme.resolveAttribute(R.attr.pulse_color, typedValue, true);
        int pulseColorId = typedValue.resourceId;

        return buildLayerDrawable(context, backGroundDrawableId, primaryDrawableId, secondaryImageResource, pulseColorId, pulseFlag);
    }

    /**
     * Helper method for building pulse and non-pulse layer drawables
     */
    private static LayerDrawable buildLayerDrawable(Context context, int backgroundId, int primaryDrawableId, int secondaryDrawableId, int pulseColor, boolean pulseFlag) {

        // The pulse tint is applied to the primary image whether or not pulseFlag is set. Without
        // pulse, the primary layer is simply shown tinted.
        int primaryImagePulseColor = ContextCompat.getColor(context, pulseColor);
        Drawable originalPrimaryDrawable = ContextCompat.getDrawable(context, primaryDrawableId).mutate();

        Drawable nativePrimImgDrawable = DrawableCompat.wrap(originalPrimaryDrawable);

        DrawableCompat.setTint(nativePrimImgDrawable, primaryImagePulseColor);

        // With pulseFlag, the primary layer becomes a transition from the untinted image to the
        // tinted copy.
        Drawable primImgDrawable = (pulseFlag) ? createTransitionWithDrawable(context, primaryDrawableId, nativePrimImgDrawable) : nativePrimImgDrawable;

        // Layers draw in order: background at the bottom, then the primary, then the optional
        // secondary on top.
        Drawable[] layers = (secondaryDrawableId != -1) ? new Drawable[3] : new Drawable[2];

        layers[0] = ContextCompat.getDrawable(context, backgroundId);
        layers[1] = primImgDrawable;

        if(secondaryDrawableId != -1) {
            layers[2] = ContextCompat.getDrawable(context, secondaryDrawableId);
        }

        return new LayerDrawable(layers);
    }



    // check if the device is Aux speaker
    public static boolean isSpeakerDevice(DeviceGroup device, PlayFiController controller) {
        // Both checks must hold: the controller reports an auxiliary input plugged in for this
        // device, and its role is SPEAKER.
        return controller.isAuxiliaryPlugged(device) && device.getSpeakerRole() == DeviceType2.SPEAKER;
    }

    public static boolean isSurroundSpeaker(DeviceGroup device) {
        // This is only a type check on the device object.
        return device instanceof SpeakerSetupConfig;
    }

    public static boolean isUpdateInProgress() {
        // This asks the update manager singleton whether any update is pending.
        return UpdateManager.getInstance().hasPendingUpdate();
    }
}
