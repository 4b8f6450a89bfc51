/*
 * Stand-in for BlurView's BlurView (com.eightbitlab:blurview, not served by the registries
 * reachable here): a FrameLayout that draws a blurred, downscaled snapshot of the root view it
 * was set up with behind its children.
 */
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout implements BlurViewFacade {

    private static final float SCALE_FACTOR = 8f;

    private ViewGroup rootView;
    private Drawable frameClearDrawable;
    private BlurAlgorithm blurAlgorithm;
    private float blurRadius = 16f;
    private boolean blurAutoUpdate = true;
    private boolean hasFixedTransformationMatrix;
    private boolean drawingSnapshot;
    private Bitmap blurred;

    public BlurView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public BlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public BlurViewFacade setupWith(ViewGroup rootView) {
        this.rootView = rootView;
        blurred = null;
        invalidate();
        return this;
    }

    @Override
    public BlurViewFacade setBlurAutoUpdate(boolean enabled) {
        blurAutoUpdate = enabled;
        return this;
    }

    @Override
    public BlurViewFacade setHasFixedTransformationMatrix(boolean hasFixedTransformationMatrix) {
        // The flag is only stored here and draw() never reads it, while in the library it decides
        // whether the view's offset from the root is recomputed on each frame.
        this.hasFixedTransformationMatrix = hasFixedTransformationMatrix;
        return this;
    }

    @Override
    public BlurViewFacade setFrameClearDrawable(Drawable frameClearDrawable) {
        this.frameClearDrawable = frameClearDrawable;
        return this;
    }

    @Override
    public BlurViewFacade setBlurRadius(float radius) {
        blurRadius = radius;
        blurred = null;
        return this;
    }

    @Override
    public BlurViewFacade setBlurAlgorithm(BlurAlgorithm algorithm) {
        blurAlgorithm = algorithm;
        blurred = null;
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawingSnapshot) {
            // This view is part of the root it blurs: it stays out of its own snapshot.
            return;
        }
        // A new snapshot is taken only when this view itself draws, whereas the library refreshes
        // the blur from a pre-draw listener on the root's view tree, so content changing behind an
        // unchanged BlurView updates there but not here.
        if (rootView != null && blurAlgorithm != null && getWidth() > 0 && getHeight() > 0
                && (blurred == null || blurAutoUpdate)) {
            blurred = snapshot();
        }
        if (blurred != null) {
            canvas.save();
            canvas.scale(SCALE_FACTOR, SCALE_FACTOR);
            canvas.drawBitmap(blurred, 0, 0, null);
            canvas.restore();
        }
        super.draw(canvas);
    }

    private Bitmap snapshot() {
        int width = Math.max(1, (int) Math.ceil(getWidth() / SCALE_FACTOR));
        int height = Math.max(1, (int) Math.ceil(getHeight() / SCALE_FACTOR));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas snapshotCanvas = new Canvas(bitmap);
        if (frameClearDrawable != null) {
            frameClearDrawable.setBounds(new Rect(0, 0, width, height));
            frameClearDrawable.draw(snapshotCanvas);
        }
        int[] rootLocation = new int[2];
        int[] ownLocation = new int[2];
        rootView.getLocationOnScreen(rootLocation);
        getLocationOnScreen(ownLocation);
        snapshotCanvas.scale(1f / SCALE_FACTOR, 1f / SCALE_FACTOR);
        snapshotCanvas.translate(rootLocation[0] - ownLocation[0], rootLocation[1] - ownLocation[1]);
        drawingSnapshot = true;
        try {
            rootView.draw(snapshotCanvas);
        } finally {
            drawingSnapshot = false;
        }
        return blurAlgorithm.blur(bitmap, blurRadius);
    }
}
