package com.solrovia.playfi.stubs.shadows;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.renderscript.Allocation;
import android.renderscript.Script;

import com.solrovia.playfi.autodelaycalibration.CalibrationScript;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stands in for the native "calibration" RenderScript kernel that
 * com.solrovia.playfi.autodelaycalibration.CalibrationScript wraps (its bitcode is not in the
 * tree). Kernel slot 1 fills each U64 cell x of its output with the sum of the absolute
 * differences between the sample allocation (variable 0, the tone template) and the reference
 * allocation (variable 1, the recording) from sample x on, over offset (variable 2) samples: the
 * curve whose minimum AudioUtil takes as the tone's place, as AudioUtil computes it without
 * RenderScript. Needs ShadowScriptC and ShadowAllocation beside it in @Config(shadows = ...).
 */
@Implements(value = CalibrationScript.class, isInAndroidSdk = false)
public class ShadowCalibrationScript {

    @RealObject
    private CalibrationScript realScript;

    @Implementation
    protected void processAllocation(Allocation in, Script.LaunchOptions opt) {
        CalibrationScriptReflector script = reflector(CalibrationScriptReflector.class, realScript);
        // The wrapper's own type check and launch of slot 1 run first.
        script.processAllocation(in, opt);

        Allocation sampleAllocation = script.getSampleAllocation();
        Allocation referenceAllocation = script.getReferenceAllocation();
        short[] sample = new short[sampleAllocation.getType().getCount()];
        short[] reference = new short[referenceAllocation.getType().getCount()];
        sampleAllocation.copyTo(sample);
        referenceAllocation.copyTo(reference);
        int length = (int) script.getOffset();

        long[] out = new long[in.getType().getCount()];
        for (int x = 0; x < out.length; x++) {
            long sum = 0;
            for (int i = 0; i < length; i++) {
                sum += Math.abs(sample[i] - reference[x + i]);
            }
            out[x] = sum;
        }
        in.copyFrom(out);
    }

    @ForType(CalibrationScript.class)
    interface CalibrationScriptReflector {

        @Direct
        void processAllocation(Allocation in, Script.LaunchOptions opt);

        @Accessor("sampleAllocation")
        Allocation getSampleAllocation();

        @Accessor("referenceAllocation")
        Allocation getReferenceAllocation();

        @Accessor("offset")
        long getOffset();
    }
}
