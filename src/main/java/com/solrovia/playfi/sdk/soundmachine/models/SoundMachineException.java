/*
 * Checked exception carrying an Error value and a SoundMachineErrorCode, both null until their
 * setters run; no message or cause is passed to Exception.
 */
package com.solrovia.playfi.sdk.soundmachine.models;

import com.solrovia.playfi.sdk.soundmachine.SoundMachineErrorCode;

public class SoundMachineException extends Exception {

    private static final long serialVersionUID = 5670720225710011397L;
    private Error mErrors;
    private SoundMachineErrorCode  mSoundMachineErrorEnum;

    public SoundMachineErrorCode getErrorEnum(){ return mSoundMachineErrorEnum; }
    public Error getErrors(){ return mErrors; }

    public void setError(Error errors) { mErrors = errors; }
    /**
     * Same effect as setErrorEnum(int): the int is mapped through SoundMachineErrorCode.fromCode
     * before storing.
     */
    public void setErrorCode(int code) { mSoundMachineErrorEnum = SoundMachineErrorCode.fromCode(code);}
    public void setErrorEnum(SoundMachineErrorCode soundMachineErrorCode) { mSoundMachineErrorEnum = soundMachineErrorCode; }
    public void setErrorEnum(int soundMachineErrorCode) {  mSoundMachineErrorEnum = SoundMachineErrorCode.fromCode(soundMachineErrorCode);  }
}
