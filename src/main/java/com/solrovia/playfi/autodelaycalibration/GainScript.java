package com.solrovia.playfi.autodelaycalibration;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * The "gain" kernel in plain Java. It scales 16-bit samples in place by a factor, rounding and
 * clamping each result to the 16-bit range, as AudioUtil.applyGain does without RenderScript.
 */
class GainScript {

    private float gain;

    GainScript(RenderScript renderScript) {
    }

    void setGain(float gain) {
        this.gain = gain;
    }

    /**
     * Reads the I16 samples of in, scales them and writes them to out. Both must hold the same
     * number of samples; AudioUtil passes one allocation as both.
     */
    void processAllocation(Allocation in, Allocation out) {
        short[] samples = new short[in.getType().getCount()];
        in.copyTo(samples);
        for (int i = 0; i < samples.length; ++i) {
            int data = Math.round(samples[i] * gain);
            if (data > 32767) {
                data = 32767;
            } else if (data < -32768) {
                data = -32768;
            }
            samples[i] = (short) data;
        }
        out.copyFrom(samples);
    }

    void destroy() {
    }
}
