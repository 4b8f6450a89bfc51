/*
 * Pairs a DeviceGroup with the update bookkeeping for one zone. Most public getters read straight
 * from the group, while state, mode, progress and index change only through package-private
 * setters. The model is fixed once, at construction, from the group's first device label.
 */
package com.solrovia.playfi.sdk.update;

import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.DeviceType2;

import java.io.Serializable;
import java.util.List;

public class UpdateDevice implements Serializable {
    private DeviceModel model;
    /**
     * Final, so one UpdateDevice always tracks the same group.
     */
    private final DeviceGroup info;
    private UpdateState state;
    private UpdateMode mode;
    private int progress;
    private int deviceIndex;

    /**
     * An UpdateDevice tracks the update progress of a target PlayFi zone being updated.
     * @param device - {@link DeviceGroup}
     */
    UpdateDevice(final DeviceGroup device) {
        this.info = device;

        // Only a first label of exactly "9" selects CAPRICA5; any other label falls back to
        // CAPRICA2.
        if (info.getFirstDeviceLabel().equals("9")) {
            this.model = DeviceModel.CAPRICA5;
        } else {
            this.model = DeviceModel.CAPRICA2;
        }

        this.state          = UpdateState.NOT_UPDATING;
        this.mode           = UpdateMode.NOT_UPDATING;
        // Progress and index start at -1, before any setter has run.
        this.progress       = -1;
        this.deviceIndex    = -1;
    }

    /**
     * Set the state of this device.
     * @param s - {@link UpdateState}
     */
    void setUpdateState(final UpdateState s) {
        state = s;
    }

    /**
     * Set the index associated with this update target.
     * @param deviceIndex - int
     */
    void setRetryCount(final int deviceIndex) {
        this.deviceIndex = deviceIndex;
    }

    public String getFirmwareVersion() {
        return info.getLowestRankedName();
    }

    public DeviceType2 getDeviceType() {
        return info.getSpeakerRole();
    }

    public int getProgress() {
        return progress;
    }

    public String getAddress() {
        return info.getGroupId();
    }

    public List<String> getSubDeviceIds() {
        return info.getDeviceNames();
    }

    /**
     * Returns the first device name, or an empty string when the list is empty or its first entry
     * is null or empty, so this method never returns null.
     */
    String getDeviceId() {
        final List<String> addresses = info.getDeviceNames();

        if (addresses.size() > 0) {
            final String value = addresses.get(0);
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(value)) {
                return value;
            }
        }

        return "";
    }

    public String getName() {
        return info.getGroupLabel();
    }

    DeviceGroup getDeviceGroup() {
        return info;
    }

    public DeviceModel getCurrentDeviceModel() {
        return model;
    }

    public UpdateState getState() {
        return state;
    }

    public UpdateMode getMode() {
        return mode;
    }

    /**
     *
     * @param m - {@link UpdateMode}
     */
    void setCurrentUpdateType(final UpdateMode m) {
        mode = m;
    }

    void setDownloadPercent(final int p) {
        progress = p;
    }
}
