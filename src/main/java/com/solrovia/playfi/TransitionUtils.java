package com.solrovia.playfi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.philips.playfi.R;

/**
 * <p>
 * This class contains utility methods for executing transitions between activity and fragment screens.
 * </p>
 *
 */
public class TransitionUtils {

    /**
     * <p>
     * This enumeration represents the possible transition types.
     * </p>
     */
    public enum TransitionType {
        /** Default */
        DEVICE_DEFAULT,
        /** Sliding transition to the left */
        SLIDE_LEFT,
        /** Sliding transition to the right */
        SLIDE_RIGHT,
        /** Zoom into view */
        ZOOM_IN,
        /** Zoom out of view */
        ZOOM_OUT,
        /** Fade transition */
        FADE_OUT,
        /** No Animation */
        NO_ANIMATION
    }

    /**
     * <p>
     * Start the specified Activity, using the specified Animation type. This method will handle multiple Activity
     * backstack entries by bringing the corresponding Activity to the top of the backstack if necessary. Pass
     * a Bundle containing any information that the new Activity may need to be launched correctly.
     * </p>
     *
     * @param fromActivity The Activity that is initiating the transition
     * @param toActivity The Activity that will replace the Activity that is initiating the transition
     * @param transitionType The Animation type to execute the transition
     * @param extras information that is passed into the new Activity via a Bundle
     */
    public static void startActivityWithTransition(Activity fromActivity, Class<? extends Activity> toActivity, TransitionType transitionType, Bundle extras) {
        // setFlags replaces any other flags, so every launch uses only REORDER_TO_FRONT. An
        // existing instance of toActivity is moved to the top instead of a second one being
        // created.
        launchActivityWithFlags(fromActivity, toActivity, transitionType, extras, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    /**
     * <p>
     * Start the specified Activity, using the specified Animation type. This method will handle multiple Activity
     * backstack entries by bringing the corresponding Activity to the top of the backstack if necessary.
     * </p>
     *
     * @param fromActivity The Activity that is initiating the transition
     * @param toActivity The Activity that will replace the Activity that is initiating the transition
     * @param transitionType The Animation type to execute the transition
     */
    public static void startActivityWithTransition(Activity fromActivity, Class<? extends Activity> toActivity, TransitionType transitionType) {
        // With null extras, the Intent carries only the transition-type extra.
        startActivityWithTransition(fromActivity, toActivity, transitionType, null);
    }

    /**
     * <p>
     * Apply a fragment transition to a FragmentTransaction.
     * </p>
     *
     * @param fragmentTransaction The FragmentTransaction that receives the custom animations
     * @param enterTransition A TransitionType used to pick the enter and exit animations
     * @param exitTransition A TransitionType used to pick the pop enter and pop exit animations
     */
    public static void applyFragmentTransition(FragmentTransaction fragmentTransaction, TransitionType enterTransition, TransitionType exitTransition) {

        // Initialize Animation resources
        int fragmentEnter = 0;
        // A resource id of 0 means "no animation" to setCustomAnimations, so DEVICE_DEFAULT and
        // NO_ANIMATION leave these slots without animation.
        int fragmentExit = 0;
        int fragmentPopEnter = 0;
        int fragmentPopExit = 0;

        // Enter and exit animations based on the enter TransitionType parameter
        switch (enterTransition) {
            // These enter/exit pairs match the ones in applyActivityTransition, so a given type
            // looks the same for fragments and activities.
            case ZOOM_IN:
                fragmentEnter = R.anim.zoom_in_100;
                fragmentExit = R.anim.zoom_in_120;
                break;
            case ZOOM_OUT:
                fragmentEnter = R.anim.zoom_out_120;
                fragmentExit = R.anim.zoom_out_100;
                break;
            case FADE_OUT:
                fragmentEnter = R.anim.fade_in;
                fragmentExit = R.anim.fade_out;
                break;
            case SLIDE_LEFT:
                fragmentEnter = R.anim.slide_left_to_right;
                fragmentExit = R.anim.slide_to_right;
                break;
            case SLIDE_RIGHT:
                fragmentEnter = R.anim.slide_right_to_left;
                fragmentExit = R.anim.slide_to_left;
                break;
            default:
                break;
        }

        // Pop animations based on the exit TransitionType parameter
        switch (exitTransition) {
            // The pop pairs repeat the enter pairs for the same type. For example, SLIDE_LEFT
            // gives pop enter slide_left_to_right and pop exit slide_to_right. Passing the same
            // type twice therefore animates push and pop identically.
            case ZOOM_IN:
                fragmentPopExit = R.anim.zoom_in_120;
                fragmentPopEnter = R.anim.zoom_in_100;
                break;
            case ZOOM_OUT:
                fragmentPopExit = R.anim.zoom_out_100;
                fragmentPopEnter = R.anim.zoom_out_120;
                break;
            case FADE_OUT:
                fragmentPopExit = R.anim.fade_out;
                fragmentPopEnter = R.anim.fade_in;
                break;
            case SLIDE_LEFT:
                fragmentPopExit = R.anim.slide_to_right;
                fragmentPopEnter = R.anim.slide_left_to_right;
                break;
            case SLIDE_RIGHT:
                fragmentPopExit = R.anim.slide_to_left;
                fragmentPopEnter = R.anim.slide_right_to_left;
                break;
            default:
                break;
        }
        // Set the custom animations to the fragmentTransaction
        fragmentTransaction.setCustomAnimations(fragmentEnter, fragmentExit, fragmentPopEnter, fragmentPopExit);
    }

    /**
     * <p>
     * Apply the pending activity transition for the specified transition type.
     * </p>
     *
     * @param activity The {@link Activity} on which the pending transition is overridden
     * @param transitionType The {@link TransitionType} to use for the new {@link Activity}
     */
    public static void applyActivityTransition(Activity activity, TransitionType transitionType) {
        // overridePendingTransition only affects the transition just requested, so call this right
        // after startActivity or finish. DEVICE_DEFAULT is not overridden, so the system animation
        // stays.
        switch (transitionType) {
            case SLIDE_LEFT:
                activity.overridePendingTransition(R.anim.slide_left_to_right, R.anim.slide_to_right);
                break;
            case SLIDE_RIGHT:
                activity.overridePendingTransition(R.anim.slide_right_to_left, R.anim.slide_to_left);
                break;
            case ZOOM_IN:
                activity.overridePendingTransition(R.anim.zoom_in_100, R.anim.zoom_in_120);
                break;
            case ZOOM_OUT:
                activity.overridePendingTransition(R.anim.zoom_out_120, R.anim.zoom_out_100);
                break;
            case FADE_OUT:
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case NO_ANIMATION:
                activity.overridePendingTransition(0, 0); //no animation
                break;
            default:
                break;
        }
    }

    /**
     * <p>
     * Start the specified Activity with the given Intent flags, using the specified Animation type. Pass
     * a Bundle containing any information that the new Activity may need to be launched correctly.
     * </p>
     *
     * @param fromActivity The Activity that is initiating the transition
     * @param toActivity The Activity that will replace the Activity that is initiating the transition
     * @param transitionType The Animation type to execute the transition
     * @param extras information that is passed into the new Activity via a Bundle
     * @param flags identifies how we should handle multiple Activities on the backstack
     */
    private static void launchActivityWithFlags(Activity fromActivity, Class<? extends Activity> toActivity, TransitionType transitionType, Bundle extras, int flags) {
        // The Intent is explicit: the class of toActivity resolves it within this app.
        Intent intent = new Intent(fromActivity, toActivity);
        intent.setFlags(flags);
        if (extras != null){
            // extras go in before the transition type. A key
            // "com.solrovia.playfi.extra_transition_type" in extras is overwritten below.
            intent.putExtras(extras);
        }
        // The enum is stored as a Serializable extra. The started Activity can read it with
        // getSerializableExtra under this key.
        intent.putExtra("com.solrovia.playfi.extra_transition_type", transitionType);
        fromActivity.startActivity(intent);
        // The transition must be applied after startActivity; set before it, this launch would not
        // use it.
        applyActivityTransition(fromActivity, transitionType);
    }
}
