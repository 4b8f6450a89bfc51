package com.solrovia.playfi.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.solrovia.playfi.Logger;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

class BitmapUtils {

    private static String TAG = "ImageUtils";

    static Bitmap loadBitmap(final String url, int maxWidth, int maxHeight,
                      Bitmap.Config config, final int numRedirects) {
        // numRedirects starts at 0, so up to five redirects are followed; a sixth makes this
        // return null.
        if (numRedirects <= 5) {
            URLConnection connection = null;

            try {
                connection = openConnection4(url);

                // Follow any redirects that have been set
                if (connection instanceof HttpURLConnection) {
                    HttpURLConnection httpConnection = (HttpURLConnection) connection;
                    // Only 301 and 302 with a Location header are followed; the header is used as
                    // given for the next attempt.
                    int responseCode = httpConnection.getResponseCode();
                    String location = httpConnection.getHeaderField("Location");
                    if ((responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
                            responseCode == HttpURLConnection.HTTP_MOVED_TEMP) && location != null) {
                        return loadBitmap(location, maxWidth, maxHeight, config, numRedirects + 1);
                    }
                }
                // decodeSampledBitmap opens a fresh connection to the same URL to read the image.
                return decodeSampledBitmap(url, maxWidth, maxHeight, config);
            } catch (IOException ioEx) {
                Logger.debug(TAG, "IOException for URL [" + url + "]");
                Logger.recordException2(ioEx);
            } finally {
                disconnect2(connection);
            }
        }

        // null means the redirect limit was hit or an IOException occurred.
        return null;
    }

    /**
     * Download the image provided by the given URL in the form of an Input Stream and decode it.
     * When both requested dimensions are positive, the image is subsampled to roughly fit them.
     *
     * @param url URL of the path which resolves to an image.
     * @param reqWidth The requested maxWidth for the output bitmap
     * @param reqHeight The requested maxHeight for the output bitmap
     * @param inPrefferedConfig The bitmap configuration
     * @return Bitmap which has been downloaded, scaledsize and decoded.
     */
    private static Bitmap decodeSampledBitmap(String url, int reqWidth, int reqHeight,
                                               Bitmap.Config inPrefferedConfig) {
        URLConnection connection = null;
        BufferedInputStream inputStream = null;
        Bitmap inSampledBitmap = null;
        try {
            connection = openConnection4(url);
            inputStream = new BufferedInputStream(connection.getInputStream());

            // Decode Bounds
            if (reqHeight > 0 && reqWidth > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Marks the stream so the bounds-only pass can be rewound. If that pass reads more
                // than 64 KB the reset fails and the stream is opened again.
                inputStream.mark(64 * 1024);
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputStream, null, options);

                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
                try {
                    inputStream.reset();
                } catch (IOException resetEx) {
                    // The stream could not be rewound, so open it again
                    closeQuietly(inputStream);
                    disconnect2(connection);

                    connection = openConnection4(url);
                    inputStream = new BufferedInputStream(connection.getInputStream());
                }

                // Decode bitmap with inSampleSize set
                options.inJustDecodeBounds = false;
                options.inPreferredConfig = inPrefferedConfig;
                // Any exception during the decode leaves the result null; the stream and
                // connection are always closed in finally.
                inSampledBitmap = BitmapFactory.decodeStream(inputStream, null, options);
            } else {
                inSampledBitmap = BitmapFactory.decodeStream(inputStream);
            }
        } catch (IllegalArgumentException cancelEx) {
            // ignore
        } catch (InterruptedIOException timeoutEx) {
            // ignore
        } catch (IOException ioEx) {
            Logger.debug(TAG, "IOException for URL [" + url + "]");
            Logger.recordException2(ioEx);
        } finally {
            closeQuietly(inputStream);
            disconnect2(connection);
        }

        return inSampledBitmap;
    }

    private static URLConnection openConnection4(String url) throws IOException {
        URLConnection connection;
        URL myFileUrl = new URL(url);
        connection = myFileUrl.openConnection();
        return connection;
    }

    private static void disconnect2(URLConnection connection) {
        if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).disconnect();
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ioEx) {
                // ignore
            }
        }
    }

    /**
     * To be used in conjunction with {@link BitmapFactory.Options#inJustDecodeBounds}
     * @return The best {@link BitmapFactory.Options#inSampleSize} based upon the resource's dimensions.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and maxWidth of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Only images larger than requested are subsampled; otherwise the size stays 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and maxWidth larger than the requested height and maxWidth.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Blur a {@link Bitmap}. Scales the image down to 10% in order to speed up rendering.
     * @param context The current context
     * @param image The {@link Bitmap} which should be blurred
     * @return The blurred {@link Bitmap}
     */
    public static Bitmap blurBitmap(Context context, Bitmap image) {
        float scale = 0.1f;
        float radius = 5f;

        // Create smaller bitmap for blurring
        int width = Math.round(image.getWidth() * scale);
        int height = Math.round(image.getHeight() * scale);
        Bitmap inputBitmap = Bitmap.createScaledBitmap(image, width, height, false);

        // Create output bitmap with same correct size
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        Allocation inAlloc = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation outAlloc = Allocation.createFromBitmap(rs, outputBitmap);
        // The radius applies to the reduced bitmap, so the blur looks about ten times wider at the
        // original size.
        theIntrinsic.setRadius(radius);
        theIntrinsic.setInput(inAlloc);

        theIntrinsic.forEach(outAlloc);
        outAlloc.copyTo(outputBitmap);
        inAlloc.destroy();
        outAlloc.destroy();
        theIntrinsic.destroy();
        rs.destroy();
        return outputBitmap;
    }

    public static Bitmap adjustSaturation(Bitmap source, float saturation) {
        // Always ARGB_8888 and the source size, whatever the source config.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // A saturation of 0 gives grayscale and 1 leaves colors unchanged.
        cm.setSaturation(saturation);
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(source, 0, 0, paint);

        return result;
    }

    public static int getAverageColor(Bitmap bitmap) {
        // 0 is returned both for null and for a fully transparent bitmap.
        if (bitmap == null) return 0;
        long redSum = 0;
        long greenSum = 0;
        long blueSum = 0;
        int numColors = 0;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pixel : pixels) {
            // Fully transparent pixels are skipped; partly transparent ones count with full
            // weight.
            if (Color.alpha(pixel) >  0) {
                redSum += Color.red(pixel);
                greenSum += Color.green(pixel);
                blueSum += Color.blue(pixel);
                numColors++;
            }
        }
        // A fully transparent bitmap has no colors to average
        if (numColors == 0) return 0;
        redSum = (redSum / numColors) << 16 & 0x00FF0000;
        greenSum = (greenSum / numColors) << 8 & 0x0000FF00;
        blueSum = (blueSum /numColors) & 0x000000FF;
        // Alpha is forced to opaque. Pixels (200,100,0) and (100,50,0) average to (150,75,0),
        // giving 0xFF964B00.
        int color = (int) (0xFF000000 | redSum | greenSum | blueSum);
        return color;
    }
}
