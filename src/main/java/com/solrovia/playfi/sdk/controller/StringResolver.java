package com.solrovia.playfi.sdk.controller;

class StringResolver {
    // Not implemented: always throws a NullPointerException.
    String resolve(String uuid) {
        throw null;
    }
}
