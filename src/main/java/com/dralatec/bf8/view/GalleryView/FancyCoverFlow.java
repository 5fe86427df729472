/*
 * Extends the framework Gallery so that every child gets a static transformation on each draw.
 * getChildStaticTransformation turns the child's distance from the centre into an effects amount
 * and derives an alpha, a Y rotation through a shared Camera, and a scale from it.
 * getChildDrawingOrder draws the selected child last. The setters only store values, which the
 * next draw picks up.
 */
package com.dralatec.bf8.view.GalleryView;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A Gallery whose side items shrink, fade and turn with their distance from the centre. The
 * selected (centre) item is drawn at full size and alpha.
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

    /**
     * Marker value: with it, the action distance is half the view's width.
     */
    public static final int ACTION_DISTANCE_AUTO = Integer.MAX_VALUE;
    private float unselectedAlpha = 0.3f;
    private float unselectedScale = 0.75f;
    private float scaleDownGravity = 0.5f;
    private int maxRotation = 0;
    private int actionDistance = ACTION_DISTANCE_AUTO;
    /**
     * Shared by all children; each use saves and restores it, so rotations don't pile up.
     */
    private final Camera transformationCamera = new Camera();

    public FancyCoverFlow(Context context) {
        this(context, null);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both flags are needed for the framework to call getChildStaticTransformation and
        // getChildDrawingOrder.
        setStaticTransformationsEnabled(true);
        setChildrenDrawingOrderEnabled(true);
    }

    public void setUnselectedAlpha(float alpha) {
        super.setUnselectedAlpha(alpha);
        unselectedAlpha = alpha;
    }

    public void setUnselectedScale(float scale) {
        unselectedScale = scale;
    }

    public void setScaleDownGravity(float gravity) {
        scaleDownGravity = gravity;
    }

    public void setMaxRotation(int degrees) {
        maxRotation = degrees;
    }

    public void setActionDistance(int distance) {
        actionDistance = distance;
    }

    /** How far (in pixels) from the centre the effects reach their full strength. */
    private int actualActionDistance() {
        return actionDistance == ACTION_DISTANCE_AUTO ? (int) (getWidth() / 2f) : actionDistance;
    }

    /**
     * Effect strength for a child centred at childCenter: 0 in the middle, up to ±1 at the action
     * distance and beyond; negative on the left.
     */
    static float effectsAmount(float childCenter, float coverFlowCenter, float actionDistance) {
        if (actionDistance <= 0) return 0;
        // Example: in a 720-wide view with the automatic distance 360, a child centred at 180
        // gives 0.5, and one centred at 900 gives -1.5, which is clamped to -1.
        float amount = (coverFlowCenter - childCenter) / actionDistance;
        return Math.max(-1f, Math.min(1f, amount));
    }

    /** Scale of an item for an effects amount: 1 in the middle, unselectedScale at the edge. */
    static float scaleFor(float effectsAmount, float unselectedScale) {
        // With amount 0.5 and unselectedScale 0.75, the scale is 1 - 0.25 * 0.5 = 0.875.
        return 1 + (unselectedScale - 1) * Math.abs(effectsAmount);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // The selected child is drawn last, so it lies on top of its neighbours.
        int selected = getSelectedItemPosition() - getFirstVisiblePosition();
        if (selected < 0 || selected >= childCount) return i;
        if (i == childCount - 1) return selected;
        // Example with 5 children and selected 2: i 0..4 map to 0, 1, 3, 4, 2.
        return i >= selected ? i + 1 : i;
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        float center = getWidth() / 2f;
        float childCenter = child.getLeft() + child.getWidth() / 2f;
        float amount = effectsAmount(childCenter, center, actualActionDistance());
        // t is cleared first, so nothing from an earlier child or frame carries over.
        t.clear();
        t.setTransformationType(Transformation.TYPE_BOTH);
        if (unselectedAlpha != 1) {
            // The same amount 0.5 with alpha 0.3 gives 1 - 0.7 * 0.5 = 0.65.
            t.setAlpha(1 - (1 - unselectedAlpha) * Math.abs(amount));
        }
        Matrix matrix = t.getMatrix();
        if (maxRotation != 0) {
            transformationCamera.save();
            transformationCamera.rotateY(-amount * maxRotation);
            transformationCamera.getMatrix(matrix);
            transformationCamera.restore();
            // Shifting before and after makes the rotation turn about the child's centre instead
            // of its top-left corner.
            matrix.preTranslate(-child.getWidth() / 2f, -child.getHeight() / 2f);
            matrix.postTranslate(child.getWidth() / 2f, child.getHeight() / 2f);
        }
        float scale = scaleFor(amount, unselectedScale);
        if (scale != 1) {
            // The pivot's y is height times scaleDownGravity: 0.5 shrinks toward the middle, and 1
            // keeps the bottom edge in place.
            matrix.postScale(scale, scale, child.getWidth() / 2f, child.getHeight() * scaleDownGravity);
        }
        return true;
    }

    public static class LayoutParams extends Gallery.LayoutParams {
        public LayoutParams(int w, int h) {
            super(w, h);
        }
    }
}
