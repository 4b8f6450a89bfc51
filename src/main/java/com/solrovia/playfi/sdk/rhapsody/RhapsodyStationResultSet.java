package com.solrovia.playfi.sdk.rhapsody;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A class used to store a portion of an overall set of {@link RhapsodyStation} objects corresponding to a specific query, along with the
 * offset within the overall result set.
 */
public class RhapsodyStationResultSet implements Serializable {

	/**
	 * Fixed serialization version; changing it makes instances serialized earlier fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -810059600236824598L;

	/**
	 * Null until setStations is called; the array is stored and returned without copying, so
	 * callers share it.
	 */
	private RhapsodyStation[] stations;
	/**
	 * Position of the first station in the overall result set; the first page is 0.
	 */
	private int offset;

	/**
	 * Get the offset of the set stored within an overall result set. The first set will have an offset of 0.
	 * 
	 * @return An int value corresponding to the offset of this result set.
	 */
	public int getOffset() {
		return offset;
	}

	/**
	 * Get the {@link RhapsodyStation} objects stored in this result set.
	 * 
	 * @return An array of {@link RhapsodyStation} objects corresponding to this result set.
	 */
	public RhapsodyStation[] getStations() {
		return stations;
	}

	/**
	 * Set the offset of this result set within a larger set.
	 * 
	 * @param offset
	 *            An int value corresponding to the offset of this result set within a larger set.
	 */
	public void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * Set the {@link RhapsodyStation} objects corresponding to this result set.
	 * 
	 * @param stations
	 *            An array of RhapsodyStation objects corresponding to this result set.
	 */
	public void setStations(RhapsodyStation[] stations) {
		this.stations = stations;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("RhapsodyStationResultSet{stations=");
		// Arrays.toString prints "null" for a null array instead of throwing.
		builder.append(Arrays.toString(stations));
		builder.append(", offset=");
		builder.append(offset);
		builder.append("}");
		return builder.toString();
	}
}
