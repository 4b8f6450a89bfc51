/*
 * A serializable KKBox user with an id, a name and a MarketRegion territory; the territory can be
 * set either from the enum or from an int read as an ordinal.
 */
package com.solrovia.playfi.sdk.kkbox.models;

import com.solrovia.playfi.sdk.kkbox.PlayfiAppCredentials;

import java.io.Serializable;

/**
 * Represents a KKBox User
 */
public class User implements Serializable {
	private static final long serialVersionUID = -6540766740137790409L;

	private String mId;
	private String mName;
    private PlayfiAppCredentials.MarketRegion mTerritory;
	
	public String getId() {
		return mId;
	}
	
	public String getName() {
		return mName;
	}
	
	public PlayfiAppCredentials.MarketRegion getTerritory() {
			return mTerritory;
	        }

    public void setId(String id) {
		this.mId = id;
	}
	
	public void setName(String name) {
		this.mName = name;
	}
	
    public void setTerritory(PlayfiAppCredentials.MarketRegion territory) {
            this.mTerritory = territory;
        }

    /**
     * Indexes into values(), so 0 gives the first MarketRegion. A negative or too-large value
     * throws ArrayIndexOutOfBoundsException, and reordering MarketRegion changes which region a
     * stored int names.
     */
    public void setTerritory(int territory) {
            this.mTerritory = PlayfiAppCredentials.MarketRegion.values()[territory];
    }
	@Override
    /**
     * @return String representation of the user
     */
	public String toString() {
		// The territory is wrapped in quotes and prints as 'null' when unset.
		return "User{" +
				"mId='" + mId + '\'' +
				", mName='" + mName + '\'' +
                ", mTerritory='" + mTerritory + '\'' + '}';
	}
}
