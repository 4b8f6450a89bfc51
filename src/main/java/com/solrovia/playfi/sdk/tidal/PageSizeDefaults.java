package com.solrovia.playfi.sdk.tidal;

/**
 * Default page size.
 */
public class PageSizeDefaults {

    /**
     * Public, static and non-final, so any caller can change it for everyone.
     */
    public static int pageSize = 20;
}
