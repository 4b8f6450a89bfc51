/*
 * Supplies the Dropbox app key and secret strings through protected getters that subclasses can
 * override.
 */
package com.solrovia.playfi.sdk.dropbox;

public class DropboxAppKeys {
    protected String getAppKey()  {
        return "DROPBOX_APP_KEY";
    }

    protected String getAppSecret() {
        return "DROPBOX_APP_SECRET";
    }
}
