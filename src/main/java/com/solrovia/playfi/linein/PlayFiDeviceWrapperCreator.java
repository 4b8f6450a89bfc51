/*
 * Rebuilds a PlayFiDeviceWrapper from a Parcel by reading back the single serialized DeviceGroup
 * that writeToParcel stored, and allocates typed arrays for the Parcelable framework.
 */
package com.solrovia.playfi.linein;

import android.os.Parcel;
import android.os.Parcelable;

import com.solrovia.playfi.sdk.controller.DeviceGroup;

final class PlayFiDeviceWrapperCreator implements Parcelable.Creator<PlayFiDeviceWrapper> {

    @Override
    public PlayFiDeviceWrapper createFromParcel(Parcel source) {
        DeviceGroup device = (DeviceGroup) source.readSerializable();
        return new PlayFiDeviceWrapper(device);
    }

    @Override
    public PlayFiDeviceWrapper[] newArray(int size) {
        return new PlayFiDeviceWrapper[size];
    }
}
