package com.solrovia.playfi.sdk.dlna;

import java.io.Serializable;

/**
 * One page of a container's children: its sub-containers and its items, with the counts the
 * server reported (TotalMatches, NumberReturned).
 */
public class BrowseResponse implements Serializable {

	private static final long serialVersionUID = 6310923114573002735L;

	private String mWhichContentId;
	private BrowseContentId[] mContentIds = new BrowseContentId[0];
	private ItemId[] mItemIds = new ItemId[0];
	private int mMaxContentIds;
	private int mMaxItemIds;
	private int mMaxNumberIds;
	private int mNumberReturn;
	private int mTotalMatch;

	public String getWhichContentId() {
		return mWhichContentId;
	}

	public void setWhichContentId(String whichContentId) {
		mWhichContentId = whichContentId;
	}

	public BrowseContentId[] getContentIds() {
		return mContentIds;
	}

	public void setContentIds(BrowseContentId[] contentIds) {
		mContentIds = contentIds;
	}

	public ItemId[] getItemIds() {
		return mItemIds;
	}

	public void setItemIds(ItemId[] itemIds) {
		mItemIds = itemIds;
	}

	public int getMaxContentIds() {
		return mMaxContentIds;
	}

	public void setMaxContentIds(int maxContentIds) {
		mMaxContentIds = maxContentIds;
	}

	public int getMaxItemIds() {
		return mMaxItemIds;
	}

	public void setMaxItemIds(int maxItemIds) {
		mMaxItemIds = maxItemIds;
	}

	public int getMaxNumberIds() {
		return mMaxNumberIds;
	}

	public void setMaxNumberIds(int maxNumberIds) {
		mMaxNumberIds = maxNumberIds;
	}

	public int getNumberReturn() {
		return mNumberReturn;
	}

	public void setNumberReturn(int numberReturn) {
		mNumberReturn = numberReturn;
	}

	public int getTotalMatch() {
		return mTotalMatch;
	}

	public void setTotalMatch(int totalMatch) {
		mTotalMatch = totalMatch;
	}

	/**
	 * Gives every item of this page the container it was played from (path, name and art), which
	 * the now-playing screen and presets show.
	 */
	public void setContainerDataForPreset(String containerPath, String containerName, String containerArtUrl) {
		if (mItemIds != null) {
			for (ItemId itemId : mItemIds) {
				itemId.setContainerPath(containerPath);
				itemId.setContainerName(containerName);
				itemId.setContainerArtUrl(containerArtUrl);
			}
		}
	}
}
