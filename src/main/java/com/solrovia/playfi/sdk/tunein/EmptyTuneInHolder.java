/*
 * Empty package-private class with no fields or methods.
 */
package com.solrovia.playfi.sdk.tunein;

class EmptyTuneInHolder {
}
