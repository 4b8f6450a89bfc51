/*
 * Serializable holder for one directory entry, filled through setters, with every field null until
 * set. It carries a title, an icon title and two list addresses, a primary and a backup; nothing
 * here picks between the two.
 */
package com.solrovia.playfi.sdk.vtuner;

import java.io.Serializable;

/**
 * A directory of the vTuner tree (Dir item): its title and the primary and backup URLs of its list.
 */
public class BrowseRequest implements Serializable {

    private String title;
    private String iconTitle;
    private String urlDir;
    private String urlDirBackup;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconTitle() {
        return iconTitle;
    }

    public void setIconTitle(String iconTitle) {
        this.iconTitle = iconTitle;
    }

    public String getUrlDir() {
        return urlDir;
    }

    public void setUrlDir(String urlDir) {
        this.urlDir = urlDir;
    }

    public String getUrlDirBackup() {
        return urlDirBackup;
    }

    public void setUrlDirBackup(String urlDirBackup) {
        this.urlDirBackup = urlDirBackup;
    }

    /**
     * getKey and getName both return title, so two entries with the same title share one key.
     */
    public String getKey() {
        return title;
    }

    public String getName() {
        return title;
    }
}
