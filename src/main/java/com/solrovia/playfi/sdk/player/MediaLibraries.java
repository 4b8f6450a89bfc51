package com.solrovia.playfi.sdk.player;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/** Simple class to help load the native media libraries */
class MediaLibraries {

	private static final boolean isArm64;
	static {
		// Build.CPU_ABI is the primary ABI only. On arm64 the optimized library set is loaded
		// whatever /proc/cpuinfo contains.
		isArm64 = Build.CPU_ABI.equals("arm64-v8a");
	}

	static void loadLibraries() {
		System.gc();

		// Loaded in dependency order: the GLib libraries, then GStreamer core, then the plugins
		// built on them. A library loaded before its dependencies can fail with
		// UnsatisfiedLinkError.
		System.loadLibrary("intl");
		System.loadLibrary("glib-2.0");
		System.loadLibrary("gobject-2.0");
		System.loadLibrary("gthread-2.0");
		System.loadLibrary("gmodule-2.0");
		System.loadLibrary("gio-2.0");

		System.loadLibrary("gstreamer-1.0");
		System.loadLibrary("gstbase-1.0");
		System.loadLibrary("gstcoreelements");
		System.loadLibrary("gstcontroller-1.0");
		System.loadLibrary("gstphcontrolplugin");
		System.loadLibrary("gstrtmp");
		System.loadLibrary("gstnet-1.0");
		System.loadLibrary("gstapp-1.0");
		System.loadLibrary("gstrtp-1.0");
		System.loadLibrary("gstcodecparsers-1.0");
		System.loadLibrary("gstvideo-1.0");

		// Do we even have the Neon optimized libraries?
		if (hasNeon() || isArm64) {
			System.loadLibrary("gstaudio-1.0");
			System.loadLibrary("gstpbutils-1.0");

			System.loadLibrary("gstlibav");
			System.loadLibrary("gstphopusenc");
			System.loadLibrary("gstbaseplugins");
			System.loadLibrary("gsttypefindfunctions");
			System.loadLibrary("gstgood");
			System.loadLibrary("gstasf");
			System.loadLibrary("gstplayback");
			System.loadLibrary("gstbad");
			System.loadLibrary("gstsxmhls");

			System.loadLibrary("mediarecordergst");
		} else { // nope. Just the non-optimized ones.
			System.loadLibrary("gstaudio-nonneon-1.0");
			System.loadLibrary("gstpbutils-nonneon-1.0");

			System.loadLibrary("gstlibav-nonneon");
			System.loadLibrary("gstphopusenc-nonneon");
			System.loadLibrary("gstbaseplugins-nonneon");
			System.loadLibrary("gsttypefindfunctions-nonneon");
			System.loadLibrary("gstgood-nonneon");
			System.loadLibrary("gstasf-nonneon");
			System.loadLibrary("gstplayback-nonneon");
			System.loadLibrary("gstbad-nonneon");
			System.loadLibrary("gstphhls-nonneon");

			System.loadLibrary("mediarecordergst-nonneon");
		}

	} // end loadLibraries();

	/**
	 * Returns the CPU info, if the file exists on this platform.
	 *
	 * @return cpuInfo
	 *         Contains the data read from the cpu info
	 */
	private static String readCpuInfo() {
		// The result always starts with an abi line, so it is never empty even without
		// /proc/cpuinfo. On IOException, the lines read so far are kept.
		StringBuffer sb = new StringBuffer();
		sb.append("abi: ").append( Build.CPU_ABI ).append("\n");
		if( new File("/proc/cpuinfo").exists() ) {
			try {
				BufferedReader reader = new BufferedReader( new FileReader( new File("/proc/cpuinfo")) );
				String line;
				while( (line = reader.readLine()) != null ) {
					sb.append(line + "\n");
				}
				reader.close();
			} catch( IOException e ) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	} // end readCpuInfo()

	/**
	 * Checks for the existence of "neon" string in the cpu
	 * info, which is not available on all platform.
	 *
	 * @return true if neon instruction sets are available
	 *         for this platform
	 */
	private static boolean hasNeon() {
		String cpuInfo = readCpuInfo();
		// A plain case-sensitive substring search over the whole text, the abi line included.
		return cpuInfo != null && cpuInfo.contains("neon");
	} // end hasNeon()

} // end MediaLibraries class
