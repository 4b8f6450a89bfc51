/*
 * Holds a list of Child entries. getChildren returns the same list reference given to the
 * constructor, and toString prints it.
 */
package com.solrovia.playfi.sdk.tunein;

import java.io.Serializable;
import java.util.List;

public class RecentDataSet implements Serializable {

    private final List<Child> children;

    RecentDataSet(List<Child> children) {
        this.children = children;
    }

    public List<Child> getChildren() {
        return children;
    }

    @Override
    public String toString() {
        return "RecentDataSet{" +
                "mChildList=" + children +
                '}';
    }
}
