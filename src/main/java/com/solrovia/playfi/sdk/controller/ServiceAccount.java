package com.solrovia.playfi.sdk.controller;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * ServiceAccount class to hold the service account information across different service types.
 * 
 */
@Deprecated
public class ServiceAccount implements Serializable, Comparable {

	/**
	 * ServiceType enumerator class.
	 */
	public static enum ServiceType { NONE, SPOTIFY, MAX };
	
	private final ServiceType type;
	private String name;									// name of account
	private String alias;								// provider alias
	private final ArrayList<DeviceGroup> devices;		// Devices that have this Service associated
	
	ServiceAccount(String accountName, String providerAlias, ServiceType type) {
		this.type = type;
		this.name = accountName;
		this.alias = providerAlias;
		this.devices = new ArrayList<DeviceGroup>();
	}
	
	ServiceAccount(String accountName, String providerAlias, ServiceType type, List<DeviceGroup> devices) {
		this.type = type;
		this.name = accountName;
		this.alias = providerAlias;
		// Copies into a new list and drops null entries. A null list throws NullPointerException.
		this.devices = new ArrayList<DeviceGroup>();
		
		for (DeviceGroup device : devices) {
			if (device != null) this.devices.add(device);
		}
	}
	
	void setName(String name) {
		this.name = name;
	}
	
	String getAlias() {
		return alias;
	}
	
	/**
	 * Used to get the name of the account.
	 * 
	 * @return		The name of the account.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Checks whether the given Device is associated with this Account.
	 * 
	 * @param device	The Device which needs to be verified with the Account.
	 * @return			true if verification is success else false.
	 */
	public boolean containsDevice(DeviceGroup device) {
		return (devices.contains(device));
	}
	
	/**
	 * Compares accounts by name.
	 */
	@Override
	public int compareTo(Object arg0) {
		// Compares by name only, while equals also needs the same type. Same-named accounts of
		// different types therefore compare as 0 yet are unequal. Non-account arguments compare as
		// 0, and a null name throws.
		if (arg0 instanceof ServiceAccount) {
			ServiceAccount acc = (ServiceAccount) arg0;
			return this.getName().compareTo(acc.getName());
		}
		return 0;
	}
	
	
	@Override
	public boolean equals(Object other) {
		// Alias and devices are ignored, so accounts with the same type and name are equal.
		if (other == null || !(other instanceof ServiceAccount)) return false;
		
		ServiceAccount acc = (ServiceAccount) other;
		if (this.getType() == acc.getType()) {			
			if (this.getName().equals(acc.getName())) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Used to get the Devices associated with this Account.
	 * 
	 * @return	List of Devices associated with this account.
	 */
	public List<DeviceGroup> getDevices() {
		// Returns the internal list, not a copy.
		return devices;
	}

	/**
	 * Used to get the Service type.
	 * 
	 * @return	The service type.
	 */
	public ServiceType getType() {
		return type;
	}

	void addDevice(DeviceGroup device) {
		// Skips a device already present according to its equals.
		if (!devices.contains(device)) devices.add(device);
	}

}
