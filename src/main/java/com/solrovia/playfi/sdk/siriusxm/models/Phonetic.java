package com.solrovia.playfi.sdk.siriusxm.models;

import java.io.Serializable;

/**
 * A phonetic spelling of a {@link Category} name; the app reads none of them.
 */
public class Phonetic implements Serializable {

    public Phonetic() {
    }
}
