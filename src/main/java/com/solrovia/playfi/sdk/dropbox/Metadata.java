/*
 * Holds one Dropbox path's metadata. The constructor fixes every scalar field, and the folder's
 * entries are attached afterwards through setContent, so getContentsAsArray returns null until
 * that call. The JNI layer's getMetadata is declared to return this type.
 */
package com.solrovia.playfi.sdk.dropbox;

import java.io.Serializable;

/**
 * A Dropbox folder (or file) as the native layer returns it, with the folder's entries.
 */
public class Metadata implements Serializable {
    private static final long serialVersionUID = 1L;
    private String hash;
    private boolean isThumbExists;
    private long bytes;
    private boolean isDir;
    private String icon;
    private String root;
    private String path;
    /**
     * Set by the constructor independently of contents, so nothing here keeps it equal to
     * contents.length.
     */
    private int contentLen;
    private String size;
    /**
     * Stored and returned by reference, so whoever sets the array and whoever reads it share one
     * instance.
     */
    private Content[] contents;

    public Metadata(String hash, boolean isThumbExists, long bytes, boolean isDir, String icon, String root,
                    String path, int contentLen, String size) {
        this.hash = hash;
        this.isThumbExists = isThumbExists;
        this.bytes = bytes;
        this.isDir = isDir;
        this.icon = icon;
        this.root = root;
        this.path = path;
        this.contentLen = contentLen;
        this.size = size;
    }

    public String getHash() {
        return hash;
    }

    public boolean getIsThumbExists() {
        return isThumbExists;
    }

    public long getByte() {
        return bytes;
    }

    public boolean getIsDir() {
        return isDir;
    }

    public String getIcon() {
        return icon;
    }

    public String getRoot() {
        return root;
    }

    public String getPath() {
        return path;
    }

    public int getContentLen() {
        return contentLen;
    }

    public String getSize() {
        return size;
    }

    public void setContent(Content[] contents) {
        this.contents = contents;
    }

    public Content[] getContentsAsArray() {
        return contents;
    }
}
