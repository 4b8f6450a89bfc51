/*
 * Keeps one process-wide, lazily created list of selected item keys with no duplicates. Each key
 * is an id, joined with an optional type tag.
 */
package com.solrovia.playfi.tidal.ui;

import android.text.TextUtils;

import java.util.ArrayList;

public class TidalItemSelection {
	private ArrayList<String> items;

	private static class SingletonHolder {
		private static final TidalItemSelection INSTANCE = new TidalItemSelection();
	}

	public static TidalItemSelection getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * A null or empty tag leaves the bare id. For example, "42" with "album" gives "42-album", and
	 * "42" with null gives "42".
	 */
	private String buildKey(String id, String typeTag) {
		String key;
		if (!TextUtils.isEmpty(typeTag)) {
			key = id + "-" + typeTag;
		} else {
			key = id;
		}
		return key;
	}

	public void add(String id, String typeTag) {
		// The list is created on the first add, even when the id is empty. Before that, remove,
		// removeIfContains and clear do nothing, and removeIfContains returns false.
		if (items == null) {
			items = new ArrayList<>();
		}
		if (!TextUtils.isEmpty(id)) {
			String key = buildKey(id, typeTag);
			if (!items.contains(key)) {
				items.add(key);
			}
		}
	}

	public void remove(String id, String typeTag) {
		if (items != null && !TextUtils.isEmpty(id)) {
			String key = buildKey(id, typeTag);
			if (items.contains(key)) {
				items.remove(key);
			}
		}
	}

	public boolean removeIfContains(String id, String typeTag) {
		boolean result = false;
		if (items != null && !TextUtils.isEmpty(id)) {
			String key = buildKey(id, typeTag);
			result = items.contains(key);
			if (result) {
				items.remove(key);
			}
		}
		return result;
	}

	public void clear() {
		if (items != null) {
			items.clear();
		}
	}

	private TidalItemSelection() {
	}
}
