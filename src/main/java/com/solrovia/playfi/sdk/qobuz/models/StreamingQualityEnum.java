package com.solrovia.playfi.sdk.qobuz.models;

/**
 * The stream formats Qobuz serves, by their format id: MP3 320 kbps, CD (FLAC 16 bit / 44.1 kHz)
 * and hi-res FLAC 24 bit up to 96 kHz or up to 192 kHz.
 */
public enum StreamingQualityEnum
{
    MP3(5),
    CD(6),
    HIGH_RES_96(7),
    HIGH_RES_192(27);

    private final int value;

    StreamingQualityEnum(final int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    /**
     * The quality with this format id, or MP3 for an id Qobuz does not list.
     */
    public static StreamingQualityEnum fromValue(final int value)
    {
        for (StreamingQualityEnum quality : values())
        {
            if (quality.value == value)
            {
                return quality;
            }
        }
        return MP3;
    }
}
