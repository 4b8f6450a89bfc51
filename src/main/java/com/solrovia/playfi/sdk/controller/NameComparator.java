package com.solrovia.playfi.sdk.controller;

import java.util.Comparator;

class NameComparator implements Comparator<DeviceGroup> {

    final NetworkInformation registry;

    NameComparator(final NetworkInformation deviceRegistry) {
        super();
        this.registry = deviceRegistry;
    }

    /**
     * This method compares two DeviceGroup objects by their labels, ignoring case.
     *
     * @param o1
     *            the first DeviceGroup object to check
     * @param o2
     *            the second DeviceGroup object to check
     * @return a negative number, zero or a positive number as the first label
     *         sorts before, equal to or after the second
     */
    @Override
    public int compare(final DeviceGroup o1, final DeviceGroup o2) {
        // The comparison ignores case, so labels differing only in case compare equal. A null
        // label on o1 throws NullPointerException, and a null label on o2 throws too.
        return o1.getGroupLabel().compareToIgnoreCase(o2.getGroupLabel());
    }
}
