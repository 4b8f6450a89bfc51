/*
 * Empty public marker interface that declares no methods to implement.
 */
package com.solrovia.playfi.sdk.deezer;

public interface DeezerMarker {
}
