package com.solrovia.playfi.sdk.dlna;

/**
 * A tagging interface.
 */
public interface DlnaTag {
}
