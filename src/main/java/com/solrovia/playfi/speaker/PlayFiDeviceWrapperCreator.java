/*
 * Rebuilds SessionModule.PlayFiDeviceWrapper objects from a Parcel by reading one serialized
 * DeviceGroup and wrapping it, and allocates typed arrays when the wrappers are unparcelled as an
 * array.
 */
package com.solrovia.playfi.speaker;

import android.os.Parcel;
import android.os.Parcelable;

import com.solrovia.playfi.sdk.controller.DeviceGroup;

/**
 * Return the CREATOR for the SessionModule.PlayFiDeviceWrapper Class.
 *
 * @see android.os.Parcelable#CREATOR
 */
final class PlayFiDeviceWrapperCreator implements Parcelable.Creator<SessionModule.PlayFiDeviceWrapper> {

    /* (non-Javadoc)
     * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
     */
    @Override
    public SessionModule.PlayFiDeviceWrapper createFromParcel(Parcel source) {
        // The cast assumes the parcel's next item was written as a serializable DeviceGroup; any
        // other type stored there throws ClassCastException.
        DeviceGroup device = (DeviceGroup) source.readSerializable();
        return new SessionModule.PlayFiDeviceWrapper(device);
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable.Creator#newArray(int)
     */
    @Override
    public SessionModule.PlayFiDeviceWrapper[] newArray(int size) {
        return new SessionModule.PlayFiDeviceWrapper[size];
    }
}
