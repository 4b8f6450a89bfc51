/*
 * Declares one no-argument notification method that implementers receive when told of a change.
 */
package com.solrovia.playfi.dlna.ui;

public interface DlnaCallback  {

    void notifyChanged();
}
