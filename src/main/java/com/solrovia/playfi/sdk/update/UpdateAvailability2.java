package com.solrovia.playfi.sdk.update;

/**
 *  Lists all the possible outcomes of device update availability, represented by the integers 0 - 5.
 */
public enum UpdateAvailability2 {
    /**
     * Declaration order fixes each value's ordinal, so inserting or reordering values shifts them.
     */
    NO_UPDATE,
    UPDATE,
    MANDATORY_UPDATE,
    RECOVERY_UPDATE,
    NO_LONGER_SUPPORTED,
    NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY
}
