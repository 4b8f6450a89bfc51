/*
 * Public interface whose whole contract is one no-argument void refresh() method.
 */
package com.solrovia.playfi.sdk.deezer;

public interface DeezerRefreshable {

	public void refresh();
}
