/*
 * Logs a line, then loads the native curl library into the process.
 */
package com.solrovia.playfi;

import android.util.Log;

class NativeLibraryLoader {
	
	static void loadNativeLibraries2() {
		Log.i("NativeLibraries", "loadNativeLibraries()");
		System.loadLibrary("curl");
	}

}
