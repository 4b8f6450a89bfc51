/*
 * Single-method contract; each implementing class decides what refresh does.
 */
package com.solrovia.playfi.deezer.ui;

public interface Refreshable {

    void refresh();

}
