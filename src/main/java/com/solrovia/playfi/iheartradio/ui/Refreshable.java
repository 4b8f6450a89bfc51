package com.solrovia.playfi.iheartradio.ui;

/***
 * An interface for components that can be refreshed
 *
 */
public interface Refreshable {

    /***
     * Handler for refresh
     */
    void refresh();
}
