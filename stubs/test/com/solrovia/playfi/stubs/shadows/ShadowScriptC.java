package com.solrovia.playfi.stubs.shadows;

import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the RenderScript runtime's loading of a compiled script kernel (ScriptC built from
 * bitcode): the kernel's bitcode is not in the tree, so the runtime takes the script by name and
 * gives it an id; the kernel's work is done by the shadow of its wrapper
 * (ShadowCalibrationScript). Tests that need it name it in their @Config(shadows = ...).
 */
@Implements(ScriptC.class)
public class ShadowScriptC {

    @Implementation
    protected static long internalStringCreate(RenderScript rs, String resName, byte[] bitcode) {
        return 1;
    }
}
