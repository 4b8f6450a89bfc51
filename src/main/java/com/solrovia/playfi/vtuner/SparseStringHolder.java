/*
 * Holds one process-wide, shared SparseArray mapping int keys to strings.
 */
package com.solrovia.playfi.vtuner;

import android.util.SparseArray;

public class SparseStringHolder {
    public static final SparseArray<String> stringCache = new SparseArray<>();
}
