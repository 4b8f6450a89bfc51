/*
 * Holds one discovered DLNA media server's description, as returned in an array by the native
 * getMediaServerList. Gson key names are given for JSON, and the class also supports Java
 * serialization. The fields are package-private and can be changed through setters that do no
 * checks, so any string may be null and any number zero.
 */
package com.solrovia.playfi.sdk.dlna;

import java.io.Serializable;

public class MediaServer implements Serializable{

	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable as long as the field
	 * layout stays compatible.
	 */
	private static final long serialVersionUID = 112312820680063731L;
	@com.google.gson.annotations.SerializedName("contentServiceType")
	String mContentServiceType;
	@com.google.gson.annotations.SerializedName("deviceName")
	String mDeviceName;
	@com.google.gson.annotations.SerializedName("deviceSid")
	String mDeviceSid;
	@com.google.gson.annotations.SerializedName("deviceType")
	String mDeviceType;
	@com.google.gson.annotations.SerializedName("deviceUdn")
	String mDeviceUdn;
	@com.google.gson.annotations.SerializedName("deviceUrl")
	String[] mDeviceUrl;
	@com.google.gson.annotations.SerializedName("setSAddress")
	long mSetSAddress;
	@com.google.gson.annotations.SerializedName("setSinFamily")
	short mSetSinFamily;
	@com.google.gson.annotations.SerializedName("setSinPort")
	short mSetSinPort;
	public String getContentServiceType() {
		return mContentServiceType;
	}
	public String getDeviceName() {
		return mDeviceName;
	}
	public String getDeviceSid() {
		return mDeviceSid;
	}
	public String getDeviceType() {
		return mDeviceType;
	}
	public String getDeviceUdn() {
		return mDeviceUdn;
	}
	/**
	 * Returns the stored array itself, so a caller's changes to its elements show up in this
	 * object.
	 */
	public String[] getDeviceUrl() {
		return mDeviceUrl;
	}
	/**
	 * Accessor names drop the field's Set prefix: getSAddress returns mSetSAddress, and
	 * getSinFamily and getSinPort work the same way.
	 */
	public long getSAddress() {
		return mSetSAddress;
	}
	public short getSinFamily() {
		return mSetSinFamily;
	}
	public short getSinPort() {
		return mSetSinPort;
	}
	public void setContentServiceType(String contentServiceType) {
		mContentServiceType = contentServiceType;
	}
	public void setDeviceName(String deviceName) {
		mDeviceName = deviceName;
	}
	public void setDeviceSid(String deviceSid) {
		mDeviceSid = deviceSid;
	}
	public void setDeviceType(String deviceType) {
		mDeviceType = deviceType;
	}
	public void setDeviceUdn(String deviceUdn) {
		mDeviceUdn = deviceUdn;
	}
	public void setDeviceUrl(String[] deviceUrl) {
		mDeviceUrl = deviceUrl;
	}
	public void setSAddress(long sAddress) {
		mSetSAddress = sAddress;
	}
	public void setSinFamily(short sinFamily) {
		mSetSinFamily = sinFamily;
	}
	public void setSinPort(short sinPort) {
		mSetSinPort = sinPort;
	}
	@Override
	public String toString() {
		// Output starts with a newline and prints mDeviceUrl element by element through
		// Arrays.toString, which gives the text null for a null array.
		StringBuilder outputString = new StringBuilder("");
		outputString.append("\n MediaServer : mDeviceName = ").append(mDeviceName).
		append(", mDeviceUdn = ").append(mDeviceUdn).
		append(", mDeviceSid = ").append(mDeviceSid).
		append(", mDeviceType = ").append(mDeviceType).
		append(", mDeviceUrl = ").append(java.util.Arrays.toString(mDeviceUrl)).
		append(", mContentServiceType = ").append(mContentServiceType).
		append(",mSetSinFamily = ").append(mSetSinFamily).
		append(", mSetSinPort = ").append(mSetSinPort).
		append(", mSetSAddress = ").append(mSetSAddress).
		append(" ");
		return outputString.toString();
	}
}
