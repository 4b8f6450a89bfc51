/*
 * Three states for a remaining time: in range, negative or positive.
 */
package com.solrovia.playfi.sdk.siriusxm;

public enum RemainingTimeState {
    REMAINING_TIME_IN_RANGE,
    REMAINING_TIME_IS_NEGATIVE,
    REMAINING_TIME_IS_POSITIVE
}
