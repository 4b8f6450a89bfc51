/*
 * Empty package-private class with no fields, constructors or methods.
 */
package com.solrovia.playfi.sdk.deezer;

class DeezerPlaceholder{
}
