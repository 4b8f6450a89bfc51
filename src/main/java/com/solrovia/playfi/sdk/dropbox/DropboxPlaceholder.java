package com.solrovia.playfi.sdk.dropbox;

/**
 * Declares no members and holds no state.
 */
class DropboxPlaceholder {
}
