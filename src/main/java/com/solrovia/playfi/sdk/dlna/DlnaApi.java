/*
 * Wraps the static native DLNA calls in one error rule: each call gets a fresh DlnaException, the
 * native side sets an error enum on failure, and a non-null enum after the call means the call
 * failed. initialize and searchServers turn a failure into a false result and print it to standard
 * output. getMediaServers, selectServer and getContent log it and throw the filled exception,
 * using @SneakyThrows. isContentModified and cleanup forward directly to native code and take no
 * error object.
 */
package com.solrovia.playfi.sdk.dlna;

import java.util.ArrayList;
import java.util.Arrays;

import lombok.SneakyThrows;

class DlnaApi {
    /**
     * Returns false instead of throwing when native initialization reports an error; the class
     * loader and rootID go to the native side unchanged.
     */
    protected boolean initialize(ClassLoader classLoader, String rootID) {

		// A fresh object per call means only this call's native error is checked.
		DlnaException exceptionObj = new DlnaException();
		PlayFiDlnaSDKJNI.initialize(classLoader, rootID, exceptionObj);
		if (exceptionObj.getErrorEnum() != null) {
			System.out.println("=========DLNA============ EXCEPTION = " + exceptionObj.getErrorEnum());
			return false;
		}
		return true;
	}

/*** Fetches the LIST of MediaServer Objects. ***/
    @SneakyThrows
    protected ArrayList<MediaServer> getMediaServers(){

		DlnaException  exceptionObj= new DlnaException();
		MediaServer[] mediaServerList = PlayFiDlnaSDKJNI.fetchMediaServers(exceptionObj);
		if (exceptionObj.getErrorEnum() != null) {
			DlnaLogger.info("sdk.dlna", " DlnaAPI -  DLNA : Exception in getMediaServerList() of JNI = " + exceptionObj.getErrorEnum());
			throw exceptionObj;
		}
		// Stays null when the native array is null, so callers get null rather than an empty list.
		// A zero-length array gives an empty list, and wrapping Arrays.asList in an ArrayList
		// makes the result resizable.
		ArrayList<MediaServer> mediaServers = null;
		if (mediaServerList != null) {
			DlnaLogger.info("sdk.dlna", " DlnaAPI -  DLNA : getMediaServerList() successfully processed ");
			mediaServers = new ArrayList<MediaServer>(Arrays.asList(mediaServerList));
		} else {
			DlnaLogger.info("sdk.dlna", " DlnaAPI -  DLNA : getMediaServerList() returned NULL ");
		}
		return mediaServers;
    }

	protected boolean isContentModified() {

		return PlayFiDlnaSDKJNI.isModified();

	}

	/**
	 * On a native error this prints the error and returns false, so no exception reaches the
	 * caller.
	 */
	protected boolean searchServers() {

		DlnaException exceptionObj = new DlnaException();
		PlayFiDlnaSDKJNI.search(exceptionObj);
		if (exceptionObj.getErrorEnum() != null) {
			System.out.println("=========DLNA===========searchMediaServer= EXCEPTION = " + exceptionObj.getErrorEnum());
			return false;
		}
		return true;
    }

/*** Set the Selected MediaServer Object to SDK. ***/
    @SneakyThrows
    protected void selectServer(String mContentServiceType, String mDeviceName,  String mDeviceSid,
		String mDeviceType, String mDeviceUdn, String mDeviceUrl,
		String mContentSID, String mMediaRenderURL,
		short mSetSinFamily, short mSetSinPort, long mSetSAddress){

		DlnaException exceptionObj = new DlnaException();
		PlayFiDlnaSDKJNI.selectServer(mContentServiceType, mDeviceName,  mDeviceSid,
			mDeviceType, mDeviceUdn, mDeviceUrl,
			mContentSID, mMediaRenderURL,
			mSetSinFamily, mSetSinPort, mSetSAddress, exceptionObj);

		if (exceptionObj.getErrorEnum() != null) {
			DlnaLogger.info("sdk.dlna", " DlnaAPI -  DLNA : Exception in setSelectedMediaServerInNative() of JNI = " + exceptionObj.getErrorEnum());
			throw exceptionObj;
		}
	}

	/*** Fetches the Content(BrowseContentSuperSet Object) of selected MediaServer. ***/
    @SneakyThrows
    protected BrowseContentSuperSet getContent(String contentID, int startIndex, int maxSearchResults){

		DlnaException exceptionObj = new DlnaException();
		// A null contentID is rejected before any native call: the error enum is set to 400, which
		// the log text calls DLNA_BAD_REQUEST, and the exception is thrown. startIndex and
		// maxSearchResults are passed through without checks.
		if (contentID == null) {
			exceptionObj.setErrorEnum(400);
			DlnaLogger.info("sdk.dlna", " DlnaAPI -  DLNA : Exception Setting DLNA_BAD_REQUEST as contentId cannot be NULL ");
			throw exceptionObj;
		}
		BrowseContentSuperSet browseContentSuperSet = PlayFiDlnaSDKJNI.fetchMediaContent(contentID, startIndex, maxSearchResults, exceptionObj);
		// A null result is only logged here, and it is returned as null unless the error check
		// below throws.
		if (browseContentSuperSet == null) {
			DlnaLogger.info("sdk.dlna", " DlnaAPI -  DLNA : BrowseContentSuperSet is NULL for startIndex = " + startIndex);
		}
		// This check runs after the null-result log, so a failed fetch that also returned null
		// logs both lines before it throws.
		if (exceptionObj.getErrorEnum() != null) {
			DlnaLogger.info("sdk.dlna", " DlnaAPI -  DLNA : Exception in getMediaServerContent() of JNI = " + exceptionObj.getErrorEnum());
			throw exceptionObj;
		}
		return browseContentSuperSet;
    }

	/**
	 * Unlike the other members it is public, and it forwards to the native cleanup with no error
	 * reporting.
	 */
	public void cleanup() {
		PlayFiDlnaSDKJNI.cleanup();
	}
}
