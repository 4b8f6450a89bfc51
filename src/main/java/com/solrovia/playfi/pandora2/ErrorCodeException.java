/*
 * Checked exception that carries an ErrorCode, either given directly or found by matching a raw
 * integer against the ErrorCode values. The constructor that wraps another exception leaves the
 * error null.
 */
package com.solrovia.playfi.pandora2;

public class ErrorCodeException
        extends Exception
{

    private ErrorCode error;

    public ErrorCodeException(Exception e)
    {
        super(e);
    }

    public ErrorCode getError()
    {
        return error;
    }

    ErrorCodeException(ErrorCode error)
    {
        this.error = error;
    }

    ErrorCodeException(int code)
    {
        // The scan returns the first constant whose code matches; for example, 1006 yields
        // STATION_DOES_NOT_EXIST.
        for (ErrorCode eCode : ErrorCode.values())
        {
            if (code == eCode.getCode())
            {
                this.error = eCode;
                return;
            }
        }
        // Unknown codes are reported as INTERNAL_ERROR carrying the raw code
        error = ErrorCode.INTERNAL_ERROR;
        // For example, 42 turns the shared INTERNAL_ERROR into a constant whose getCode returns
        // 42.
        error.setCode(code);
    }

}
