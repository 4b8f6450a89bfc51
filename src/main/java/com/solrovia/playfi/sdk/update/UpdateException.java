/*
 * Checked exception for update failures, carrying only a message.
 */
package com.solrovia.playfi.sdk.update;

class UpdateException extends Exception {
    UpdateException(String errorMsg) {
        super(errorMsg);
    }
}
