package com.solrovia.playfi.autodelaycalibration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The sync helper's measurement (AudioUtil without RenderScript, as the calibration runs where
 * no RenderScript context is given): it finds the test tone in the recording and turns its place
 * into the delay in seconds, and it scales the recording into the 16-bit range.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** 2 s that the measurement drops, then the given silence, the tone, and 20000 silent samples. */
    private static short[] recording(short[] tone, int silenceBeforeTone) {
        short[] recorded = new short[96000 + silenceBeforeTone + tone.length + 20000];
        System.arraycopy(tone, 0, recorded, 96000 + silenceBeforeTone, tone.length);
        return recorded;
    }

    @Test
    public void toneHeardAfterTwoPointOneSecondsGivesThatDelay() {
        short[] tone = AudioUtil.createSineWave(500);

        double seconds = AudioUtil.findDelaySeconds(context, tone, recording(tone, 4800), null);

        // 96000 + 4800 samples at 48 kHz are 2.1 s, plus the 2 ms recording start.
        assertEquals(2.102, seconds, 1e-9);
    }

    @Test
    public void silentRecordingFindsNoTone() {
        short[] tone = AudioUtil.createSineWave(500);

        double seconds = AudioUtil.findDelaySeconds(context, tone, new short[96000 + 40000], null);

        // -1000 is the "pattern not found" result that the progress screen shows as a failure.
        assertEquals(-1000, seconds, 0);
    }

    @Test(expected = IllegalArgumentException.class)
    public void recordingShorterThanTheDroppedStartIsRefused() {
        short[] tone = AudioUtil.createSineWave(500);

        AudioUtil.findDelaySeconds(context, tone, new short[50000], null);
    }

    @Test
    public void gainRoundsAndClampsToSixteenBits() {
        short[] samples = {20000, -20000, 100, -3};

        AudioUtil.applyGain(samples, 2.0f, null);

        assertArrayEquals(new short[]{32767, -32768, 200, -6}, samples);
    }
}
