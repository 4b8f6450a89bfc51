/*
 * Serializable holder for an ArrayList of any element type, set and read through plain accessors.
 */
package com.solrovia.playfi.vtuner;

import java.io.Serializable;
import java.util.ArrayList;

public class SerializableList implements Serializable {
    private ArrayList<?> items;

    public void setItems(ArrayList<?> items) {
        this.items = items;
    }

    public ArrayList<?> getItems() {
        return items;
    }
}
