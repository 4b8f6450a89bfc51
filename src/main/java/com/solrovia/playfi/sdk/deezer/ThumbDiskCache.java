package com.solrovia.playfi.sdk.deezer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The thumbnail map is static, so all instances share it.
 */
public class ThumbDiskCache {
	// in-memory thumbnail cache
	
	private static Map<String, SoftReference<Drawable>> thumbnailCache=new HashMap<String, SoftReference<Drawable>>();
	//Time, in milliseconds, to keep downloaded art images
	private static long expirationMillis=60 * 1000;
	
	private ArrayList<String> cacheKeys;
	
	private Context context;
	
	public ThumbDiskCache(Context context){
		this.context = context;
		cacheKeys = new ArrayList<String>();
	}
	
	/**
	 * Returns an empty list when the cache directory is missing or cannot be listed, because
	 * listFiles() returns null then. A non-empty result is a fixed-size view of the array.
	 */
	private List<File> listCacheFiles(){
		final File cacheFilesDir = new File( context.getFilesDir().getAbsolutePath() +"/cache");
    	 
     	final File[] files = cacheFilesDir.listFiles();

     	if (files == null)
     	{
     		return Collections.emptyList();
     	}
     	else
     	{
     		return Arrays.asList(files);
     	}
	}
	
	/**
	 * Loop through disk cache files and delete if it's older than expiration loop
	 * length.
	 */
	protected void expireDiskCache() {
		// Does nothing without a context. On first use the cache directory is created with a
		// .nomedia file; a failure to create that file is only logged.
		if(context != null) {
			File cacheDir = new File(context.getFilesDir().getAbsolutePath() + "/cache");
			//Create cache directory before attempting to write file to new container
	        if(!cacheDir.exists()) {
	            if(cacheDir.mkdirs()) {
	                File noMedia = new File(cacheDir, ".nomedia");
	                try {
	                    noMedia.createNewFile();
	                } catch(IOException e) {
	                    Log.e("DeezerThumbFetcher", "Failed creating .nomedia file");
	                }
	            }
	        }
			
			List<File> files = listCacheFiles();
			
	        for(File f : files) {
	            long mod = f.lastModified();
	            // Age in milliseconds.
	            long diff = (new Date()).getTime() - mod;
	            if(diff >= ThumbDiskCache.expirationMillis) {
	                // file expired, delete it
	                DeezerLog.log("DeezerThumbFetcher", "DISK cache expiration for file " + f.toString());
	                f.delete();
	            }
	        }
		}
	}
}
