package com.solrovia.playfi.hardwarepreset.data;

import java.io.Serializable;

/**
 * Extends Serializable so listeners can travel with serialized state. Implementations must keep
 * their non-transient fields serializable, or serialization fails.
 */
public interface PresetChangeListener extends Serializable {
    /**
     * Notifies the listener that the preset should be updated.
     */
    void notifyChanged();
}
