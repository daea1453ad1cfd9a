package com.tallevan.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tallevan.core.R;

/**
 * Палитра для выбора цвета.
 * <p>
 * Тон задаётся положением по горизонтали: градиент идёт от тона 359 слева до тона 0 справа.
 * Насыщенность и яркость задаются смещением касания по вертикали.
 */
public final class ColorPickerView extends View {

	/**
	 * Слушатель изменения цвета палитры
	 */
	private OnColorChangedListener listener;
	/**
	 * Закэшированное изображение градиента палитры
	 */
	private Bitmap cachedBitmap;
	/**
	 * Paint для отрисовки градиента.
	 */
	private Paint gradientPaint;
	/**
	 * Paint для отрисовки курсора
	 */
	private Paint trackerPaint;
	/**
	 * Границы палитры
	 */
	private RectF bounds;
	/**
	 * Текущий выбранный цвет
	 */
	private int color;
	/**
	 * Радиус курсора в пикселях
	 */
	private float trackerRadius = 9f;
	/**
	 * Точка начала касания; null, когда касания нет.
	 */
	private Point touchPoint;

	public ColorPickerView(Context context) {
		this(context, null, 0);
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// density is static and set here before trackerRadius and initPaints use it. For example,
		// radius 9 at density 3 becomes 27 px.
		density = getResources().getDisplayMetrics().density;
		this.trackerRadius *= density;
		this.initPaints();
	}

	/**
	 * Рисуем градиент палитры и курсор выбранного цвета.
	 */
	private void drawPalette(Canvas canvas) {
		RectF bounds = this.bounds;
		float left = bounds.left;
		float top = bounds.top;
		float right = bounds.right;
		int[] colors = buildHueColors();

		Shader shader = new LinearGradient(left, top, right, top, colors, null, Shader.TileMode.CLAMP);
		gradientPaint.setShader(shader);

		// The gradient is painted into the bitmap only on the first draw after a size change; later
		// draws reuse the cached image.
		if (cachedBitmap == null) {
			cachedBitmap = Bitmap.createBitmap((int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
			new Canvas(this.cachedBitmap).drawRect(bounds, this.gradientPaint);
		}
		canvas.drawBitmap(this.cachedBitmap, 0.0f, 0.0f, new Paint());

		Point point = pointForColor(this.color);
		canvas.drawCircle(point.x, point.y, trackerRadius, trackerPaint);
	}

	/**
	 * Обрабатываем событие прикосновения.
	 */
	private boolean handleTouch(MotionEvent event) {
		boolean handled = false;
		Point touchPoint = this.touchPoint;
		if (touchPoint == null) {
			return false;
		}
		// Only the horizontal position of the initial touch is checked, and it must be strictly
		// inside. Later moves outside the bounds are clamped in pickColor.
		if (touchPoint.x > bounds.left && touchPoint.x < bounds.right) {
			color = this.pickColor(event.getX(), event.getY());
			handled = true;
		}

		return handled;
	}

	/**
	 * Строим 360 цветов тона в обратном порядке: от 359 до 0.
	 */
	private int[] buildHueColors() {
		int[] colors = new int[360];
		int i = 359;
		int j = 0;

		// Index 0 gets hue 359 and index 359 gets hue 0. With null positions the gradient spaces
		// them evenly from left to right.
		while (i >= 0) {
			colors[j++] = Color.HSVToColor(new float[]{i, 1f, 1f});
			i--;
		}
		return colors;
	}

	/**
	 * Создаём кисти для градиента и курсора.
	 */
	private void initPaints() {
		gradientPaint = new Paint();

		trackerPaint = new Paint();

		trackerPaint.setStyle(Paint.Style.STROKE);
		trackerPaint.setStrokeWidth(2 * density);
		trackerPaint.setColor(Color.WHITE);
		trackerPaint.setAntiAlias(true);
	}

	/**
	 * Задаем размер границ палитры.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The palette is painted again at the new size on the next draw.
		cachedBitmap = null;

		RectF bounds = this.bounds = new RectF();
		// A new RectF is all zeros, so the bounds end up as 0, 0, w, h.
		bounds.left = (float) 0 + bounds.left;
		bounds.right = (float) w - bounds.right;
		bounds.bottom = (float) h - 0 - bounds.bottom;
		bounds.top = (float) 0 + bounds.top;
	}

	/**
	 * Рисуем палитру.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		drawPalette(canvas);
	}

	/**
	 * Задаем выбранный цвет.
	 *
	 * @param color в ARGB формате.
	 */
	public final void setColor(int color) {
		this.color = color;
		invalidate();

		if (listener != null) {
			listener.onColorChanged(this, color);
		}
	}

	/**
	 * Возвращает выбранный цвет.
	 */
	public final int getColor() {
		return color;
	}

	/**
	 * Задаёт слушателя, который вызывается при изменении цвета.
	 */
	public final void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Получаем цвет по точке касания на палитре.
	 */
	private int pickColor(float x, float y) {
		RectF bounds = this.bounds;
		float width = bounds.width();
		float height = getResources().getDimension(R.dimen.colorpicker_color_selection_area_height);

		if (x < bounds.left) {
			x = 0.0f;
		} else if (x > bounds.right) {
			x = width;
		}

		// Смещение касания вверх от верхней границы, не больше высоты области выбора
		float offset;
		// Only touches above the top edge change saturation or value. Anything at or below the top
		// keeps full saturation and value.
		if (y > bounds.top) {
			offset = 0f;
		} else {
			offset = -y;
			if (offset > height) {
				offset = height;
			}
		}

		// x = 0 gives hue 360, the same as 0, and x = width gives 0. For example, width 360 and x
		// 90 give hue 270.
		float hue = 360.0f - x * 360.0f / width;
		float saturation = 1.0f;
		float value = 1.0f;
		if (offset != 0.0f) {
			// The offset is split into three bands. With height 90, offset 15 gives saturation
			// 0.5, offset 45 gives saturation 0.5 again, and offset 75 gives value 0.5.
			float third = height / 3.0f;
			if (offset > 0 && offset < third) {
				saturation = 1.0f - offset / third;
			} else if (offset <= 2 * height / 3.0f) {
				saturation = (offset - third) / third;
			} else if (offset > 2 * height / 3.0f) {
				value = 1.0f - (offset - 2 * height / 3.0f) / third;
			}
		}

		return Color.HSVToColor(new float[]{hue, saturation, value});
	}

	/**
	 * Получаем точку для текущего цвета.
	 */
	private Point pointForColor(int colorParam) {
		float[] hsv = new float[3];
		Color.colorToHSV(colorParam, hsv);

		RectF bounds = this.bounds;

		float width = bounds.width();
		float height = bounds.height();

		Point point = new Point();
		// Inverse of the hue mapping in pickColor.
		point.x = (int) (width - hsv[0] * width / 360.0f + bounds.left);

		// At full saturation y runs from height (value 0) up to height / 2 (value 1). For example,
		// height 100 and value 0.5 give y 75. Otherwise y is height / 2 times saturation.
		if (hsv[1] == 1.0f) {
			point.y = (int) (height - height / 2.0d * hsv[2]);
		} else {
			point.y = (int) (height / 2.0d * hsv[1]);
		}
		return point;
	}

	/**
	 * Событие нажатия или перемещения указателя.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;

		switch (event.getAction()) {
		// The raw action is compared, so other pointer actions fall through.
		case MotionEvent.ACTION_DOWN:
			touchPoint = new Point((int) event.getX(), (int) event.getY());
			handled = handleTouch(event);
			break;
		case MotionEvent.ACTION_UP:
			// touchPoint is cleared before handleTouch, so the up event always returns false and
			// goes to the superclass without notifying the listener.
			touchPoint = null;
			handled = handleTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			handled = handleTouch(event);
			break;
		}

		if (handled) {
			if (listener != null) {
				listener.onColorChanged(this, color);
			}
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Задаёт радиус курсора.
	 */
	public final void setTrackerRadius(float trackerRadius) {
		// The radius is used as given, in pixels, without density scaling, and nothing is redrawn
		// until the next invalidate.
		this.trackerRadius = trackerRadius;
	}

	public interface OnColorChangedListener {

		/**
		 * Вызывается при изменении цвета.
		 *
		 * @param view      вьюха, содержащая выбранный цвет
		 * @param pickColor цвет ARGB
		 */
		void onColorChanged(View view, int pickColor);
	}

	private static float density = 1.0f;
}
