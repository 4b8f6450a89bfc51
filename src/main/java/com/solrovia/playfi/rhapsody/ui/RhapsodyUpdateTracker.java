package com.solrovia.playfi.rhapsody.ui;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * This class is used to keep track of whether specific Rhapsody fragments need updating.
 *
 */
public class RhapsodyUpdateTracker {

	/**
	 * Created on the first addUpdate; the other methods treat null as having no flags.
	 */
	private ArrayList<String> pendingKeys;

	/**
	 * @return the singleton instance of this class
	 */
	public static RhapsodyUpdateTracker getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * The holder class is initialized on the first getInstance call, so the instance is created
	 * once, at that point.
	 */
	private static class SingletonHolder {
		private static final RhapsodyUpdateTracker instance = new RhapsodyUpdateTracker();
	}

	/**
	 * Create a key string suitable for storing/tracking a specific update.
	 *
	 * @param fragmentTag String to identify a specific Fragment type, such as <em>MyMusicAlbumsFragment</em>
	 * @param extrasKey String to identify a sub-section within a specific Fragment. This value is optional and can be set to null.
	 * @return A formatted key string suitable for tracking a specific update.
	 */
	private String buildKey(String fragmentTag, String extrasKey) {
        // ("MyMusicAlbumsFragment", "x") gives "MyMusicAlbumsFragment-x"; null or "" gives
        // "MyMusicAlbumsFragment". A tag "A-x" with no extras therefore builds the same key as
        // ("A", "x").
        if (!TextUtils.isEmpty(extrasKey)) {
            return fragmentTag + "-" + extrasKey;
        } else {
            return fragmentTag;
        }
	}

	/**
	 * Remove flags that signify a specific update of a particular type.  The exact type and sub-type must match the values used during addUpdate(String,String), or nothing will be removed.
	 * This method is safe to call for unknown values; if the requested values do not exist, this method simply returns.
	 * 
	 * @param fragmentTag String to identify a specific Fragment type, such as <em>MyMusicAlbumsFragment</em>
	 * @param extrasKey String to identify a sub-section within a specific Fragment. This value is optional and can be set to null.
	 */
	public void removeUpdate(String fragmentTag, String extrasKey) {
		if (pendingKeys != null) {
			// An empty or null fragmentTag never maps to a key, here or in addUpdate and
			// consumeUpdate.
			if (!TextUtils.isEmpty(fragmentTag)) {
				String key = buildKey(fragmentTag,extrasKey);
				if (pendingKeys.contains(key)) {
					pendingKeys.remove(key);
				}
			}
		}
	}

	/**
	 * Tell the tracker to keep track of a specific update of a particular type.
	 * This method also keeps track of multiple flags for different types.  However, only one element per type is stored (duplicates are ignored).
	 * 
	 * @param fragmentTag String to identify a specific Fragment type, such as <em>MyMusicAlbumsFragment</em>
	 * @param extrasKey String to identify a sub-section within a specific Fragment. This value is optional and can be set to null.
	 */
	public void addUpdate(String fragmentTag, String extrasKey) {
		if (pendingKeys == null) {
			pendingKeys = new ArrayList<>();
		}

		if (!TextUtils.isEmpty(fragmentTag)) {
			String key = buildKey(fragmentTag,extrasKey);
			// Lookup is a linear scan of the list; duplicates are never added.
			if (!pendingKeys.contains(key)) {
				pendingKeys.add(key);
			}
		}
	}

	/**
	 * Check to see whether there is a flag for a specific update of a particular type.  If it exists, the element will be removed from the list (like consuming an update).
	 * Otherwise, this method simply returns false.
	 * 
	 * @param fragmentTag String to identify a specific Fragment type, such as <em>MyMusicAlbumsFragment</em>
	 * @param extrasKey optional String to identify a sub-section within a specific Fragment. This value is optional and can be set to null.
	 * @return True if an update flag existed and was consumed.  False if no such flag was stored.
	 */
	public boolean consumeUpdate(String fragmentTag, String extrasKey) {
		boolean found = false;
		
		if ((pendingKeys != null) && !TextUtils.isEmpty(fragmentTag)) {
			String key = buildKey(fragmentTag,extrasKey);
			// Reading a flag removes it, so a second call with the same arguments returns false.
			found = pendingKeys.contains(key);
			if (found) {
				pendingKeys.remove(key);
			}
		}
		
		return found;
	}

	/**
	 * Clear all update flags.
	 */
	public void clearUpdates() {
		if (pendingKeys != null) {
			pendingKeys.clear();
		}
	}

    // singleton pattern; prevent external instantiation
	private RhapsodyUpdateTracker() {}
}
