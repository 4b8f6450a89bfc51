/*
 * Fills RearChannelSetupFragment's hooks for a layout with one front device and two surround
 * devices. It lists the three speaker types it supports, turns a pixel colour from the press-area
 * image into one of those types, and maps each type to its drawable. The two surround types count
 * as rear receivers, the front does not, and there is no separate rear device. The setup type is
 * SETUP_TYPE_TWO_REAR with a rear device count of 2, and the background and press-area images are
 * fixed drawables.
 */
package com.solrovia.playfi.surroundsound.setup;

import com.philips.playfi.R;
import com.solrovia.playfi.surroundsound.SetupType;
import com.solrovia.playfi.surroundsound.SpeakerType;

import java.util.ArrayList;
import java.util.List;

public class TwoRearSetupFragment extends RearChannelSetupFragment {
    /**
     * One static list shared by every instance, in the order front, surround left, surround right;
     * getSupportedTypes returns it directly, so a change made through that reference affects every
     * instance.
     */
    private static final List<SpeakerType> speakerTypes = new ArrayList<>();

    static {
        speakerTypes.add(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE);
        speakerTypes.add(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE);
        speakerTypes.add(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE);
    }

    @Override
    public String getLogTag() {
        return "RearChannelTwoRearSetupFragment";
    }

    @Override
    protected boolean hasRearReceiver(SpeakerType speaker) {
        // The front device is the only supported type that is not a rear receiver.
        return speaker == SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE ||
                speaker == SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE;
    }

    @Override
    protected boolean hasRearDevice() {
        return false;
    }

    @Override
    protected SpeakerType getSpeakerType(final int pixel) {
        SpeakerType mSpeaker = null;
        // The pixel is compared with three fixed ARGB colours in turn, each with the same limit of
        // 25; the first near match wins, and a pixel near none of them gives null.
        if (colorsNear(0xff0000ff, pixel, 25)) {
            mSpeaker = SpeakerType.SPEAKER_TYPE_FRONT_DEVICE;
        } else if (colorsNear(0xff00ff00, pixel, 25)) {
            mSpeaker = SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE;
        } else if (colorsNear(0xffff0000, pixel, 25)) {
            mSpeaker = SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE;
        }

        return mSpeaker;
    }

    @Override
    protected int getSpeakerResource(SpeakerType type) {
        // Any type other than the three cases returns -1; a null type makes the switch throw
        // NullPointerException.
        int speakerRes = -1;  // Defaulting to something that is out of range

        switch (type) {
            case SPEAKER_TYPE_FRONT_DEVICE:
                speakerRes = R.drawable.surround_sound_two_speaker_main_front;
                break;
            case SPEAKER_TYPE_SURROUND_LEFT_DEVICE:
                speakerRes = R.drawable.surround_sound_two_speaker_main_left;
                break;
            case SPEAKER_TYPE_SURROUND_RIGHT_DEVICE:
                speakerRes = R.drawable.surround_sound_two_speaker_main_right;
                break;
        }

        return speakerRes;
    }

    @Override
    protected SetupType getSetupType() {
        return SetupType.SETUP_TYPE_TWO_REAR;
    }

    @Override
    protected List<SpeakerType> getSupportedTypes() {
        return speakerTypes;
    }

    @Override
    protected int getRearDeviceCount() {
        // Matches the two surround entries in speakerTypes.
        return 2;
    }

    @Override
    protected int getBackgroundRes() {
        return R.drawable.surround_sound_two_speaker_main_base_image;
    }

    @Override
    protected int getPressImageRes() {
        return R.drawable.surround_sound_two_speaker_button_press_areas;
    }
}
