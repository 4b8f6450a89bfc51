package com.solrovia.playfi.autodelaycalibration;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

/**
 * Wraps the "calibration" RenderScript kernel. Variable slots 0, 1 and 2 hold the sample
 * allocation, the reference allocation and the offset. Kernel slot 1 fills a U64 result
 * allocation.
 */
public class CalibrationScript extends ScriptC {

    private Element allocationElement;
    private Element u64Element;
    private Element u32Element;
    private Allocation sampleAllocation;
    private Allocation referenceAllocation;
    private long offset;
    private FieldPacker fieldPacker;

    public CalibrationScript(RenderScript renderScript) {
        // StationList supplies the kernel bitcode for 32-bit and 64-bit runtimes.
        super(renderScript, "calibration", StationList.getBitcode32(), StationList.getBitcode64());
        allocationElement = Element.ALLOCATION(renderScript);
        u32Element = Element.U32(renderScript);
        u64Element = Element.U64(renderScript);
    }

    /**
     * Used to define offset in the c file.
     *
     * @param offset
     *            The offset
     */
    public synchronized void setOffset(long offset) {
        if (fieldPacker != null) {
            fieldPacker.reset();
        }
        else {
            // Four bytes hold one U32 value. Later calls reset and reuse the packer so the value
            // is always packed from the start.
            fieldPacker = new FieldPacker(4);
        }

        // addU32 accepts only 0 to 2^32-1, so a larger or negative offset throws even though the
        // parameter is a long.
        fieldPacker.addU32(offset);
        setVar(2, fieldPacker);
        this.offset = offset;
    }

    /**
     * The reference allocation that is to be passed to the RenderScript.
     *
     * @param referenceAllocation
     *            The "recorded" data based on speaker signals
     */
    public synchronized void setReferenceAllocation(Allocation referenceAllocation) {
        setVar(1, referenceAllocation);
        this.referenceAllocation = referenceAllocation;
    }

    /**
     * The sample allocation that is to be passed to the RenderScript.
     *
     * @param sampleAllocation
     *            The template that is used
     */
    public synchronized void setSampleAllocation(Allocation sampleAllocation) {
        setVar(0, sampleAllocation);
        this.sampleAllocation = sampleAllocation;
    }

    /**
     * Calls into the renderScript API to process data.
     *
     * @param in
     *            U64 allocation that receives the results
     */
    public void processAllocation(Allocation in) {
        processAllocation(in, null);
    }

    /**
     * Calls into the renderScript API to process data.
     *
     * @param in
     *            U64 allocation that receives the results
     */
    public void processAllocation(Allocation in, Script.LaunchOptions opt) {
        // check the allocation type is U64:
        if (!in.getType().getElement().isCompatible(u64Element)) {
            // The kernel writes 64-bit results, so any other element type is rejected before
            // launch.
            throw new RSRuntimeException("Type mismatch with U64!");
        }

        // Runs kernel slot 1 over every cell of the output. There is no input allocation and no
        // user data.
        forEach(1, (Allocation) null, in, (FieldPacker) null, opt);
    }
}
