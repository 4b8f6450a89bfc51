/*
 * Rebuilds a ModuleFragment.RedistModuleInfo from a Parcel by reading the id, the color, the extra
 * bundle and then the serialized old redistribution state. newArray supplies a typed array of the
 * requested size.
 */
package com.solrovia.playfi.speaker;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator used to create instances of Redistribution ModuleInfo
 */
final class RedistModuleInfoCreator implements Parcelable.Creator<ModuleFragment.RedistModuleInfo> {

    @Override
    public ModuleFragment.RedistModuleInfo createFromParcel(Parcel source) {
        String moduleId = source.readString();
        int color = source.readInt();
        Bundle additionalInfo = source.readBundle();
        // Read last, so it must have been written after the bundle, even though the constructor
        // takes it before the bundle. The cast fails if the serialized value is some other type.
        SessionModule.RedistributionState oldState = (SessionModule.RedistributionState) source.readSerializable();

        return new ModuleFragment.RedistModuleInfo(moduleId, color, oldState, additionalInfo);
    }

    @Override
    public ModuleFragment.RedistModuleInfo[] newArray(int size) {
        return new ModuleFragment.RedistModuleInfo[size];
    }

}
