/*
 * Defines two line-in modes, each pairing a drawable resource id for its icon with a string
 * resource id for its description, both fixed at construction and read through the getters.
 */
package com.solrovia.playfi.linein;

import com.philips.playfi.R;

public enum LineInModeEnum {

    LINE_IN_MODE_MUSIC(R.drawable.stream_from_music_content_icon, R.string.LineIn_Music),

    LINE_IN_MODE_TV_AUDIO(R.drawable.stream_from_tv_audio_content_icon, R.string.LineIn_Tv_Audio);


    private final int mIconResId;
    private final int mDescResId;

    LineInModeEnum(int iconResId, int descResId) {
        mIconResId = iconResId;
        mDescResId = descResId;
    }

    public int getDesResId() {
        return mDescResId;
    }

    public int getIconResId() {
        return mIconResId;
    }

}
