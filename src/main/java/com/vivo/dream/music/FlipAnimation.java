package com.vivo.dream.music;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
    private Camera camera;
    private float fromDegrees;
    private float pivotX;
    private float pivotY;
    private float toDegrees;

    public FlipAnimation(float fromDegrees, float toDegrees, float pivotX, float pivotY) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.camera = new Camera();
    }

    /**
     * Linear interpolation of the angle, e.g. 0 to -90 at time 0.5 gives -45. save/restore stops
     * rotations from accumulating across frames. The two translations move the rotation axis from
     * the view's top-left to the pivot.
     */
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        float degrees = this.fromDegrees + ((this.toDegrees - this.fromDegrees) * interpolatedTime);
        Matrix matrix = transformation.getMatrix();
        this.camera.save();
        this.camera.rotateX(degrees);
        this.camera.getMatrix(matrix);
        this.camera.restore();
        matrix.preTranslate(-this.pivotX, -this.pivotY);
        matrix.postTranslate(this.pivotX, this.pivotY);
    }
}
