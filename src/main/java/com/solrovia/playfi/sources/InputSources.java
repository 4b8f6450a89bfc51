package com.solrovia.playfi.sources;

import java.util.ArrayList;
import java.util.List;

/**
 * This model class contains input sources.
 */

public class InputSources {

    /**
     * List of input sources
     */
    public static final List<CharSequence> sources;
    static {
        // Order is fixed by insertion: production, ifttt, then user input.
        sources = new ArrayList<>();
        sources.add("production");
        sources.add("ifttt");
        sources.add("user input");
    }
}
