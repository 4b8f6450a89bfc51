/*
 * Supplies the images, speaker list and tap handling for the one-rear layout screen of
 * RearChannelSetupFragment. Each image getter starts from the plain one-speaker drawable. When the
 * rear device is a receiver, it swaps in the receiver variant for one or two wired speakers; any
 * other count with a receiver throws UnsupportedOperationException. Without a receiver the count
 * is never consulted. Taps are resolved by color: getSpeakerType matches the selected color it is
 * given to the front or the rear type.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.graphics.Color;
import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.surroundsound.SetupType;
import com.solrovia.playfi.surroundsound.SpeakerType;

import java.util.ArrayList;
import java.util.List;

/**
 * Display the graphical representation of setting up a single rear device
 */

public class OneRearSetupFragment extends RearChannelSetupFragment {

    private static final String LOG_TAG = "RearChannelOneRearSetupFragment";

    /**
     * This list is shared by all instances and returned as is from getSupportedTypes; the order,
     * front then rear, fixes their indices.
     */
    private static final List<SpeakerType> speakerTypes = new ArrayList<>();

    static {
        speakerTypes.add(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE); // Index 0
        speakerTypes.add(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE); // Index 1
    }

    /**
     * Both fields come only from the arguments that newInstance sets and onCreate reads.
     */
    private boolean rearReceiver;

    private int rearDeviceCount;

    public static OneRearSetupFragment newInstance(boolean rearReceiver, int rearDeviceCount) {
        OneRearSetupFragment fragment = new OneRearSetupFragment();
        Bundle args = new Bundle();
        args.putBoolean("RearReceiverDevice", rearReceiver);
        args.putInt("RearDeviceCount", rearDeviceCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        rearReceiver = args.getBoolean("RearReceiverDevice");
        rearDeviceCount = args.getInt("RearDeviceCount");
    }

    @Override
    public String getLogTag() {
        return LOG_TAG;
    }

    @Override
    protected int getBackgroundRes() {
        int result = R.drawable.surround_sound_one_speaker_main_base_image;
        if (rearReceiver) {
            switch (rearDeviceCount) {
                case 1:
                    result = R.drawable.surround_sound_receiver_one_speaker_main_base_image;
                    break;
                case 2:
                    result = R.drawable.surround_sound_receiver_two_speaker_main_base_image;
                    break;
                default:
                    // Example: rearReceiver true with count 3 throws here, while rearReceiver
                    // false with count 3 returns the one-speaker base image.
                    throw new UnsupportedOperationException("Unsupported rear devices [" + rearDeviceCount + "]");
            }
        }

        return result;
    }

    @Override
    protected int getSpeakerResource(SpeakerType type) {
        int result;
        switch (type) {
            case SPEAKER_TYPE_FRONT_DEVICE:
                // The front and rear lookups pass the same flag and count as the other image
                // getters, so the same count rules apply.
                result = getFrontMainImageRes(rearReceiver, rearDeviceCount);
                break;
            case SPEAKER_TYPE_SURROUND_STEREO_DEVICE:
                result = getRearMainImageRes(rearReceiver, rearDeviceCount);
                break;
            default:
                // Types other than front and surround stereo get -1 instead of a drawable.
                result = -1;
                break;
        }

        return result;
    }

    private static int getFrontMainImageRes(boolean rearReceiver, int rearDeviceCount) {
        int result = R.drawable.surround_sound_one_speaker_main_front;
        if (rearReceiver) {
            switch (rearDeviceCount) {
                case 1:
                    result = R.drawable.surround_sound_receiver_one_speaker_main_front;
                    break;
                case 2:
                    result = R.drawable.surround_sound_receiver_two_speaker_main_front;
                    break;
                default:
                    throw new UnsupportedOperationException("Unsupported rear devices [" + rearDeviceCount + "]");
            }
        }

        return result;
    }

    @Override
    protected int getPressImageRes() {
        int result = R.drawable.surround_sound_one_speaker_button_press_areas;
        if (rearReceiver) {
            switch (rearDeviceCount) {
                case 1:
                    result = R.drawable.surround_sound_receiver_one_speaker_button_press_areas;
                    break;
                case 2:
                    result = R.drawable.surround_sound_receiver_two_speaker_button_press_areas;
                    break;
                default:
                    throw new UnsupportedOperationException("Unsupported rear devices [" + rearDeviceCount + "]");
            }
        }

        return result;
    }

    private static int getRearMainImageRes(boolean rearReceiver, int rearDeviceCount) {
        int result = R.drawable.surround_sound_one_speaker_main_rear;
        if (rearReceiver) {
            switch (rearDeviceCount) {
                case 1:
                    result = R.drawable.surround_sound_receiver_one_speaker_main_rear;
                    break;
                case 2:
                    result = R.drawable.surround_sound_receiver_two_speaker_main_rear;
                    break;
                default:
                    throw new UnsupportedOperationException("Unsupported rear devices [" + rearDeviceCount + "]");
            }
        }

        return result;
    }

    @Override
    protected SpeakerType getSpeakerType(int selectedColor) {
        // Blue is tested before red, each with the tolerance 25 passed to colorsNear; a color near
        // neither returns null.
        SpeakerType result = null;
        if (colorsNear(Color.BLUE, selectedColor, 25)) {
            result = SpeakerType.SPEAKER_TYPE_FRONT_DEVICE;
        } else if (colorsNear(Color.RED, selectedColor, 25)) {
            result = SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE;
        }

        return result;
    }

    @Override
    protected int getLabelOverride(SpeakerType type) {
        //Base case
        int result = super.getLabelOverride(type);

        // The Receiver label replaces the base label only for the surround stereo type, and only
        // when the rear device is a receiver.
        if(hasRearReceiver(type) && hasRearDevice()) {
            result = R.string.Receiver;
        }

        return result;
    }

    @Override
    protected boolean hasRearReceiver(SpeakerType type) {
        // Returns true for the surround stereo type whether or not a receiver is in use; the
        // overrides pair it with hasRearDevice to require both.
        return type == SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE;
    }

    @Override
    protected boolean hasRearDevice() {
        // Reports the receiver flag, not whether any rear device exists.
        return rearReceiver;
    }

    @Override
    protected int getRearDeviceCount() {
        return rearDeviceCount;
    }


    @Override
    protected int getTitleOverride(SpeakerType type) {
        //Base case
        int result = super.getTitleOverride(type);

        // Follows the same rule as getLabelOverride, switching the title to Set_Surround_Receiver.
        if(hasRearReceiver(type) && hasRearDevice()) {
            result = R.string.Set_Surround_Receiver;
        }

        return result;
    }

    @Override
    protected List<SpeakerType> getSupportedTypes() {
        return speakerTypes;
    }

    @Override
    protected SetupType getSetupType() {
        // Returns ONE_REAR even when the receiver drives two speakers.
        return SetupType.SETUP_TYPE_ONE_REAR;
    }
}
