/*
 * Shows a picture scaled to fit the view whole, with its aspect ratio kept and its centre in the
 * middle. A two-finger pinch zooms it up to four times that fit, and a one-finger drag pans it
 * while zoomed. A single matrix holds fit, zoom and pan; fit resets it whenever the bitmap or the
 * view size changes. The scale field tracks zoom relative to the fit, so the pinch limits and the
 * pan rule read the same value.
 */
package mobile.smrtprojects.com.domain.model.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that opens its image fitted to the view, whole and centred, then zooms with two
 * fingers (between that fit and 4x of it) and pans with one.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Zoom relative to the fitted size: 1 is the fit, MAX_SCALE the most allowed.
     */
    private float scale = 1f;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the new zoom to 1..MAX_SCALE and turns it back into a step. At scale 3
                // with a pinch factor of 2, min(4, 6) = 4, so the step is 4 / 3 and scale ends at
                // 4.
                float factor = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor())) / scale;
                scale *= factor;
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // A new bitmap drops any zoom or pan and starts again from the fit.
        fit();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        fit();
    }

    private void fit() {
        Drawable drawable = getDrawable();
        // Before layout or without a drawable there is nothing to fit to; it runs again when
        // either becomes available.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        imageMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        scale = 1f;
        setImageMatrix(imageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning waits until the pinch ends and only happens while zoomed in, so the
                // fitted image never moves.
                if (!scaleDetector.isInProgress() && scale > 1f) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(imageMatrix);
                }
                // The last point moves on even when no pan happens, so the next drag starts
                // without a jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        // Consuming every event, ACTION_DOWN included, keeps the later move events of the gesture
        // coming to this view.
        return true;
    }
}
