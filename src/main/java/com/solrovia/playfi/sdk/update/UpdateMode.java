/*
 * Lists the update kinds an UpdateDevice can be set to.
 */
package com.solrovia.playfi.sdk.update;

public enum UpdateMode {
    NOT_UPDATING,
    NORMAL_UPDATE,
    RECOVERY_UPDATE
}
