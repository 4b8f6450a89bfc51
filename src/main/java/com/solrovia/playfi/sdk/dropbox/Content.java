package com.solrovia.playfi.sdk.dropbox;

import java.io.Serializable;

/**
 * One entry of a Dropbox folder listing (a file or a sub-folder), built by the native layer.
 */
public class Content implements Serializable {
    private static final long serialVersionUID = 1L;
    private String path;
    private boolean isDir;
    private String icon;

    public Content(String path, boolean isDir, String icon) {
        this.path = path;
        this.isDir = isDir;
        this.icon = icon;
    }

    public String getPath() {
        return path;
    }

    public boolean getIsDir() {
        return isDir;
    }

    public String getIcon() {
        return icon;
    }
}
