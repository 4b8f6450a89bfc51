/*
 * Callback that receives a list of found SetupNetwork objects.
 */
package com.solrovia.playfi.device.info;

import java.util.List;

public interface NetworksListener {
	public void onNetworksFound(List<SetupNetwork> networksFound);
}
