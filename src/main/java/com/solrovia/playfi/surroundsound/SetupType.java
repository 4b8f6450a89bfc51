/*
 * Names the two rear layouts: one rear speaker or two.
 */
package com.solrovia.playfi.surroundsound;

public enum SetupType {
    SETUP_TYPE_ONE_REAR,
    SETUP_TYPE_TWO_REAR
}
