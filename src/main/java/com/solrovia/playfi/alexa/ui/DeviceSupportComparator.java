/*
 * Sorts device groups by whether PlayFiDeviceResolver finds a partner brand for them, putting
 * groups with no partner brand (own brand or unknown) first.
 */
package com.solrovia.playfi.alexa.ui;

import com.solrovia.playfi.sdk.controller.Brand;
import com.solrovia.playfi.sdk.controller.DeviceGroup;

import java.util.Comparator;

/**
 * Orders devices of the app's own brand ahead of devices that belong to another partner brand
 */
class DeviceSupportComparator implements Comparator<DeviceGroup> {

    final AlexaActivity activity;

    DeviceSupportComparator(AlexaActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(DeviceGroup lhs, DeviceGroup rhs) {

        Brand lItemBrand = PlayFiDeviceResolver.resolveDeviceType(lhs);
        Brand rItemBrand = PlayFiDeviceResolver.resolveDeviceType(rhs);

        // Own brand on the left against a partner on the right gives -1. Two partner groups, even
        // of different brands, give 0, so a stable sort keeps their input order.
        if(lItemBrand == null && rItemBrand != null) {

            return -1;

        } else if(lItemBrand != null && rItemBrand == null) {

            return 1;

        } else {

            return 0;

        }
    }
}
