package com.solrovia.playfi.sdk.dlna;

import java.io.Serializable;

/**
 * What a native browse returns: the page of results and the browse's result code (null when the
 * native side set none).
 */
public class BrowseContentSuperSet implements Serializable {

	private static final long serialVersionUID = -7153389460231954218L;

	private BrowseResponse mBrowseResponse;
	private BrowseResultCode mResponseError;

	public BrowseResponse getBrowseResponse() {
		return mBrowseResponse;
	}

	public void setBrowseResponse(BrowseResponse browseResponse) {
		mBrowseResponse = browseResponse;
	}

	public BrowseResultCode getResponseError() {
		return mResponseError;
	}

	public void setResponseError(BrowseResultCode responseError) {
		mResponseError = responseError;
	}
}
