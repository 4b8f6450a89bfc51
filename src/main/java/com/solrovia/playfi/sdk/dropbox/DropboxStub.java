package com.solrovia.playfi.sdk.dropbox;

class DropboxStub {
}
