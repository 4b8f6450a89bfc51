/*
 * Rebuilds a ModuleFragment.ModuleInfo from a Parcel by reading the module id, the color and the
 * extra bundle in that order, which has to match the order in which they were written. newArray
 * supplies a typed array of the requested size.
 */
package com.solrovia.playfi.speaker;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator used to create instances of ModuleInfo
 */
final class ModuleInfoCreator implements Parcelable.Creator<ModuleFragment.ModuleInfo> {

    @Override
    public ModuleFragment.ModuleInfo createFromParcel(Parcel source) {
        String moduleId = source.readString();
        int color = source.readInt();
        Bundle additionalInfo = source.readBundle();

        return new ModuleFragment.ModuleInfo(moduleId, color, additionalInfo);
    }

    @Override
    public ModuleFragment.ModuleInfo[] newArray(int size) {
        return new ModuleFragment.ModuleInfo[size];
    }

}
