/*
 * Rebuilds a Result.StateEnum by reading an int and indexing values(), so the parcel must hold the
 * ordinal and the enum's order must match between writing and reading.
 */
package com.solrovia.playfi.autodelaycalibration;

import android.os.Parcel;
import android.os.Parcelable;

import com.solrovia.playfi.autodelaycalibration.AutoDelayCalibrationProgressViewModel.Result;

final class StateEnumCreator implements Parcelable.Creator<Result.StateEnum> {
    @Override
    public Result.StateEnum createFromParcel(Parcel in) {
        return Result.StateEnum.values()[in.readInt()];
    }

    @Override
    public Result.StateEnum[] newArray(int size) {
        return new Result.StateEnum[size];
    }
}
