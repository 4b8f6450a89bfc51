/*
 * A serializable holder of five account strings, each null until its setter runs; no value is
 * checked or derived. The fixed serialVersionUID of 1 keeps earlier serialized forms readable
 * after compatible changes, such as adding a field, where a JVM-computed one would change.
 */
package com.solrovia.playfi.sdk.soundmachine.models;

import java.io.Serializable;

/**
 * The signed-in SoundMachine account: its login, the business name and what plays automatically.
 */
public class AccountDetails implements Serializable {

    private static final long serialVersionUID = 1L;
    private String mUsername;
    private String mName;
    private String mEmail;
    private String mAutoplayId;
    private String mAutoplayType;

    public String getUsername(){ return mUsername; }
    public String getName(){ return mName; }
    public String getEmail(){ return mEmail; }
    public String getAutoplayId(){ return mAutoplayId; }
    public String getAutoplayType(){ return mAutoplayType; }

    public void setUsername(String username) { mUsername = username; }
    public void setName(String name) { mName = name; }
    public void setEmail(String email) { mEmail = email; }
    public void setAutoplayId(String autoplayId) { mAutoplayId = autoplayId; }
    public void setAutoplayType(String autoplayType) { mAutoplayType = autoplayType; }
}
