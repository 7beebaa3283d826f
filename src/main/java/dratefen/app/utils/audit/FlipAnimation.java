/*
 * Rotates a view in 3D between two angles with a Camera, turning about a fixed pivot while moving
 * along the Z axis. initialize creates the Camera, and applyTransformation uses it to build the
 * matrix on each frame, so initialize has to run before any frame.
 */
package dratefen.app.utils.audit;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * A 3D rotation animation between two angles using a {@link Camera}, with a
 * translation on the Z axis (depth).
 */
public final class FlipAnimation extends Animation {
    private final float fromDegrees;
    private final float toDegrees;
    private final float pivotX;
    private final float pivotY;
    private final float depth;
    /**
     * Stays null until initialize runs.
     */
    private Camera camera;
    private final boolean rotateOnX;

    public FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
                         float depthZ, boolean reverse,final String tag) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.pivotX = centerX;
        this.pivotY = centerY;
        this.depth = 310;
        // When reverse is true, the frame rotates about X and moves along Z; else about Y.
        this.rotateOnX = reverse;
    }

    @Override
    public final void initialize(final int width, final int height,
    		final int parentWidth, final int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected final void applyTransformation(final float interpolatedTime,
    		final Transformation t) {
        final float fromDegrees = this.fromDegrees;
        // Linear in interpolatedTime, so from 0 to 90 at time 0.5 gives 45 degrees.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;

        final float centerX = pivotX;
        final float centerY = pivotY;
        final Camera camera = this.camera;

        final Matrix matrix = t.getMatrix();

        // save and restore keep each frame's translate and rotate from adding up on the Camera.
        camera.save();
        if (rotateOnX) {
            camera.translate(0.0f, 0.0f, depth * interpolatedTime); 
            camera.rotateX(degrees);       
        } else {
            // With depth 310, this starts 310 along Z at time 0 and ends at 0 at time 1.
            camera.translate(0.0f, 0.0f, depth * (1 - interpolatedTime)); 
            camera.rotateY(degrees);
        }
        camera.getMatrix(matrix);
        camera.restore();

        // Shifting before and after makes the turn about (centerX, centerY), not the top-left
        // corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
