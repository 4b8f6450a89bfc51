/*
 * Checked exception that carries an error code enum and an array of Error objects. The code can be
 * set from a raw int, which RadioDotComErrorCode.fromCode converts, or set directly from an enum
 * value. getFirstError returns the first array element, or null.
 */
package com.solrovia.playfi.sdk.radiodotcom.models;

import com.solrovia.playfi.sdk.radiodotcom.RadioDotComErrorCode;

public class RadioDotComException extends Exception {

    /**
     * The fixed ID keeps the serialized form compatible when fields change.
     */
    private static final long serialVersionUID = 495227484941644698L;

    private RadioDotComErrorCode mRadioDotComErrorEnum;

    private Error [] mErrors;


    public RadioDotComErrorCode getErrorEnum() {
        return mRadioDotComErrorEnum;
    }

    public Error[] getErrors() {
        return mErrors;
    }

    public Error getFirstError() {
        // Returns null when the array is null or empty, so callers must check for null.
        if (mErrors != null  && mErrors.length > 0) {
            return mErrors[0];
        }
        return null;
    }

    public void setErrorEnum(final int code) {
        // Whatever fromCode returns for this int, including for codes it does not match, is stored
        // unchanged.
        mRadioDotComErrorEnum = RadioDotComErrorCode.fromCode(code);
    }

    public void setErrors(Error[] errors ) {
        mErrors = errors;
    }

    public void setErrorEnum(final RadioDotComErrorCode radioDotComErrorCode) {
        mRadioDotComErrorEnum = radioDotComErrorCode;
    }
}
