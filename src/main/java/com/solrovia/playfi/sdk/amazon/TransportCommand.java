/*
 * Start and stop commands coded 0 and 1. fromCode looks a command up by array position, so any
 * other code throws.
 */
package com.solrovia.playfi.sdk.amazon;

public enum TransportCommand
{
    START(0),
    STOP(1);

    private final int code;
    TransportCommand(int code)
    {
        this.code = code;
    }

    static TransportCommand fromCode(int code)
    {
        return TransportCommand.values()[code];
    }

    int getCode()
    {
        return this.code;
    }
 }
