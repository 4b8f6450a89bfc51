/*
 * A package-private class with no members.
 */
package com.solrovia.playfi.sdk.dlna;

class DlnaStub {

}
