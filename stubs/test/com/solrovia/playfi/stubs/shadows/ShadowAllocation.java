package com.solrovia.playfi.stubs.shadows;

import android.renderscript.Allocation;
import android.renderscript.Element;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Array;

/**
 * Stands in for the RenderScript runtime's memory behind android.renderscript.Allocation: the
 * cells copied in from a Java array are kept here and copied back out, so a script shadow can
 * read and fill them. Tests that need it name it in their @Config(shadows = ...).
 */
@Implements(Allocation.class)
public class ShadowAllocation {

    private Object data;

    @Implementation
    protected void copyFromUnchecked(Object array, Element.DataType dt, int arrayLen) {
        data = Array.newInstance(array.getClass().getComponentType(), arrayLen);
        System.arraycopy(array, 0, data, 0, arrayLen);
    }

    @Implementation
    protected void copyTo(Object array, Element.DataType dt, int arrayLen) {
        if (data != null) {
            System.arraycopy(data, 0, array, 0, Math.min(arrayLen, Array.getLength(data)));
        }
    }
}
