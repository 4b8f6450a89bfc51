package com.solrovia.playfi.sdk.dlna;

import java.io.Serializable;

/**
 * One container (folder, album, artist, genre) of a media server, as the native browse returns
 * it; its content id is browsed to open it.
 */
public class BrowseContentId implements Serializable {

	private static final long serialVersionUID = -2218911786101539412L;

	private String mContentId;
	private String mTitleName;
	private String mThumbnailUrl;
	private BrowseCategory mClassType = BrowseCategory.NONE;

	public BrowseContentId() {
	}

	public BrowseContentId(String contentId, String titleName, String thumbnailUrl, BrowseCategory classType) {
		mContentId = contentId;
		mTitleName = titleName;
		mThumbnailUrl = thumbnailUrl;
		mClassType = classType;
	}

	public String getContentId() {
		return mContentId;
	}

	public String getTitleName() {
		return mTitleName;
	}

	public String getThumbnailUrl() {
		return mThumbnailUrl;
	}

	public BrowseCategory getClassType() {
		return mClassType;
	}

	/**
	 * The list adapters show a container by its title.
	 */
	@Override
	public String toString() {
		return mTitleName;
	}
}
