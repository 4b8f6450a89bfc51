/*
 * Wraps a DeviceGroup so it can travel in a Parcel, writing it with Java serialization; the
 * separate creator reads it back the same way, so DeviceGroup must be Serializable.
 */
package com.solrovia.playfi.linein;

import android.os.Parcel;
import android.os.Parcelable;

import com.solrovia.playfi.sdk.controller.DeviceGroup;

public class PlayFiDeviceWrapper implements Parcelable {

    public static final Creator<PlayFiDeviceWrapper> CREATOR = new PlayFiDeviceWrapperCreator();
    private final DeviceGroup device;

    public PlayFiDeviceWrapper(DeviceGroup device) {
        this.device = device;
    }

    public DeviceGroup getDevice() {
        return device;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(device);
    }
}
