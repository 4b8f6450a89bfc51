package com.solrovia.playfi.sdk.googleplaymusic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class that handles downloading and caching of Google Play Music thumbnails.
 * Has an in-memory drawable cache, and a filesystem image cache.
 */
public class GooglePlayMusicThumbFetcher {

	private Context context;
	/**
	 * Static, so every fetcher instance shares it. It is keyed by the full thumbnail URL, and
	 * entries are only ever added, never removed.
	 */
	private static Map<String, Drawable> drawableCache = Collections.synchronizedMap(new HashMap<String, Drawable>());
	// Age (in milliseconds) after which a cached file is deemed expired
	private static long cacheExpiryMillis = 1000 * 60 * 1;
	/**
	 * Holds cache file names, not URLs. Names are added on the background thread and removed on
	 * the UI thread after a thumbnail is published, or on the background thread when none is
	 * produced. Access is synchronized on the list.
	 */
	private ArrayList<String> pendingUrls;

	public GooglePlayMusicThumbFetcher(Context context) {
		super();
		this.context = context;
		pendingUrls = new ArrayList<String>();
	}

	/**
	 * @return a list of files under the image cache folder
	 */
	private List<File> listCacheFiles() {
		File[] files = new File(context.getFilesDir().getAbsolutePath()
				+ "/cache").listFiles();
		// listFiles returns null when the folder is missing or is not a directory.
		if (files == null) {
			return Collections.emptyList();
		}
		return Arrays.asList(files);
	}

	/**
	 * Deletes cached image files that has expired
	 */
	protected void purgeExpiredCache() {
		if (context == null) {
			return;
		}
		File cacheDir = new File(context.getFilesDir().getAbsolutePath() + "/cache");

		if (!cacheDir.exists()) {
			// The .nomedia file stops the Android media scanner from indexing the cached
			// thumbnails as user images.
			if (cacheDir.mkdirs()) {
				File nomediaFile = new File(cacheDir, ".nomedia");
				try {
					nomediaFile.createNewFile();
				} catch (IOException e) {
					Log.e("GooglePlayMusicThumbFetcher", "Failed creating .nomedia file");
				}
			}
		}

		for (File cacheFile: listCacheFiles()) {
			long fileModifiedTimeMillis = cacheFile.lastModified();
			long currentTimeMillis = new Date().getTime();

			// Take the current time and subtract the file's modified time,
			// in milliseconds
			long timeDiff = currentTimeMillis - fileModifiedTimeMillis;

			// Check if the timeDiff has reached the cacheExpiryMillis value
			if (timeDiff >= cacheExpiryMillis && !".nomedia".equals(cacheFile.getName())) {
				GooglePlayMusicLogger.logDebug("GooglePlayMusicThumbFetcher", "DISK cache expiration for file " + cacheFile.toString());
				cacheFile.delete();
			}
		}
	}

	/**
	 * Fetches the thumbnails of the given results in the background.
	 *
	 * @param albumArtResults
	 *            List of AlbumArtResult instances to download
	 * @param thumbFetcherListener
	 *            ThumbFetcherListener to handle progress updates
	 */
	public void fetchThumbnails(List<? extends AlbumArtResult> albumArtResults,
			ThumbFetcherListener thumbFetcherListener) {

		// A null or empty list returns before the listener check, so a null listener is rejected
		// only when there is work to do.
		if (albumArtResults == null || albumArtResults.isEmpty()) {
			return;
		}

		if (thumbFetcherListener == null) {
			throw new IllegalArgumentException("thumbFetcherListener can't be null.");
		}

		// Each call starts a new task, because an AsyncTask instance can be executed only once.
		ThumbFetchTask fetchTask = new ThumbFetchTask(thumbFetcherListener);
		AlbumArtResult[] resultsArray = new AlbumArtResult[albumArtResults.size()];
		fetchTask.execute(albumArtResults.toArray(resultsArray));

	}

	/**
	 * Fetch a single AlbumArtResult
	 * @param albumArtResult
	 * 			  AlbumArtResult to download
	 * @param thumbFetcherListener
	 *            ThumbFetcherListener to handle progress updates
	 */
	public void fetchThumbnail(AlbumArtResult albumArtResult,
							   ThumbFetcherListener thumbFetcherListener) {
		if (albumArtResult == null || albumArtResult.getThumbnailUrl() == null) {
			return;
		}

		if (thumbFetcherListener == null) {
			throw new IllegalArgumentException("thumbFetcherListener can't be null.");
		}

		// Matching is by cache file name, so two URLs that map to the same name count as one
		// pending request.
		boolean pending;
		synchronized (pendingUrls) {
			pending = pendingUrls.contains(cacheFileName(albumArtResult.getThumbnailUrl()));
		}
		if(!pending) {
			List<AlbumArtResult> urls = new ArrayList<AlbumArtResult>();
			urls.add(albumArtResult);

			fetchThumbnails(urls, thumbFetcherListener);
		}
	}

	public Drawable getCachedThumbnail(AlbumArtResult albumArtResult)
	{
		// Looks up by raw URL, not by file name. It returns null until a fetch has stored the
		// drawable.
		return drawableCache.get(albumArtResult.getThumbnailUrl());
	}

	/**
	 * Downloads the thumbnail unless it is already cached on disk and returns a Drawable instance.
	 */
	private Drawable loadThumbnail(String thumbUrl) throws IOException {

		// For example, ".../art/b.jpg" becomes "thumb-<url hashCode>-b.jpg". A URL ending in '/'
		// gives "thumb-<hash>-".
		String filename = cacheFileName(thumbUrl);
		File file = new File(context.getFilesDir().getAbsoluteFile()
				+ "/cache", filename);

		GooglePlayMusicLogger.logDebug("GooglePlayMusicThumbFetcher", "Fetching " + thumbUrl);
		// An existing file is reused as it is; its contents are not checked before decoding.
		if (!file.exists()) {
			file.createNewFile();
			// Removed only when the JVM exits normally.
			file.deleteOnExit();

			try {
				downloadToFile(thumbUrl, file);
			} catch (IOException e) {
				file.delete();
				throw e;
			}
			if (file.length() == 0) {
				file.delete();
				return null;
			}
		}

		GooglePlayMusicLogger.logDebug("GooglePlayMusicThumbFetcher", thumbUrl + " in cache");
		return toDrawable(file);
	}

	private String cacheFileName(String thumbUrl) {
		String filename = "thumb-" + Integer.toString(thumbUrl.hashCode())
				+ "-" + thumbUrl.substring(thumbUrl.lastIndexOf('/') + 1);
		return filename;
	}

	/**
	 * Convenience method to read a drawable file
	 */
	private Drawable toDrawable(File file) {
		int dips = 45;
		float scale = context.getResources().getDisplayMetrics().density;
		// Converts 45 dp to pixels, rounding to nearest. At density 2.0: 45*2+0.5 = 90.5, which
		// truncates to 90.
		int thumbnailSizePixels = (int) (dips * scale + 0.5f);
		return new BitmapDrawable(decodeSampledBitmap(file, thumbnailSizePixels, thumbnailSizePixels));
	}

	private Bitmap decodeSampledBitmap(File file, int reqWidth, int reqHeight) {
		try {
			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// A bounds-only decode returns no bitmap; it only fills outWidth and outHeight.
			FileInputStream boundsStream = new FileInputStream(file);
			try {
				BitmapFactory.decodeStream(boundsStream, null, options);
			} finally {
				closeQuietly(boundsStream);
			}

			// Calculate inSampleSize
			int inSampleSize = 1;

			if (options.outWidth > reqWidth || options.outHeight > reqHeight) {
				// Account for specified requested widths
				inSampleSize = 1;

				// Doubles the sample size while both halved dimensions still meet the request. A
				// 1000x800 image with a request of 90 goes 1→2→4→8, since 1000/8/2=62 < 90, and
				// decodes to 125x100.
				while (options.outWidth / inSampleSize / 2 >= reqWidth
						&& options.outHeight / inSampleSize / 2 >= reqHeight) {
					inSampleSize *= 2;
				}
			}

			// Decode bitmap with inSampleSize set
			final BitmapFactory.Options sampledOptions = new BitmapFactory.Options();
			sampledOptions.inSampleSize = inSampleSize;
			FileInputStream sampledStream = new FileInputStream(file);
			try {
				return BitmapFactory.decodeStream(sampledStream, null, sampledOptions);
			} finally {
				closeQuietly(sampledStream);
			}
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	private static void closeQuietly(InputStream stream) {
		try {
			stream.close();
		} catch (IOException e) {
			Log.e("GooglePlayMusicThumbFetcher", "Failed closing stream");
		}
	}


	private void downloadToFile(String url, File file) throws IOException {
		GooglePlayMusicLogger.logInfo("GooglePlayMusicThumbFetcher", "Fetching " + url + " and caching in "
				+ file.getAbsolutePath());

		InputStream inputStream = null;
		BufferedOutputStream bOut = null;
		try {
			byte[] buffer = new byte[5000];
			int n = -1;

			URL localURL = new URL(url);

			// If getContent gives no stream, the empty file created by loadThumbnail is deleted
			// there.
			inputStream = (InputStream) (localURL.getContent());

			if(inputStream == null) {
				return;
			}

			bOut = new BufferedOutputStream(new FileOutputStream(file), 10000);

			while ((n = inputStream.read(buffer)) != -1) {
				bOut.write(buffer, 0, n);
			}

			GooglePlayMusicLogger.logDebug("GooglePlayMusicThumbFetcher", url + " fetched");

		} finally {
			// Both streams are closed even when reading or writing throws.
			if (inputStream != null) {
				inputStream.close();
			}
			if (bOut != null) {
				bOut.close();
			}
		}
	}

	/**
	 * AsyncTask to handle background downloading of thumbnails.
	 */
	private class ThumbFetchTask extends AsyncTask<AlbumArtResult, AlbumArtResult, Void> {

		private ThumbFetcherListener listener = null;

		private ThumbFetchTask(ThumbFetcherListener listener) {
			super();
			this.listener = listener;
		}

		/**
		 * Downloads the thumbnails. Runs on its own thread and cannot touch the
		 * UI.
		 */
		@Override
		protected Void doInBackground(AlbumArtResult... albumArtResults) {
			for (AlbumArtResult albumArtResult: albumArtResults) {
				// Cancellation is checked between items only, so a download that has already
				// started runs to completion.
				if (isCancelled()) {
					return null;
				}

				if (albumArtResult.getThumbnailUrl() != null) {
					synchronized (pendingUrls) {
						pendingUrls.add(cacheFileName(albumArtResult.getThumbnailUrl()));
					}
				}
				String thumbUrl = albumArtResult.getThumbnailUrl();
				GooglePlayMusicLogger.logDebug("GooglePlayMusicThumbFetcher", "Getting " + thumbUrl);

				// Null or empty URLs produce no callback and add no pending entry.
				if (thumbUrl == null || thumbUrl.length() == 0) {
					GooglePlayMusicLogger.logDebug("GooglePlayMusicThumbFetcher",
							thumbUrl + " is null or empty. Passed");

				} else {
					Drawable d = drawableCache.get(thumbUrl);

					if (d == null) {
						try {
							d = loadThumbnail(thumbUrl);
							if (d != null) {
								drawableCache.put(thumbUrl, d);
							}
						} catch (IOException e) {
							Log.e("GooglePlayMusicThumbFetcher", "Error happened during download of " + thumbUrl, e);
						}
					}
					if (d != null) {
						// Items are published one at a time, which is why onProgressUpdate reads
						// only values[0].
						publishProgress(albumArtResult);
					} else {
						synchronized (pendingUrls) {
							pendingUrls.remove(cacheFileName(thumbUrl));
						}
					}
				}
			}
			return null;
		}

		/**
		 * Calls the listener when a thumbnail completes. This method runs on
		 * the UI thread, allowing it to notify any UI components of downloaded
		 * thumbnails.
		 */
		@Override
		protected void onProgressUpdate(AlbumArtResult... values) {
			AlbumArtResult albumArtResult = values[0];
			deliverThumbnail(albumArtResult);
			// Clearing the pending entry after delivery allows a later fetchThumbnail call for the
			// same URL to fetch again.
			synchronized (pendingUrls) {
				pendingUrls.remove(cacheFileName(albumArtResult.getThumbnailUrl()));
			}
		}

		protected void deliverThumbnail(AlbumArtResult albumArtResult) {
			listener.onThumbnailFetched(albumArtResult);
		}
	}
}
