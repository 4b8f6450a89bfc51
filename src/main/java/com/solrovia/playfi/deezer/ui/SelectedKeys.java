/*
 * Keeps one process-wide list of selected string keys, with no duplicates, reached through
 * getInstance; the holder class creates it on first use under Java's class initialization. Plain
 * keys go through add and remove. addKeyed and removeKeyed store an id joined with a name, so a
 * key must be removed the same way it was added. For example, addKeyed("42", "x") stores "42-x",
 * and a later remove("42") returns false.
 */
package com.solrovia.playfi.deezer.ui;

import android.text.TextUtils;

import java.util.ArrayList;

public class SelectedKeys {

    /**
     * Stays null until the first add or addKeyed; remove, removeKeyed and clear all accept the
     * null list.
     */
    private ArrayList<String> selectedKeys;

    private SelectedKeys() {

    }

    /**
     * Returns true only when a non-empty key was present and has now been removed; null or empty
     * keys return false.
     */
    public boolean remove(String key) {
        boolean value = false;

        if (!(selectedKeys == null || TextUtils.isEmpty(key))) {
            if (value = selectedKeys.contains(key)) {
                selectedKeys.remove(key);
            }
        }

        return value;
    }

    public static SelectedKeys getInstance() {
        return SingletonHolder.instance;
    }

    public void add(String key) {
        if (selectedKeys == null) {
            selectedKeys = new ArrayList<>();
        }

        if (!TextUtils.isEmpty(key)) {
            if (!selectedKeys.contains(key)) {
                selectedKeys.add(key);
            }
        }
    }

    public boolean removeKeyed(String key, String name) {
        boolean value = false;

        if (!(selectedKeys == null || !org.apache.commons.lang3.StringUtils.isNotEmpty(key))) {
            key = buildKey(key, name);

            if (value = selectedKeys.contains(key)) {
                selectedKeys.remove(key);
            }
        }

        return value;
    }

    public void addKeyed(String key, String name) {
        if (selectedKeys == null) {
            selectedKeys = new ArrayList<>();
        }

        if (!TextUtils.isEmpty(key)) {
            key = buildKey(key, name);

            if (!selectedKeys.contains(key)) {
                selectedKeys.add(key);
            }
        }
    }

    public void clear() {
        if (selectedKeys != null) {
            selectedKeys.clear();
        }
    }

    /**
     * When StringUtils.isNotEmpty accepts name, id "42" and name "x" give "42-x". Otherwise the id is
     * returned unchanged.
     */
    private String buildKey(String id, String name) {
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(name)) {
            id = id + "-" + name;
        }

        return id;
    }

    private static class SingletonHolder {
        private static final SelectedKeys instance = new SelectedKeys();
    }
}
