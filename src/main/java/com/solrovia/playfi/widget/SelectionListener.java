/*
 * Callback interface with separate notifications for changes to an item, value, index, label,
 * count, text, and the local broadcast manager.
 */
package com.solrovia.playfi.widget;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public interface SelectionListener {
	public void onItemChanged(Object item);
	
	public void onValueChanged(Object value);

	public void onIndexChanged(int position);

	public void onLabelChanged(String label);
	
	public void onCountChanged(int count);

    public void onManagerChanged(LocalBroadcastManager bundleManager);

    public void onTextChanged(String data);
	
}
