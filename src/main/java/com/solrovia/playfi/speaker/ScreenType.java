/*
 * Names three screens: module, start panel and source browser.
 */
package com.solrovia.playfi.speaker;

public enum ScreenType {
    MODULE_SCREEN,
    START_PANEL_SCREEN,
    SOURCE_BROWSER_SCREEN;
}
