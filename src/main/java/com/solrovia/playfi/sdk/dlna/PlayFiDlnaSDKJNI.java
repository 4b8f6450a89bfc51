/*
 * Loads the native playfidlna library and offers its DLNA functions as static methods. Each public
 * wrapper passes its arguments unchanged to the matching native method. Errors come back through
 * the passed DlnaException rather than as thrown Java exceptions. cleanupNative and
 * isContentModified take no error object.
 */
package com.solrovia.playfi.sdk.dlna;

/*
	 *     JNI Class for DLNA SDK
	 */
	public class PlayFiDlnaSDKJNI {

		static {
			// Runs once, when the class is first used. If the library cannot be found,
			// System.loadLibrary throws UnsatisfiedLinkError and the class fails to initialize, so
			// none of its methods can run.
			System.loadLibrary("playfidlna");
		}

	        static public void initialize(ClassLoader classLoader, String rootID, DlnaException exceptionObj){
	               	    initNative(classLoader, rootID, exceptionObj);
	        }

	        static public void search(DlnaException exceptionObj){

	               	    searchServer(exceptionObj);
	        }

		static public void cleanup(){

	               	    cleanupNative();
	        }

	        static public boolean isModified(){
	               	    return isContentModified();
	        }

	        static public MediaServer[] fetchMediaServers(DlnaException exceptionObj){
	      	    return getMediaServerList(exceptionObj);
	        }

		static public void selectServer(String mContentServiceType, String mDeviceName,  String mDeviceSid,
				String mDeviceType, String mDeviceUdn, String mDeviceUrl,
				String mContentSID, String mMediaRenderURL,
				short mSetSinFamily, short mSetSinPort, long mSetSAddress, DlnaException exceptionObj){

			setSelectedMediaServer(mContentServiceType, mDeviceName,  mDeviceSid,
					mDeviceType, mDeviceUdn, mDeviceUrl,
					mContentSID, mMediaRenderURL,
					mSetSinFamily, mSetSinPort, mSetSAddress, exceptionObj);
		}

		static public BrowseContentSuperSet fetchMediaContent(String contentID, int startIndex, int maxSearchResults, DlnaException exceptionObj){

	               	    return getMediaContent(contentID, startIndex, maxSearchResults,  exceptionObj);
	        }

		/**
		 * The native methods are public too, so callers can bypass the wrappers; the wrappers add
		 * no checks of their own.
		 */
		public native static void initNative(ClassLoader classLoader, String rootID, DlnaException exceptionObj);

		public native static void searchServer(DlnaException exceptionObj);

		public native static void cleanupNative();

		public native static boolean isContentModified();

		public native static MediaServer[] getMediaServerList(DlnaException exceptionObj);

		public native static void setSelectedMediaServer(String mContentServiceType, String mDeviceName,  String mDeviceSid,
				String mDeviceType, String mDeviceUdn, String mDeviceUrl, String mContentSID, String mMediaRenderURL,
																																				short mSetSinFamily, short mSetSinPort, long mSetSAddress, DlnaException exceptionObj);

		public native static BrowseContentSuperSet getMediaContent(String contentID, int startIndex, int maxSearchResults, DlnaException exceptionObj);

	}
