/*
 * Anything that can report whether it is currently toggled on.
 */
package com.solrovia.playfi.widget;

public interface Toggleable {
    public boolean isToggled();
}
