/*
 * One titled, typed section of a list, with its entries and optional links (pivots). childCount is
 * a separate value and is not derived from the length of childs.
 */
package com.solrovia.playfi.sdk.tunein;

import java.io.Serializable;

/**
 * A section of a TuneIn list: its title and type, its entries and its links.
 */
public class Item implements Serializable {

    private String title;
    private String type;
    private Child[] childs;
    private int childCount;
    private Pivots pivots;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Child[] getChilds() {
        return childs;
    }

    public void setChilds(Child[] childs) {
        this.childs = childs;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public Pivots getPivots() {
        return pivots;
    }

    public void setPivots(Pivots pivots) {
        this.pivots = pivots;
    }
}
