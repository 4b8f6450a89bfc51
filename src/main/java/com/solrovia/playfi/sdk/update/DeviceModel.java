/*
 * Lists the two models that UpdateDevice chooses between at construction.
 */
package com.solrovia.playfi.sdk.update;

public enum DeviceModel {
    CAPRICA2,
    CAPRICA5
}
