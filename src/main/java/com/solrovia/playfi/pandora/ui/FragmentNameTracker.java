/*
 * Process-wide singleton that records whether the stations list screen has been marked.
 * addStationsListFragment sets the mark, and removeStationsListFragment tests and clears it in one
 * call, returning whether it was set. The list starts null, so clear and remove do nothing before
 * the first add.
 */
package com.solrovia.playfi.pandora.ui;

import java.util.ArrayList;

/**
 * Keeps track of whether the StationsListFragment has been recorded.
 */

public class FragmentNameTracker {
    private ArrayList<String> fragmentNames;

    public static FragmentNameTracker getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holder idiom: the instance is built only when getInstance first loads this class.
     */
    private static class InstanceHolder {
        private static final FragmentNameTracker instance = new FragmentNameTracker();
    }

    private FragmentNameTracker() {

    }

    public void clearFragmentNames() {
        if (fragmentNames != null) {
            fragmentNames.clear();
        }
    }

    public boolean removeStationsListFragment() {
        boolean containsStationsList = false;
        if (fragmentNames != null) {
            if (fragmentNames.contains("StationsListFragment")) {
                fragmentNames.remove("StationsListFragment");
                containsStationsList = true;
            }
        }
        return containsStationsList;
    }

    public void addStationsListFragment() {
        if (fragmentNames == null) {
            fragmentNames = new ArrayList<>();
        }
        // The contains check keeps at most one entry.
        if (!fragmentNames.contains("StationsListFragment")) {
            fragmentNames.add("StationsListFragment");
        }
    }
}
