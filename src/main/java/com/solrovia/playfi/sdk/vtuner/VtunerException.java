package com.solrovia.playfi.sdk.vtuner;

/**
 * Thrown by the vTuner requests; carries the {@link VTunerErrorCode} that says what failed.
 */
public class VtunerException extends Exception {

    private VTunerErrorCode error;

    public VtunerException(VTunerErrorCode error) {
        super(String.valueOf(error));
        this.error = error;
    }

    public VTunerErrorCode getErrorCode() {
        return error;
    }

    public VTunerErrorCode getError() {
        return error;
    }

    public void setError(VTunerErrorCode error) {
        this.error = error;
    }
}
