package com.tallevan.core.ui.edit.views;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tallevan.core.R;

import res.ViewIds;

import java.util.HashMap;

/**
 * Represents the image cropping view. It allows the user to move and resize a crop mask
 * within the bounds of the image.
 */
public final class CropMaskLayout extends FrameLayout implements View.OnTouchListener {

    /**
     * Read from a resource in onFinishInflate and then made the crop state's ratio, so a ratio
     * exists before setImageAndContainerSize is first called.
     */
    private float defaultCropFactor;
    private float appliedCropFactor;

    private float cropMaskControlsRadius;
    private float minCropMaskWidth;

    private ViewGroup.LayoutParams containerParams;
    private ViewGroup.LayoutParams cropAreaParams;
    private ViewGroup.LayoutParams horizontalRectParams;
    private ViewGroup.LayoutParams verticalRectParams;

    /**
     * Size of the bitmap as drawn; getSizeFactors divides by it, so it must be non-zero before
     * that is called.
     */
    private final Point origImageSize;
    /**
     * Image rectangle in container coordinates, set by setImageAndContainerSize; every clamp and
     * exceeds check tests against it.
     */
    private final Rect cropBounds;
    /**
     * Saved position, size and ratio of the mask. An offset or size of -1 means nothing is saved.
     */
    private final CropDelta cropState;

    /**
     * Raw screen coordinates of the previous touch event, so each move gives an incremental delta.
     */
    private PointF lastTouch = new PointF();
    /**
     * True from a corner's ACTION_DOWN until any action other than ACTION_MOVE; pan is
     * ignored meanwhile.
     */
    private boolean dragging;

    public CropMaskLayout(Context context) {
        this(context, null);
    }

    public CropMaskLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropMaskLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        minCropMaskWidth = getResources().getDimension(R.dimen.min_crop_mask_width);
        cropMaskControlsRadius = getResources().getDimension(R.dimen.crop_mask_controls_width);

        origImageSize = new Point();
        cropBounds = new Rect();
        cropState = new CropDelta();

        // No ratio has been set yet, so this reads the float default of 0.
        appliedCropFactor = cropState.getCropRatio();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        TypedValue value = new TypedValue();
        getResources().getValue(R.dimen.default_crop_factor, value, true);
        // getFloat reads the resource as a plain float, not as a scaled dimension.
        defaultCropFactor = value.getFloat();

        cropState.setCropRatio(defaultCropFactor);

        // These params objects are changed in place by syncLayoutParams and take effect on the
        // next layout pass.
        cropAreaParams = findCachedView(ViewIds.crop_mask_real_crop_area).getLayoutParams();
        horizontalRectParams = findCachedView(ViewIds.crop_mask_horizontal_rectangle).getLayoutParams();
        verticalRectParams = findCachedView(ViewIds.crop_mask_vertical_rectangle).getLayoutParams();

        // Only the four corner handles listen for touches; onControlTouch tells them apart by
        // identity.
        findCachedView(ViewIds.crop_mask_top_left_control).setOnTouchListener(this);
        findCachedView(ViewIds.crop_mask_top_right_control).setOnTouchListener(this);
        findCachedView(ViewIds.crop_mask_bottom_left_control).setOnTouchListener(this);
        findCachedView(ViewIds.crop_mask_bottom_right_control).setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return onControlTouch(v, event);
    }

    /**
     * Resets the crop state to its default starting values.
     */
    public void reset() {
        // The -1 values make the next setImageAndContainerSize fit and center the mask anew. The
        // ratio is kept.
        updateCropState(-1, -1, -1, -1);
    }

    /**
     * Saves the current translation and size of the crop mask into the crop state.
     */
    public void saveCropState() {
        // The absolute width and height go into the width and height delta slots, where
        // applyAspectRatio reads them back as sizes.
        updateCropState(getTranslationX(), getTranslationY(), getWidth(), getHeight());
    }

    /**
     * Returns a {@link RectF} that normalizes the size and translation values
     * of the crop mask view considering the size and translation of the original
     * result bitmap.
     */
    public RectF getSizeFactors() {
        // Normalized to the bitmap. Example: bounds left 100, top 50, image 800x600, translation
        // (300, 200), mask 400x300 gives (0.25, 0.25, 0.75, 0.75).
        final float left = (getTranslationX() - cropBounds.left) / origImageSize.x;
        final float top = (getTranslationY() - cropBounds.top) / origImageSize.y;

        float right = getTranslationX() - cropBounds.left;
        //noinspection ConstantConditions
        right = (right + cropAreaParams.width) / origImageSize.x;
        float bottom = getTranslationY() - cropBounds.top;
        //noinspection ConstantConditions
        bottom = (bottom + cropAreaParams.height) / origImageSize.y;

        return new RectF(left, top, right, bottom);
    }

    /**
     * Sets the crop mask's size and position attributes considering the
     * provided ratio.
     *
     * @param ratio      The ratio of the crop mask between x:y
     * @param origSize   The original size of the result bitmap
     * @param renderSize The size of the container in which the result bitmap
     *                   is centered
     */
    public void setImageAndContainerSize(float ratio, Point origSize, Point renderSize) {
        // Must run before zoom, pan or any drag, since they all resize through
        // containerParams.
        containerParams = getLayoutParams();
        origImageSize.set(origSize.x, origSize.y);
        // Centers the bitmap; integer division. Example: render 1080x1920, bitmap 1080x810 gives
        // bounds (0, 555, 1080, 1365).
        final int cornerX = (renderSize.x - origImageSize.x) / 2;
        final int cornerY = (renderSize.y - origImageSize.y) / 2;
        cropBounds.set(cornerX, cornerY, cornerX + origImageSize.x, cornerY + origImageSize.y);
        // Both calls compare the new ratio with the stored one to decide whether to restore. The
        // stored ratio must be replaced only after them.
        applyAspectRatio(ratio);
        restoreOrCenter(ratio);
        cropState.setCropRatio(ratio);
    }

    public float getMinCropMaskWidth() {
        return minCropMaskWidth;
    }

    public float getCropMaskControlsRadius() {
        return cropMaskControlsRadius;
    }

    public float getAppliedCropFactor() {
        return appliedCropFactor;
    }

    /**
     * Sets the minimum allowed width and height for the crop mask before it stops
     * resizing.
     *
     * @param minCropMaskWidth Minimum allowed dimension in pixels
     */
    public void setMinCropMaskWidth(float minCropMaskWidth) {
        this.minCropMaskWidth = minCropMaskWidth;
    }

    /**
     * Sets the radius of the crop mask controls.
     *
     * @param cropMaskControlsRadius Radius of the control handles
     */
    public void setCropMaskControlsRadius(float cropMaskControlsRadius) {
        this.cropMaskControlsRadius = cropMaskControlsRadius;
    }

    /**
     * Calculates and applies the resulting translation and size of the crop mask view
     * considering the provided scale factor, keeping it inside the image bounds.
     *
     * @param factor The factor by which to scale the view
     *               (>1 is used for a "zoom in", <1 is used for a "zoom out")
     */
    public void zoom(float factor) {
        // Growth is split evenly on both sides. Example: width 400, factor 1.1 gives dX 40 and
        // offsetX -20, so the center stays put.
        float dX = containerParams.width * (factor - 1);
        // With a fixed ratio, height follows width. Free aspect scales the height on its own.
        float dY = !isFreeAspect() ? dX / cropState.getCropRatio() : containerParams.height * (factor - 1);
        float offsetX = -dX / 2;
        float offsetY = -dY / 2;

        if (exceedsLeft(offsetX)) {
            // At the left edge the mask grows to the right only.
            offsetX = 0;
        }
        if (exceedsRight(offsetX, dX)) {
            dX = 0;
            // With a fixed ratio, dropping the width growth also drops the height growth so the
            // ratio is kept.
            dY = !isFreeAspect() ? 0 : dY;
        }
        if (exceedsTop(offsetY)) {
            offsetY = 0;
        }
        if (exceedsBottom(offsetY, dY)) {
            dY = 0;
            // Same rule for the bottom edge: with a fixed ratio both sizes stop together.
            dX = !isFreeAspect() ? 0 : dX;
        }
        applyDelta(new CropDelta(offsetX, offsetY, dX, dY));
    }

    /**
     * Calculates and applies the resulting translation considering the
     * provided deltas. Ignored while a control is being dragged.
     *
     * @param dX The amount of horizontal displacement of the view
     * @param dY The amount of vertical displacement of the view
     */
    public void pan(float dX, float dY) {
        if (dragging) {
            return;
        }
        // Offsets are clamped with no size change, so the mask slides until an edge touches the
        // bounds.
        dX = clampToLeft(dX);
        dX = clampToRight(dX, 0f);
        dY = clampToTop(dY);
        dY = clampToBottom(dY, 0f);
        applyDelta(new CropDelta(dX, dY, 0f, 0f));
    }

    public View findCachedView(int id) {
        // Lookups are cached by id. A null result is stored too, so a missing id is looked up
        // again on each call.
        if (viewCache == null) viewCache = new HashMap();
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Updates the crop mask size: restores the saved size when the ratio is unchanged,
     * otherwise fits the provided ratio inside the image bounds, or fills the bounds when
     * the ratio is not positive.
     *
     * @param bitmapRatio The aspect ratio to apply to the crop mask
     */
    private void applyAspectRatio(float bitmapRatio) {
        // Restores the saved size only when a size was saved and the ratio equals the one stored
        // before this call.
        if (cropState.getWidthDelta() != -1 && bitmapRatio == cropState.getCropRatio()) {
            containerParams.width = (int) cropState.getWidthDelta();
            containerParams.height = (int) cropState.getHeightDelta();
        } else if (bitmapRatio > 0) {
            float imageRatio = (float) cropBounds.width() / cropBounds.height();
            // Fits the ratio inside the bounds. Example: bounds 1080x810 with ratio 1 gives
            // 810x810. Ratio 16/9 gives 1080x607, since the cast truncates.
            if (imageRatio > bitmapRatio) {
                containerParams.height = cropBounds.height();
                containerParams.width = (int) (containerParams.height * bitmapRatio);
            } else {
                containerParams.width = cropBounds.width();
                containerParams.height = (int) (containerParams.width / bitmapRatio);
            }
        } else {
            // A ratio of 0 or less means free aspect, and the mask fills the whole image.
            containerParams.width = cropBounds.width();
            containerParams.height = cropBounds.height();
        }
        setLayoutParams(containerParams);
    }

    private void applyDelta(CropDelta delta) {
        // The whole delta is dropped if either side would fall below the minimum. It is never
        // partly applied.
        if (isBelowMinimumSize(delta)) {
            return;
        }
        // Casts truncate toward zero, so a change under one pixel is lost. Example: 0.7 becomes 0.
        containerParams.width += (int) delta.getWidthDelta();
        containerParams.height += (int) delta.getHeightDelta();
        setTranslationX(getTranslationX() + (int) delta.getOffsetX());
        setTranslationY(getTranslationY() + (int) delta.getOffsetY());
        setLayoutParams(containerParams);
        // Children are resized only after the container params are updated, so they read the new
        // size.
        syncLayoutParams();
    }

    // True when the delta would make the mask smaller than its minimum size
    private boolean isBelowMinimumSize(CropDelta delta) {
        return containerParams.width + delta.getWidthDelta() < minCropMaskWidth ||
                containerParams.height + delta.getHeightDelta() < minCropMaskWidth;
    }

    /**
     * Restores the saved position of the crop mask for the same aspect ratio, or centers it
     * inside the image bounds.
     *
     * @param bitmapRatio The given ratio for the crop mask
     */
    private void restoreOrCenter(float bitmapRatio) {
        // Restores the saved position only when one was saved and the ratio is unchanged.
        if (cropState.getOffsetX() != -1 && bitmapRatio == cropState.getCropRatio()) {
            setTranslationX(cropState.getOffsetX());
            setTranslationY(cropState.getOffsetY());
        } else {
            // Example: bounds (0, 555, 1080, 1365) with a 810x810 mask gives translation (135,
            // 555).
            cropState.setOffsetX((cropBounds.width() - containerParams.width) / 2 + cropBounds.left);
            cropState.setOffsetY((cropBounds.height() - containerParams.height) / 2 + cropBounds.top);
            setTranslationX(cropState.getOffsetX());
            setTranslationY(cropState.getOffsetY());

            // The centered position is not kept as saved state; only saveCropState records a
            // position.
            cropState.setOffsetX(-1);
            cropState.setOffsetY(-1);
        }
        syncLayoutParams();
    }

    private void updateCropState(float offsetX, float offsetY, float widthDelta, float heightDelta) {
        cropState.setDeltas(offsetX, offsetY, widthDelta, heightDelta);
    }

    /**
     * Clamps the provided delta y so that it doesn't cross the bitmap limits. In case where
     * the clamping happens the returned delta will make the mask position the bottom edge in the exact
     * same place of the bitmap bottom edge.
     *
     * @param dY The raw delta y vertical displacement of the sides of the crop mask
     * @param dH The change in height of the crop mask
     * @return The same delta that was provided or clamped in case of exceeding the
     * bitmap's space constraints
     */
    private float clampToBottom(float dY, float dH) {
        // Uses only the current height, without dH, so with dH 0 the bottom edge lands exactly on
        // the bounds.
        return exceedsBottom(dY, dH) ? cropBounds.bottom - getTranslationY() - containerParams.height : dY;
    }

    /**
     * Clamps the provided delta y so that it doesn't cross the bitmap limits.
     *
     * @param dY The raw delta y vertical displacement of the sides of the crop mask
     * @return The same delta that was provided or clamped in case of exceeding the
     * bitmap's space constraints
     */
    private float clampToTop(float dY) {
        return exceedsTop(dY) ? cropBounds.top - getTranslationY() : dY;
    }

    /**
     * Clamps the provided delta x so that it doesn't cross the bitmap limits. In case where
     * the clamping happens the returned delta will make the mask position the right edge in the exact
     * same place of the bitmap right edge.
     *
     * @param dX The raw delta x horizontal displacement of the sides of the crop mask
     * @param dW The change in width of the crop mask
     * @return The same delta that was provided or clamped in case of exceeding the
     * bitmap's space constraints
     */
    private float clampToRight(float dX, float dW) {
        return exceedsRight(dX, dW) ? cropBounds.right - getTranslationX() - containerParams.width : dX;
    }

    /**
     * Clamps the provided delta x so that it doesn't cross the bitmap limits.
     *
     * @param dX The raw delta x horizontal displacement of the sides of the crop mask
     * @return The same delta that was provided or clamped in case of exceeding the
     * bitmap's space constraints
     */
    private float clampToLeft(float dX) {
        return exceedsLeft(dX) ? cropBounds.left - getTranslationX() : dX;
    }

    private boolean exceedsLeft(float dX) {
        // Translation is the mask's left/top in container coordinates. Touching the edge is
        // allowed; only crossing it counts.
        return getTranslationX() + dX < cropBounds.left;
    }

    private boolean exceedsRight(float dX, float dW) {
        return getTranslationX() + dX + containerParams.width + dW > cropBounds.right;
    }

    private boolean exceedsTop(float dY) {
        return getTranslationY() + dY < cropBounds.top;
    }

    private boolean exceedsBottom(float dY, float dH) {
        return getTranslationY() + dY + containerParams.height + dH > cropBounds.bottom;
    }

    /**
     * Sets the crop mask layout parameters considering their current
     * values.
     */
    private void syncLayoutParams() {
        int w = containerParams.width;
        int h = containerParams.height;
        cropAreaParams.width = w;
        cropAreaParams.height = h;
        horizontalRectParams.width = w;
        // Grid strips are a third of the mask, by integer division. Example: height 810 gives 270.
        horizontalRectParams.height = h / 3;
        verticalRectParams.width = w / 3;
        verticalRectParams.height = h;
    }

    /**
     * @return Whether the aspect ratio factor that is applied is 0
     */
    private boolean isFreeAspect() {
        // Exact float compare: only a ratio of exactly 0 is free aspect.
        return cropState.getCropRatio() == 0;
    }

    private boolean onControlTouch(View v, MotionEvent event) {
        // A fully transparent mask takes no touches and returns false, so the event is left to
        // other handlers.
        if (getAlpha() == 0) {
            return false;
        }

        if (v == findCachedView(ViewIds.crop_mask_top_left_control) ||
                v == findCachedView(ViewIds.crop_mask_top_right_control) ||
                v == findCachedView(ViewIds.crop_mask_bottom_left_control) ||
                v == findCachedView(ViewIds.crop_mask_bottom_right_control)) {
            // Cases match by value, so the default placed before ACTION_MOVE still catches only
            // UP, CANCEL and others.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw coordinates are used because the handle moves with the mask, which would
                    // skew view-relative positions.
                    lastTouch = new PointF(event.getRawX(), event.getRawY());
                    dragging = true;
                    break;
                default:
                    // Any end of the gesture saves the new size and position.
                    saveCropState();
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    dragControl(v, event);
                    // Updated after each move so the next delta counts only new motion.
                    lastTouch.set(event.getRawX(), event.getRawY());
                    break;
            }
        }
        return true;
    }

    /**
     * Applies drag to a crop mask control, resizing the crop mask freely or keeping its
     * crop aspect ratio.
     *
     * @param v     The control view
     * @param event The drag event received at the control view
     */
    private void dragControl(View v, MotionEvent event) {
        float dX = event.getRawX() - lastTouch.x;
        float dY = event.getRawY() - lastTouch.y;
        CropDelta cropDelta;
        if (isFreeAspect()) {
            cropDelta = computeCornerDelta(v, dX, dY);
        } else {
            // A fixed ratio is driven by horizontal motion only; vertical finger motion is
            // ignored.
            cropDelta = computeEdgeDelta(v, dX);
        }
        // Empty only when v matched no corner, since every computed delta has some field not equal
        // to -1.
        if (cropDelta.isEmpty()) {
            return;
        }
        applyDelta(cropDelta);
    }

    private CropDelta computeCornerDelta(View v, float dX, float dY) {
        CropDelta cropDelta = new CropDelta();
        if (v == findCachedView(ViewIds.crop_mask_top_left_control)) {
            dX = clampToLeft(dX);
            dY = clampToTop(dY);
            // Moving the top-left corner shifts the origin and shrinks the size by the same
            // amount, so the opposite corner stays fixed.
            cropDelta.setDeltas(dX, dY, -dX, -dY);
        } else if (v == findCachedView(ViewIds.crop_mask_top_right_control)) {
            dX = clampToRight(dX, dX);
            dY = clampToTop(dY);
            cropDelta.setDeltas(0f, dY, dX, -dY);
        } else if (v == findCachedView(ViewIds.crop_mask_bottom_left_control)) {
            dX = clampToLeft(dX);
            dY = clampToBottom(dY, dY);
            cropDelta.setDeltas(dX, 0f, -dX, dY);
        } else if (v == findCachedView(ViewIds.crop_mask_bottom_right_control)) {
            dX = clampToRight(dX, dX);
            dY = clampToBottom(dY, dY);
            cropDelta.setDeltas(0f, 0f, dX, dY);
        }
        return cropDelta;
    }

    private CropDelta computeEdgeDelta(View v, float dX) {
        CropDelta cropDelta = new CropDelta();
        // isFreeAspect is false here, so the ratio is non-zero. Example: ratio 1.5 and dX 30 give
        // dY 20.
        float dY = dX / cropState.getCropRatio();
        if (v == findCachedView(ViewIds.crop_mask_top_left_control)) {
            // Any overflow cancels the whole step instead of clamping it, so the ratio is never
            // broken.
            if (exceedsLeft(dX) || exceedsTop(dY)) {
                dX = dY = 0f;
            }
            cropDelta.setDeltas(dX, dY, -dX, -dY);
        } else if (v == findCachedView(ViewIds.crop_mask_top_right_control)) {
            if (exceedsTop(-dY) || exceedsRight(0f, dX)) {
                dX = dY = 0f;
            }
            // Dragging right grows the width by dX, and the top moves up by the same dY the height
            // grows.
            cropDelta.setDeltas(0f, -dY, dX, dY);
        } else if (v == findCachedView(ViewIds.crop_mask_bottom_left_control)) {
            if (exceedsLeft(dX) || exceedsBottom(0f, -dY)) {
                dX = dY = 0f;
            }
            cropDelta.setDeltas(dX, 0f, -dX, -dY);
        } else if (v == findCachedView(ViewIds.crop_mask_bottom_right_control)) {
            if (exceedsRight(0f, dX) || exceedsBottom(0f, dY)) {
                dX = dY = 0f;
            }
            cropDelta.setDeltas(0f, 0f, dX, dY);
        }
        return cropDelta;
    }

    /**
     * Created on the first findCachedView call.
     */
    private HashMap viewCache;

    /**
     * Used both as a relative change for applyDelta and as the saved absolute state in cropState.
     * A -1 field means unset; cropRatio matters only for cropState.
     */
    private final class CropDelta {

        private float widthDelta = -1;
        private float heightDelta = -1;
        private float offsetX = -1;
        private float offsetY = -1;
        private float cropRatio;

        public CropDelta() {
        }

        public CropDelta(float offsetX, float offsetY, float widthDelta, float heightDelta) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.widthDelta = widthDelta;
            this.heightDelta = heightDelta;
        }

        public boolean isEmpty() {
            return offsetX == -1 && offsetY == -1 && widthDelta == -1 && heightDelta == -1;
        }

        public void setDeltas(float offsetX, float offsetY, float widthDelta, float heightDelta) {
            this.widthDelta = widthDelta;
            this.heightDelta = heightDelta;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }

        public float getHeightDelta() {
            return heightDelta;
        }

        public void setOffsetX(float offsetX) {
            this.offsetX = offsetX;
        }

        public float getOffsetX() {
            return offsetX;
        }

        public void setCropRatio(float cropRatio) {
            this.cropRatio = cropRatio;
        }

        public float getCropRatio() {
            return cropRatio;
        }

        public void setOffsetY(float offsetY) {
            this.offsetY = offsetY;
        }

        public float getOffsetY() {
            return offsetY;
        }

        public float getWidthDelta() {
            return widthDelta;
        }
    }
}
