/*
 * Draws a ring with a filled pointer dot and turns touches on it into an integer progress out of
 * maxProgress. Progress and pointer angle are tied by angle = progress / maxProgress * 360
 * degrees. Touches derive the angle and then the progress, while onMeasure and setCurrentProgress
 * go from progress to angle. Both directions end in updatePointer, which caches the dot's position
 * for onDraw. Progress and styling are saved to and restored from a Bundle, and a set listener is
 * told of changes from touches, the setter and restore.
 */
package com.tallevan.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.tallevan.core.R;

import kotlin.math.MathKt;

public final class CircleSeekBar extends View {

	private final Paint backgroundPaint;
	private final Paint progressPaint;
	private final Paint pointerPaint;
	private final float seekbarStrokeWidth;
	/**
	 * This is the radius of the track's centerline: half the padded width minus half the stroke,
	 * set in onMeasure.
	 */
	private float radius;
	/**
	 * The pointer angle is in degrees, 0 at the top and growing clockwise to 360; 90 is the right
	 * side and 180 the bottom.
	 */
	private double angle;
	private float pointerRadius;
	private float pointerX;
	private float pointerY;
	private OnSeekBarChangeListener listener;
	private int maxProgress;
	private int progress;
	private int unreachedColor;
	private float unreachedWidth;
	private int pointerColor;
	private boolean wheelCanTouch;

	public CircleSeekBar(Context context) {
		this(context, null, 0);
	}

	public CircleSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		seekbarStrokeWidth = getDimensionValue(R.dimen.shadow_direction_seekbar_width);

		readAttributes(attrs, defStyleAttr);
		unifyPadding();
		initPaints();
	}

	// Cosine of the angle between the downward vertical and the direction from the center to the touch point
	private float computeCosine(float touchX, float touchY) {
		float dx = touchX - getWidth() / 2;
		float dy = touchY - getHeight() / 2;
		return dy / (float) Math.sqrt(dx * dx + (double) dy * dy);
	}

	private float getDimensionValue(int id) {
		return getResources().getDimension(id);
	}

	private void initPaints() {
		backgroundPaint.setColor(Color.WHITE);
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setStrokeWidth(seekbarStrokeWidth);

		progressPaint.setColor(unreachedColor);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(unreachedWidth);

		pointerPaint.setColor(pointerColor);
		pointerPaint.setStyle(Paint.Style.FILL);
	}

	private void updatePointer(double cos) {
		pointerX = calculatePointerX(angle, cos);
		pointerY = calculatePointerY(cos);
	}

	// Angles below 180 degrees lie on the right half of the circle
	private float calculatePointerX(double angle, double cos) {
		double x = getMeasuredWidth() / 2;
		// The cosine fixes only the vertical offset. The horizontal offset comes from sqrt(1 -
		// cos²) times the radius, and the angle picks which side it goes on.
		double buff = radius * Math.sqrt(1 - cos * cos);
		return (float) (angle < 180 ? x + buff : x - buff);
	}

	private float calculatePointerY(double cos) {
		// The width also gives the center's y, which holds because onMeasure makes the view
		// square. A cos of -1 puts the pointer radius pixels above the center.
		return getMeasuredWidth() / 2 + radius * (float) cos;
	}

	private boolean isInsideWheel(float touchX, float touchY) {
		// The touch disc reaches one stroke width beyond the track's centerline (radius + circle
		// width) and covers the whole inside of the ring.
		double wheelRadius = (getWidth() - getPaddingLeft() - getPaddingRight() + getCircleWidth()) / 2;
		double centerX = getWidth() / 2.0;
		double centerY = getHeight() / 2.0;
		return Math.pow(centerX - touchX, 2) + Math.pow(centerY - touchY, 2) < wheelRadius * wheelRadius;
	}

	private void readAttributes(AttributeSet attrs, int defStyleAttr) {
		TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.CircleSeekBar, defStyleAttr, 0);
		// Defaults are max 100 and progress 0.
		maxProgress = array.getInt(R.styleable.CircleSeekBar_max_progress, 100);
		progress = array.getInt(R.styleable.CircleSeekBar_cur_progress, 0);
		// Only values above the max are clamped here; with a max of 150, a progress of 200 starts
		// at 150.
		if (progress > maxProgress) {
			progress = maxProgress;
		}
		unreachedColor = array.getColor(R.styleable.CircleSeekBar_unreached_color, resolveColor(R.color.shadow_direction_wheel_color));
		unreachedWidth = array.getDimension(R.styleable.CircleSeekBar_unreached_width, getDimensionValue(R.dimen.shadow_direction_wheel_width));
		pointerColor = array.getColor(R.styleable.CircleSeekBar_pointer_color, resolveColor(R.color.shadow_direction_pointer_color));
		// The pointer radius defaults to half the track width, so the dot spans the stroke.
		pointerRadius = array.getDimension(R.styleable.CircleSeekBar_pointer_radius, unreachedWidth / 2);
		wheelCanTouch = array.getBoolean(R.styleable.CircleSeekBar_wheel_can_touch, true);
		array.recycle();
	}

	private int resolveColor(int colorRes) {
		return ContextCompat.getColor(getContext(), colorRes);
	}

	private void unifyPadding() {
		// The largest of all paddings goes on every side, so the square content area, and with it
		// the dial, stays centered.
		int padding = Math.max(getPaddingLeft(), Math.max(getPaddingTop(), Math.max(getPaddingRight(),
				Math.max(getPaddingBottom(), Math.max(getPaddingStart(), getPaddingEnd())))));
		setPadding(padding, padding, padding, padding);
	}

	private int getSelectedValue() {
		// This rounds maxProgress * angle / 360: with a max of 100, an angle of 90 gives 25, and
		// an angle near 360 gives 100.
		return MathKt.roundToInt(maxProgress * ((float) angle / 360));
	}

	private void updateAngleFromProgress() {
		angle = (double) progress / maxProgress * 360.0;
		// Negating matches the touch cosine, which is measured from the downward vertical.
		// Progress 0 gives angle 0 and cos -1, the top; with a max of 100, progress 25 gives angle
		// 90 and cos 0, the right side.
		double cos = -Math.cos(Math.toRadians(angle));
		updatePointer(cos);
	}

	private void updateRadius() {
		float circleWidth = getCircleWidth();
		radius = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - circleWidth) / 2;
	}

	private float getCircleWidth() {
		return unreachedWidth;
	}

	public final int getCurrentProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The white ring is inset from the view's edge by the pointer radius plus four stroke
		// widths. The pointer is drawn after it, so the pointer sits on top.
		canvas.drawCircle(getWidth() / 2, getHeight() / 2,
				getWidth() / 2 - pointerRadius - 4 * seekbarStrokeWidth,
				backgroundPaint);
		canvas.drawCircle(pointerX, pointerY, pointerRadius, pointerPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

		// The smaller side sets both dimensions, so the dial is square and the pointer math can
		// use the width for both axes.
		int size = Math.min(width, height);
		setMeasuredDimension(size, size);
		// These run after setMeasuredDimension because both read the measured width just stored.
		updateRadius();
		updateAngleFromProgress();
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			super.onRestoreInstanceState(bundle.getParcelable("state"));
			// The keys must match onSaveInstanceState exactly; a missing key reads as 0 or false.
			maxProgress = bundle.getInt("max_process");
			progress = bundle.getInt("cur_process");
			unreachedColor = bundle.getInt("unreached_color");
			unreachedWidth = bundle.getFloat("unreached_width");
			pointerColor = bundle.getInt("pointer_color");
			pointerRadius = bundle.getFloat("pointer_radius");
			wheelCanTouch = bundle.getBoolean("wheel_can_touch");
			// The paints are rebuilt so the restored colors and widths take effect. The angle and
			// pointer are not stored; they are derived from progress again when onMeasure runs.
			initPaints();
		} else {
			super.onRestoreInstanceState(state);
		}
		if (listener != null) {
			listener.onProgressChanged(this, progress);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("state", super.onSaveInstanceState());
		bundle.putInt("max_process", maxProgress);
		bundle.putInt("cur_process", progress);
		bundle.putInt("unreached_color", unreachedColor);
		bundle.putFloat("unreached_width", unreachedWidth);
		bundle.putInt("pointer_color", pointerColor);
		bundle.putFloat("pointer_radius", pointerRadius);
		bundle.putBoolean("wheel_can_touch", wheelCanTouch);
		return bundle;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled;
		float touchX = event.getX();
		float touchY = event.getY();

		// A move counts wherever it lands, so a drag keeps turning the dial after leaving the
		// disc; down and up events must land inside it.
		if (wheelCanTouch && (event.getAction() == MotionEvent.ACTION_MOVE || isInsideWheel(touchX, touchY))) {
			float cos = computeCosine(touchX, touchY);
			float centerX = getWidth() / 2;
			// acos gives 0 to 180 degrees from the downward vertical, and this maps it to 180 - a
			// on the right half and 180 + a on the left. A touch straight left has cos 0 and a =
			// 90, giving 270; one just left of the top gives nearly 360.
			angle = (touchX < centerX
					? Math.acos(cos) * (180 / Math.PI) + 180
					: 180 - Math.acos(cos) * (180 / Math.PI));

			progress = getSelectedValue();
			updatePointer(cos);
			// The low two action bits are zero only for ACTION_DOWN, so the listener hears moves,
			// ups and cancels but not the first press.
			if (listener != null && (event.getAction() & 3) > 0) {
				listener.onProgressChanged(this, progress);
			}
			invalidate();
			handled = true;
		} else {
			handled = super.onTouchEvent(event);
		}
		return handled;
	}

	public final void setCurrentProgress(int currentProgress) {
		// Values above the max are clamped before the angle and pointer are recomputed from
		// progress.
		progress = currentProgress <= maxProgress ? currentProgress : maxProgress;
		if (listener != null) {
			listener.onProgressChanged(this, currentProgress);
		}
		updateAngleFromProgress();
		invalidate();
	}

	public final void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		this.listener = listener;
	}

	public interface OnSeekBarChangeListener {

		void onProgressChanged(CircleSeekBar view, int progress);
	}

	/**
	 * Hears the progress as an angle in degrees, which it is on a bar whose max is 360 (as the
	 * shadow panel's dial is).
	 */
	public interface OnAngleChangeListener extends OnSeekBarChangeListener {

		void onAngleChanged(CircleSeekBar view, int angle);

		@Override
		default void onProgressChanged(CircleSeekBar view, int progress) {
			// Progress is passed through unchanged. Implementers only write onAngleChanged and can
			// still be given to setOnSeekBarChangeListener.
			onAngleChanged(view, progress);
		}
	}
}
