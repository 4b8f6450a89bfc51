package com.solrovia.playfi.tunein.ui;

/**
 * Refreshable interface that is used to set a standard method used to update the TuneIn fragments
 * when an operation in another fragment requires their data to be reloaded. For example, when
 * favoriting/un-favoriting a station, it must be reflected on the "Favorites" list.
 */
public interface Refreshable
{
    /**
     * Method that is used to update the content of the fragment.
     */
    void refresh();
}
