/*
 * Nests genres as a tree: each genre's subgenre array holds further RhapsodyGenre objects, and the
 * array stays null until it is set.
 */
package com.solrovia.playfi.sdk.rhapsody;

/**
 * A Napster genre and its subgenres.
 */
public class RhapsodyGenre extends RhapsodyItem {

    private static final long serialVersionUID = 8069041915047349517L;

    private RhapsodyGenre[] mSubgenres;

    public RhapsodyGenre[] getSubgenres() {
        return mSubgenres;
    }

    public void setSubgenres(RhapsodyGenre[] subgenres) {
        this.mSubgenres = subgenres;
    }
}
