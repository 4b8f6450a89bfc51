package com.solrovia.playfi.sdk.tunein;

import java.io.Serializable;

/**
 * The next entries of a TuneIn list.
 */
public class MoreDataSet implements Serializable {

    private Child[] childs;
    private int childCount;
    private Paging paging;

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

    public Paging getPaging() {
        return paging;
    }

    public void setPaging(Paging paging) {
        this.paging = paging;
    }

    /**
     * Where the next page of the list is, if there is one.
     */
    public static class Paging implements Serializable {

        private String next;

        public String getNext() {
            return next;
        }

        public void setNext(String next) {
            this.next = next;
        }
    }
}
