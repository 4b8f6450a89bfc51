package com.solrovia.playfi.speaker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.player.PlayerBase;
import com.solrovia.playfi.sdk.player.StandardPlayer;

/**
 * Helper to tint various drawables.
 */
public class TintUtils {

    /**
     * Background modes.
     */
    public enum BackgroundMode {
        AUTOMATIC,
        LIGHT_BACKGROUND,
        DARK_BACKGROUND
    }

    /**
     * Method to perform a tinting operation on the drawable provided.
     * @param drawable  the {@link Drawable} that is to be tinted.
     * @param tint      the {@link ColorStateList} to which the {@link Drawable} needs to be tinted to.
     * @return returns the {@link Drawable} with which a tinting operation has been performed.
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList tint) {
        // mutate() comes first so the tint stays on this drawable and does not spread to other
        // drawables loaded from the same resource, which share one constant state.
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(drawable, tint);
        return drawable;
    }

    /**
     * Method to perform a tinting operation on the drawable provided.
     * @param drawable  the {@link Drawable} that is to be tinted.
     * @param color     the color value that is to be used to tint the {@link Drawable}.
     * @return returns the {@link Drawable} with which a tinting operation has been performed.
     */
    public static Drawable tintDrawableColor(Drawable drawable, int color) {
        // As in tintDrawable, the drawable is mutated first so other users of the same resource
        // keep their own color.
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    /**
     * Method to perform a tinting of the {@link SeekBar#getProgressDrawable()} and {@link SeekBar#getThumb()}.
     *
     * @param seekBar                   the {@link SeekBar} on which the tint is to be applied.
     * @param progressDrawableColor     the color value that is to be used to tint the {@link SeekBar#getProgressDrawable()}.
     * @param progressBackgroundColor   the color value that is to be used to tint the background of the {@link SeekBar#getProgressDrawable()}.
     */
    private static void applySeekBarTint(SeekBar seekBar, int progressBackgroundColor, int progressDrawableColor) {
        // valueOf builds a one-color list, so every state (pressed, disabled, focused) gets the
        // same color.
        ColorStateList progressBackgroundColorStateList = ColorStateList.valueOf(progressBackgroundColor);
        ColorStateList progressDrawableColorStateList = ColorStateList.valueOf(progressDrawableColor);
        // The setXxxTintList methods on SeekBar and View exist only from API 21.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            seekBar.setProgressTintList(progressDrawableColorStateList);        //Fill color while progressing.
            seekBar.setProgressBackgroundTintList(progressBackgroundColorStateList);    //Background color.
            // The thumb takes the background color, not the fill color. setSeekBarTint, the only
            // caller, passes one color for both, so they match.
            seekBar.setThumbTintList(progressBackgroundColorStateList);         //Set the tint the seek-bar thumb.
            seekBar.setBackgroundTintList(progressBackgroundColorStateList);

            // Reuse the existing background if it is a RippleDrawable, otherwise create a new one.
            Drawable background = seekBar.getBackground();
            RippleDrawable rippleDrawable;
            // A new ripple has neither content nor mask, so nothing bounds its shape. An existing
            // ripple keeps its own content and mask and only changes color.
            if (background == null || !(background instanceof RippleDrawable)) {
                rippleDrawable = new RippleDrawable(progressBackgroundColorStateList, null, null);
            } else {
                rippleDrawable = (RippleDrawable)background;
                rippleDrawable.setColor(progressBackgroundColorStateList);
            }

            seekBar.setBackground(rippleDrawable);
        } else {
            //Pre-Lollipop: tint through DrawableCompat.
            Drawable progressDrawable = DrawableCompat.wrap(seekBar.getProgressDrawable());
            // The tint goes to the returned drawable, so that object must replace the SeekBar's
            // own drawable.
            seekBar.setProgressDrawable(progressDrawable);
            DrawableCompat.setTintList(progressDrawable, progressDrawableColorStateList);

            // SeekBar.getThumb() exists only from API 16; below that the thumb stays untinted.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                Drawable thumbDrawable = DrawableCompat.wrap(seekBar.getThumb());
                DrawableCompat.setTintList(thumbDrawable, progressBackgroundColorStateList);
                seekBar.setThumb(thumbDrawable);
            }
        }
    }

    /**
     * Method to set the tint color to the {@link SeekBar} progress drawable and thumb.
     *
     * @param seekBar           the {@link SeekBar} to apply the tint color.
     * @param tintColor         the color value that is to be used to tint the {@link SeekBar#getProgressDrawable()} and {@link SeekBar#getThumb()}.
     */
    public static void setSeekBarTint(SeekBar seekBar, int tintColor) {
        applySeekBarTint(seekBar, tintColor, tintColor);
    }

    /**
     * Method to show custom message to user when max skip reached.
     *
     * @param mContext              the {@link Context}, in which the activity is present.
     * @param playerBase    the {@link PlayerBase} used to determine the custom message.
     */
    public static void showSkipLimitToast(Context mContext, PlayerBase playerBase) {
        // Only a StandardPlayer gets the toast; any other player, or null, shows nothing.
        if (playerBase instanceof StandardPlayer) {
            Toast.makeText(mContext, R.string.IHeartRadio_Skip_Limit_Reached, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Helper method to get the connectivity icon according to the value of connectivity strength.
     * @param connectivityStrength The connectivity strength.
     * @return the connectivity icon according to the value of connectivity strength.
     */
    static int getConnectivityIconRes(final int connectivityStrength) {
        // Any value outside 1 to 6, including negatives, keeps icon 0. Both 5 and 6 map to icon 5,
        // e.g. 6 gives icon_5 and 7 gives icon_0.
        int result = R.drawable.speaker_connectivity_icon_0;
        switch (connectivityStrength) {
            case 1:
                result = R.drawable.speaker_connectivity_icon_1;
                break;
            case 2:
                result = R.drawable.speaker_connectivity_icon_2;
                break;
            case 3:
                result = R.drawable.speaker_connectivity_icon_3;
                break;
            case 4:
                result = R.drawable.speaker_connectivity_icon_4;
                break;
            case 5:
            case 6:
                result = R.drawable.speaker_connectivity_icon_5;
                break;
            default:
                break;
        }
        return result;
    }
}
