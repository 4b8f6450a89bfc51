package com.solrovia.playfi;

import com.solrovia.playfi.sdk.controller.Brand;

/**
 * <p>
 * The purpose of this class is to provide a default brand.
 * </p>
 *
 */
public class BrandDefaults {
    /**
     * Single shared constant; every reader of DEFAULT_BRAND picks up a change here.
     */
    public static final Brand DEFAULT_BRAND = Brand.PHILIPS;
}
