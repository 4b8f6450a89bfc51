package com.solrovia.playfi.device.info;

import android.net.wifi.ScanResult;

import java.io.Serializable;

/**
 * Class that represents a Wifi network broadcasting from a PlayFi device during the setup process.<br><br>
 * Note: this is a wrapper class for the android class <code>ScanResult</code>.
 */
public class SetupNetwork implements Serializable {

    private final String name;
    private final String id;
    private final String bssid;
    private final boolean solroviaDevice;
    private SetupState setupState;
    private boolean selected;
    private final transient ScanResult scanResult;

    SetupNetwork(ScanResult scanResult) {
        this(scanResult, false);
    }

    SetupNetwork(ScanResult scan, boolean isSelected) {
        this.name = PlayFiSetupManager.getInstance().getDisplayName(scan.SSID);
        this.id = PlayFiSetupManager.getInstance().extractDeviceId(scan.SSID);
        this.bssid = PlayFiSetupManager.getInstance().stripColons(scan.BSSID);
        this.solroviaDevice = PlayFiSetupManager.getInstance().supportsDualBand(scan.SSID);
        this.selected = isSelected;
        this.scanResult = scan;
    }

    /**
     * Sets the setup state of this device.
     *
     * @param state {@code SetupState} to assign to this device.
     */
    synchronized void setSetupState(SetupState state) {
        this.setupState = state;
    }

    /**
     * Sets the selected state of this device.
     *
     * @param isSelected boolean determining this device's selection state.
     */
    synchronized void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }

    /**
     * Returns whether or not the device corresponding to this object supports dual band functionality.
     *
     * @return {@code boolean} indicating whether or not this device supports dual band functionality.
     */
    public boolean isSolroviaDevice() {
        return this.solroviaDevice;
    }

    /**
     * Returns the BSSID corresponding to this device.
     *
     * @return {@code String} representing the BSSID corresponding to this device.
     */
    String getBssid() {
        return this.bssid;
    }

    @Override
    public boolean equals(Object object) {
        return object != null && object instanceof SetupNetwork && this.getBssid().equals(((SetupNetwork) object).getBssid());
    }

    @Override
    public int hashCode() {
        return this.getBssid().hashCode();
    }

    /**
     * Returns the current setup state of this device.
     *
     * @return {@code SetupState} corresponding to this device's current setup state.
     */
    public SetupState getSetupState() {
        return setupState;
    }

    /**
     * Returns the id corresponding to this device.
     *
     * @return {@code String} representing the id corresponding to this device.
     */
    public String getId() {
        return id;
    }

    /**
     * Returns the name (ssid) that this device broadcasts.
     *
     * @return {@code String} representing the name that this device broadcasts.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the {@code ScanResult} corresponding to this device.
     *
     * @return {@code ScanResult} corresponding to this device.
     */
    ScanResult getScanResult() {
        return this.scanResult;
    }

    /**
     * Returns the selected state of this device.
     *
     * @return {@code boolean} representing the selected state of this device. See {@link SetupFacade#selectSetupNetwork(SetupNetwork, boolean)}.
     */
    public boolean isSelected() {
        return selected;
    }

    @Override
    public String toString() {
        return "Name: " + this.getName() + ", Id: " + this.getId() + ", is Selected For Setup: " + this.isSelected();
    }

}
