/*
 * Process-wide image loader that picks a loading path for each URL. File and content URIs go to
 * Universal Image Loader. Other URLs wait until the view has a size, are served from a
 * soft-reference memory cache keyed by URL when a large enough copy exists, and otherwise start a
 * background LoadImageTask. Pending tasks are grouped by URL so cancelLoad can stop them all, and
 * registered ImageStateListeners hear when loads start, complete or fail. It also offers a Glide
 * SVG pipeline, a direct HTTP bitmap fetch that follows redirects, and thin wrappers over
 * BitmapUtils.
 */
package com.solrovia.playfi.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.style.ImageSpan;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.CertTrustManager;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class ImageManager {

    /**
     * Running tasks grouped by URL. loadIntoView adds entries, each task removes itself in
     * onPostExecute, and cancelLoad drops a URL's whole list.
     */
    private final Map<String, List<LoadImageTask>> pendingTasks = new LinkedHashMap<>();
    /**
     * Decoded bitmaps keyed by URL, held through soft references so the collector can reclaim them
     * under memory pressure. Every access synchronizes on this map, because CachedBitmap.finalize
     * also removes entries, from the finalizer thread.
     */
    private final Map<String, SoftReference<CachedBitmap>> memoryCache = new LinkedHashMap<>();
    /**
     * Observers of load events, kept in registration order; addListener skips a listener that is
     * already present.
     */
    private final List<ImageStateListener> stateListeners = new ArrayList<>();

    private final com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    /**
     * Shared builder with the base display options. loadWithUniversalLoader sets a placeholder on
     * it before each build, so the last placeholder set stays on the builder until the next call
     * replaces it.
     */
    private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder defaultOptions;

    /**
     * Image span that draws its bitmap centred on the vertical middle of the text line instead of
     * sitting on the baseline.
     */
    public static class CenteredImageSpan extends ImageSpan {

        public CenteredImageSpan(final Context context, final Bitmap b) {
            super(context, b);
        }

        @Override
        public void draw(final Canvas canvas, final CharSequence text, final int start, final int end, final float x,
                         final int top, final int y, final int bottom, final Paint paint) {
            // image to draw
            final Drawable b = getDrawable();
            // Saving and restoring the canvas keeps the translation below from shifting text drawn
            // after the span.
            canvas.save();
            // font metrics of text to be replaced
            final Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // The text's vertical centre is y + descent minus half the text height, and
            // subtracting half the drawable height lines the drawable's centre up with it.
            // Example: y=100, ascent=-30, descent=10 and a drawable 20 high give 110 - 20 - 10 =
            // 80, and the image is then drawn at 75 after the extra 5-pixel upward shift.
            final int transY = (y + fm.descent) - ((fm.descent - fm.ascent) / 2)
                    - ((b.getBounds().bottom - b.getBounds().top) / 2);
            canvas.translate(x, transY - 5);
            b.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Receives load events for the background-task path by URL. cancelLoad reports a cancelled
     * load as completed, not failed.
     */
    public interface ImageStateListener {
        void onLoadStarted(String url);
        void onLoadCompleted(String url);
        void onLoadFailed(String url);
    }

    /**
     * Receives loadBitmapAsync's result on the thread that started the load; the bitmap is null
     * when the fetch or the decode failed.
     */
    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, with no explicit
     * locking.
     */
    private static class InstanceHolder {
        private static final ImageManager INSTANCE = new ImageManager();
    }

    /**
     * Base options cache images in memory and on disk, subsample large images by an integer
     * factor, and decode as RGB_565, which uses two bytes per pixel and has no alpha.
     */
    private ImageManager() {
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        options.cacheInMemory(true);
        options.cacheOnDisk(true);
        options.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT);
        options.bitmapConfig(Bitmap.Config.RGB_565);

        defaultOptions = options;
    }

    public static ImageManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void loadWithUniversalLoader(String url, ImageView imageView, int placeholderResId) {
        // This is the shared builder itself, not a copy, so the placeholder set next also changes
        // defaultOptions.
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder options = defaultOptions;
        options.showImageOnLoading(placeholderResId);
        com.nostra13.universalimageloader.core.DisplayImageOptions finalOptions = options.build();

        imageLoader.displayImage(url, imageView, finalOptions);
    }

    /**
     * Loads an SVG through Glide. The URI's stream is decoded by SvgDecoder, transcoded to a
     * PictureDrawable and shown in the view, with disk caching turned off. When the
     * PictureLoadListener's callback fires, ImageLoadCallback starts a second, bitmap request for
     * the same URL that ends in a circular image.
     */
    public void loadWithGlide(String url, ImageView imageView, int placeholderResId) {
        final Context context = imageView.getContext();
        // Glide keeps its own request in the view's tag, so any tag already set is cleared before
        // the view is handed over.
        imageView.setTag(null);
        com.bumptech.glide.Glide.with(context)
                .using(com.bumptech.glide.Glide.buildStreamModelLoader(Uri.class, context), InputStream.class)
                .from(Uri.class)
                .as(com.caverock.androidsvg.SVG.class)
                .transcode(new SvgToPictureTranscoder(), PictureDrawable.class)
                .sourceEncoder(new com.bumptech.glide.load.model.StreamEncoder())
                .cacheDecoder(new com.bumptech.glide.load.resource.file.FileToStreamDecoder(new SvgDecoder()))
                .decoder(new SvgDecoder())
                .placeholder(placeholderResId)
                .listener(new PictureLoadListener(new ImageLoadCallback(this, context, url, placeholderResId, imageView)))
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .load(Uri.parse(url))
                .into(imageView);
    }

    /**
     * Shows a cached bitmap right away when one at least as large as the view exists. Otherwise it
     * registers a new LoadImageTask under the URL and starts it. A second call for the same URL
     * before the first task finishes adds a second task; it does not join the first.
     */
    void loadIntoView(String url, ImageView imageView, int placeholderResId, Bitmap.Config config) {
        // Determine if the image is already in memory
        Bitmap bitmap = getCachedBitmap(url, imageView.getWidth(), imageView.getHeight());
        if (bitmap == null) {
            LoadImageTask task = new LoadImageTask(imageView, url, placeholderResId, config);
            List<LoadImageTask> tasks = pendingTasks.get(url);
            if (tasks == null) {
                tasks = new ArrayList<>();
                pendingTasks.put(url, tasks);
            }

            tasks.add(task);
            task.execute();
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Loads an Image into the given ImageView.
     * @param url URL associated with the Image to be loaded.
     * @param imageView ImageView associated with the Image to be loaded. Will be populated with
     *            loaded image when it's ready.
     * @param placeholderResId ID of the drawable to be used as a placeholder while image is loading
     */
    public void display(String url, ImageView imageView, int placeholderResId) {
        display(url, imageView, placeholderResId, false);
    }

    public void display(String url, ImageView imageView, int placeholderResId,
                        boolean waitForLayout) {
        display(url, imageView, placeholderResId, Bitmap.Config.RGB_565, waitForLayout);
    }

    public void display(String url, ImageView imageView, int placeholderResId,
                        Bitmap.Config config, boolean waitForLayout) {
        displayInternal(url, imageView, placeholderResId, true, config, waitForLayout);
    }

    private void displayInternal(String url, ImageView imageView, int placeholderResId,
                                 boolean cacheMemory, Bitmap.Config config, boolean waitForLayout) {

        // Local file and content URIs skip the size check and the memory cache and go straight to
        // Universal Image Loader.
        if (url.startsWith("file://") || url.startsWith("content://")) {
            loadWithUniversalLoader(url, imageView, placeholderResId);
        } else {
            // A view that has not been laid out yet reports 0 for width and height, so the load is
            // handed to a one-shot listener that calls loadIntoView once sizes exist. Each public
            // display overload passes cacheMemory as true.
            if (cacheMemory && (imageView.getWidth() <= 0 || imageView.getHeight() <= 0)) {
                // The view has no size yet: load once it has been laid out.
                final ViewTreeObserver observer = imageView.getViewTreeObserver();
                // waitForLayout selects a pre-draw listener; otherwise a global layout listener is
                // used. Both remove themselves on their first callback.
                if (waitForLayout) {
                    observer.addOnPreDrawListener(new PreDrawLoadListener(this, imageView, url, placeholderResId, config));
                } else {
                    observer.addOnGlobalLayoutListener(new GlobalLayoutLoadListener(this, imageView, url, placeholderResId, config));
                }
            } else {
                loadIntoView(url, imageView, placeholderResId, config);
            }
        }
    }

    public void loadBitmapAsync(final String url, final BitmapCallback callback) {
        // The Handler binds to the calling thread, which must therefore have a Looper. The fetch
        // runs on a new thread, and the callback is posted back to the calling thread.
        final Handler handler = new Handler();
        new Thread(() -> {
            final Bitmap result = loadBitmap(url);

            handler.post(() -> callback.onBitmapLoaded(result));
        }).start();
    }

    private Bitmap loadBitmap(String url) {
        return fetchBitmap(url, 0);
    }

    /**
     * Downloads and decodes a bitmap, returning null on any exception or when the limit is passed.
     * Calls with numRedirects from 0 to 5 proceed, so at most five redirects are followed and the
     * sixth hop returns null. HTTPS requests use 20-second connect and read timeouts, the default
     * hostname verifier and a TLS context built around CertTrustManager. Other schemes simply open
     * the URL.
     */
    private Bitmap fetchBitmap(String url, int numRedirects) {

        if(numRedirects > 5) {
            return null;
        }

        Bitmap bm = null;
        try
        {
            URLConnection ucon = null;

            if(url.startsWith("https://")) {
                // Configure SSL for HTTPS request: Configure SSL Trust Manager & SSL Socket Factory
                ucon = (new URL(url)).openConnection();
                ucon.setConnectTimeout(20000);
                ucon.setReadTimeout(20000);
                ((HttpsURLConnection)ucon).setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
                SSLContext context = null;
                context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{new CertTrustManager()}, null);
                ((HttpsURLConnection)ucon).setSSLSocketFactory(context.getSocketFactory());
            } else if(url.startsWith("http://")) {
                ucon = (URLConnection)(new URL(url)).openConnection();

                // Follow 301/302 redirects, at most five times.
                int responseCode = ((HttpURLConnection)ucon).getResponseCode();
                if(responseCode == 302 || responseCode == 301) {
                    String newUrl = ucon.getHeaderField("Location");
                    String base64Encoded;
                    // The Location value is passed on unchanged. A missing header makes the
                    // recursive call's startsWith throw, and a relative one makes new URL throw;
                    // the catch turns either case into null.
                    base64Encoded = newUrl;
                    return fetchBitmap(base64Encoded, numRedirects + 1);
                }
            } else {
                ucon = (URLConnection)(new URL(url)).openConnection();
            }

            InputStream is = ucon.getInputStream();
            // decodeStream returns null when the bytes are not a decodable image, and that null is
            // returned as is.
            bm = BitmapFactory.decodeStream(is);

            is.close();
        } catch (Exception e) {
            // if any exception happens, just return whatever you have got
            Logger.error("ImageManager", "exception fetching album art. URL: " + url + ", Exception = " + e);
        }
        return bm;
    }

    /**
     * Returns the cached bitmap only if its entry is still reachable and was stored for a view at
     * least as large as the requested size; otherwise returns null.
     */
    private Bitmap getCachedBitmap(String url, int width, int height) {
        final SoftReference<CachedBitmap> ref;
        synchronized (memoryCache) {
            ref = memoryCache.get(url);
        }

        if (ref != null) {
            final CachedBitmap cached = ref.get();
            // CachedBitmap's getWidth gives the stored height and getHeight the stored width, so
            // this compares height with height and width with width. Example: an entry stored for
            // a 200x100 view serves a 150x80 request but not a 300x100 one.
            if (cached != null && height <= cached.getWidth() && width <= cached.getHeight()) {
                return cached.getBitmap();
            }
        }

        return null;
    }

    /**
     * The next loadIntoView for this URL then has to fetch it again.
     */
    public void removeFromMemoryCache(String url) {
        synchronized (memoryCache) {
            memoryCache.remove(url);
        }
    }

    public void addListener(ImageStateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void removeListener(ImageStateListener listener) {
        stateListeners.remove(listener);
    }

    /**
     * Cancels every pending task for the URL and removes the URL's list. When the background
     * executor is a ThreadPoolExecutor it also purges cancelled work from its queue, and it tells
     * listeners the load completed. Does nothing if no task is pending for the URL.
     */
    public void cancelLoad(String url) {
        List<LoadImageTask> tasks = pendingTasks.get(url);
        if (tasks != null) {
            for (LoadImageTask task : tasks) {
                task.cancel(true);
            }

            pendingTasks.remove(url);
            // purge removes cancelled tasks that are still waiting in the executor's queue, so
            // they stop taking up queue space.
            if (BackgroundTask.THREAD_POOL_EXECUTOR instanceof ThreadPoolExecutor) {
                ((ThreadPoolExecutor) BackgroundTask.THREAD_POOL_EXECUTOR).purge();
            }

            notifyLoadCompleted(url);
        }
    }

    private void notifyLoadStarted(String url) {
        for (ImageStateListener listener : stateListeners) {
            listener.onLoadStarted(url);
        }
    }

    private void notifyLoadCompleted(String url) {
        for (ImageStateListener listener : stateListeners) {
            listener.onLoadCompleted(url);
        }
    }

    private void notifyLoadFailed(String url) {
        for (ImageStateListener listener : stateListeners) {
            listener.onLoadFailed(url);
        }
    }

    /**
     * Cache entry that pairs a bitmap with the view size it was loaded for.
     */
    private final class CachedBitmap {

        private final String url;
        private final Bitmap bitmap;
        private final int width;
        private final int height;

        /**
         * Runs when the collector reclaims this entry. The map entry is removed only if the soft
         * reference stored for the URL has been cleared, so a newer live entry for the same URL is
         * left in place.
         */
        @Override
        protected void finalize () throws Throwable {
            synchronized (memoryCache) {
                SoftReference<CachedBitmap> ref = memoryCache.get(url);
                if (ref != null && ref.get() == null) {
                    memoryCache.remove(url);
                }
            }

            super.finalize();
        }

        private CachedBitmap(String url, Bitmap bitmap, int width, int height) {
            this.url = url;
            this.bitmap = bitmap;
            this.width = width;
            this.height = height;
        }

        private Bitmap getBitmap() {
            return bitmap;
        }

        /**
         * Returns the stored height, while getHeight returns the stored width. Both callers in
         * this class compare against them with that swap taken into account.
         */
        private int getWidth() {
            return height;
        }

        private int getHeight() {
            return width;
        }
    }

    public Bitmap blur(Context context, Bitmap bitmap) {
        return BitmapUtils.blurBitmap(context, bitmap);
    }

    public Bitmap processBitmap(Bitmap bitmap, float saturation) {
        return BitmapUtils.adjustSaturation(bitmap, saturation);
    }

    public int getBitmapByteCount(Bitmap bitmap) {
        return BitmapUtils.getAverageColor(bitmap);
    }

    /**
     * Loads one URL for one view. Before running it shows the placeholder and records the view's
     * size; it then decodes on a worker thread at that size, and afterwards updates the cache, the
     * view and the listeners. The view is held weakly so a pending task does not keep a discarded
     * view alive.
     */
    private class LoadImageTask extends BackgroundTask<Void, Void, Bitmap> {

        private final WeakReference<ImageView> imageViewRef;
        private final String url;
        private final int placeholderResId;
        private final Bitmap.Config config;

        private int viewWidth;
        private int viewHeight;

        LoadImageTask(ImageView imageView, String url, int placeholderResId, Bitmap.Config config) {
            this.imageViewRef = new WeakReference<>(imageView);
            this.url = url;
            this.placeholderResId = placeholderResId;
            this.config = config;
        }

        @Override
        protected void onPreExecute() {
            notifyLoadStarted(url);

            final ImageView imageView = imageViewRef.get();
            if (imageView != null) {
                imageView.setImageResource(placeholderResId);
                // The size is read here, on the UI thread, because the view must not be touched
                // from doInBackground. A view that has not been laid out gives 0.
                viewWidth = imageView.getWidth();
                viewHeight = imageView.getHeight();
            }
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return BitmapUtils.loadBitmap(url, viewWidth, viewHeight, config, 0);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Unregisters this task and drops the URL's list once it is empty, so cancelLoad and
            // later loads only see tasks that are still running.
            List<LoadImageTask> tasks = pendingTasks.get(url);
            if (tasks != null) {
                tasks.remove(this);
                if (tasks.isEmpty()) {
                    pendingTasks.remove(url);
                }
            }

            if (bitmap != null) {
                // The bitmap is cached even when the task was cancelled, unless the cache already
                // holds an entry at least as large as this view needs. Example: an entry stored
                // for 200x200 stays when this load was for 100x100, but is replaced when this load
                // was for 300x300.
                synchronized (memoryCache) {
                    boolean addToCache = true;
                    SoftReference<CachedBitmap> ref = memoryCache.get(url);
                    if (ref != null) {
                        CachedBitmap cached = ref.get();
                        if (cached != null) {
                            if (cached.getWidth() >= viewHeight && cached.getHeight() >= viewWidth) {
                                addToCache = false;
                            }
                        }
                    }

                    if (addToCache) {
                        CachedBitmap cb = new CachedBitmap(url, bitmap, viewWidth, viewHeight);
                        memoryCache.put(url, new SoftReference<>(cb));
                    }
                }
            }

            if (isCancelled()) {
                return;
            }

            if (bitmap != null) {
                final ImageView imageView = imageViewRef.get();
                // The view's tag must hold the URL as a String. Only a view whose tag equals this
                // task's URL gets the bitmap, which stops a late result from landing on a view
                // that now shows another URL.
                if (imageView != null && ((String) imageView.getTag()).equals(url)) {
                    imageView.setImageBitmap(bitmap);
                }
            }

            // Listeners hear completed or failed only for tasks that were not cancelled, because a
            // cancelled task returned above.
            if (bitmap != null) {
                notifyLoadCompleted(url);
            } else {
                notifyLoadFailed(url);
            }
        }

        @Override
        protected int getPriority() {
            return 2;
        }
    }
}
