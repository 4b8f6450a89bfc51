package com.solrovia.playfi.setup.caprica.step;

/**
 * Marker interface for setup screens.
 */
public interface SetupStepMarker {
}
