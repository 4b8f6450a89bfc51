/*
 * Stand-in for BlurView's BlurAlgorithm (com.eightbitlab:blurview, not served by the registries
 * reachable here).
 */
package eightbitlab.com.blurview;

import android.graphics.Bitmap;

public interface BlurAlgorithm {

    /** Blurs the bitmap with the given radius and returns the blurred bitmap. */
    Bitmap blur(Bitmap bitmap, float blurRadius);

    void destroy();
}
