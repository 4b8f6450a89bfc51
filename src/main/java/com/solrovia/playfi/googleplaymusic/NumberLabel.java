/*
 * Holds a number and a label; toString returns only the label, which is null until setLabel runs.
 */
package com.solrovia.playfi.googleplaymusic;

public class NumberLabel {
    private long number;

    private String label;

    public void setNumber(long number2) {
        this.number = number2;
    }

    public String toString() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
