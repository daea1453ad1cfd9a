/*
 * Hosts one raster layer: an erasable image, a lasso overlay and a blurred drop shadow, with the
 * bitmap loaded through an ImageProvider. The child views are inflated and looked up in
 * onAttachedToWindow. Loading starts there or in setImageProvider: the view fades out, the image
 * is fetched, and onLoaded applies cached or current Params, builds the shadow, fades back in and
 * then notifies the listener. params is the live editable state, and savedParams is the baseline
 * taken at commitChanges or from the cache. Most members dereference the child views with !!, so
 * they must only run after attachment.
 */
package com.tallevan.core.view

import events.RasterObserver
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.util.Property
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.drawToBitmap
import com.tallevan.core.ui.edit.helpers.RasterContentState
import com.tallevan.core.ui.edit.helpers.RasterShadowParams
import com.tallevan.core.ui.edit.utils.ImageProvider
import com.tallevan.core.ui.edit.views.ErasableImageView
import com.tallevan.core.ui.edit.views.LassoToolView
import app.data.ImageCache
import imageloader.LayoutIds
import imageloader.ResourceIds
import logging.ErrorLog
import kotlin.math.cos
import kotlin.math.sin

/**
 * Implements LoadCallback so that the fetch started in loadImageProvider, which passes this as its
 * callback, ends in onLoaded.
 */
open class RasterContentView(context: Context) :
	ListenerFrameLayout(context, null, 0),
	ImageProvider.LoadCallback {
	var rasterDrawableView: ErasableImageView? = null
		private set

	private var lassoView: LassoToolView? = null
	private var shadowView: AppCompatImageView? = null

	var imageProvider: ImageProvider? = null
		private set
	private var observer: RasterObserver? = null

	var source = ""
	var params = Params()

	private var savedParams = Params()

	/**
	 * Each read allocates a new blank bitmap at the view's current size; it is only used as a
	 * fallback by eraserBitmap and originalBitmap.
	 */
	private val bitmapStub: Bitmap
		get() = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

	// Only the alpha row's alpha coefficient is set; the shadow keeps the alpha channel and drops the colors
	private val shadowColorMatrix = FloatArray(20) { 0f }.apply { this[18] = 1f }

	/**
	 * True when params differ from the last committed or cached snapshot by data-class equality,
	 * or when the erasable view reports unsaved strokes.
	 */
	val modified: Boolean
		get() = params != savedParams || rasterDrawableView!!.hasChanges
	val shadowProcessingAllowed: Boolean
		get() = lassoView!!.isInteractive

	val lasso: LassoToolView?
		get() = lassoView

	val shadow: AppCompatImageView?
		get() = shadowView

	var colorFilter: ColorFilter
		get() = rasterDrawableView!!.colorFilter
		set(value) {
			rasterDrawableView!!.colorFilter = value
		}

	init {
		// Starts transparent; onLoaded fades the view in once the image has arrived.
		alpha = 0f
	}

	/**
	 * Turns a polar size and angle into a view-pixel offset. Subtracting 90 degrees makes 0 point
	 * up, and angles then run clockwise. scale converts bitmap pixels to displayed pixels. For
	 * example, size 10 and angle 0 with a 500 px wide view showing a 1000 px bitmap gives (0, -5).
	 */
	fun computeShadowOffset(size: Int, angle: Float): PointF {
		val scale = rasterDrawableView!!.run {
			width / contentBitmap!!.width.toFloat()
		}
		val angleRad = Math.toRadians(angle.toDouble() - 90)
		return PointF(
			(cos(angleRad) * size).toFloat() * scale,
			(size * sin(angleRad)).toFloat() * scale
		)
	}

	fun undoEraserStroke(): Boolean {
		return rasterDrawableView!!.run {
			undo()
		}
	}

	/**
	 * Returns true if the lasso dropped its last point. Otherwise it hands the lasso the points
	 * returned by takeLassoPoints and returns false.
	 */
	fun undoLassoStep(): Boolean {
		return when {
			lassoView!!.undoLastPoint() -> true
			else -> {
				lassoView!!.applyPoints(rasterDrawableView!!.takeLassoPoints())
				false
			}
		}
	}

	/**
	 * Showing rebuilds the bitmap only when shadowParams.visible is set, and hiding drops the
	 * bitmap; the alpha animation runs in both cases.
	 */
	fun setShadowVisible(value: Boolean) {
		when {
			value -> if (params.shadowParams.visible) refreshShadow()
			else -> shadowView!!.setImageBitmap(null)
		}
		shadowView!!.animate().alpha(if (value) 1f else 0f)
	}

	fun clearLasso() {
		lassoView!!.resetLasso()
	}

	/**
	 * The lasso is reset even when there is no erasable view to receive the path.
	 */
	fun applyLassoErase(mode: PorterDuff.Mode) {
		rasterDrawableView?.addLassoPath(
			lassoView!!.points,
			mode
		)
		lassoView!!.resetLasso()
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		// Inflates only on the first attach; on a reattach the children already exist.
		if (rasterDrawableView == null) LayoutInflater.from(context).inflate(LayoutIds.rasterContentView, this)

		layoutTransition = LayoutTransition().apply {
			setDuration(150L)
		}

		rasterDrawableView = findViewById(ResourceIds.rasterDrawableView)
		lassoView = findViewById(ResourceIds.lassoView)
		shadowView = findViewById(ResourceIds.shadowView)

		// Forwards lasso activity to the observer as VISIBLE when active and GONE when not.
		lassoView!!.callback = { lassoActive ->
			observer?.onVisibilityChanged(if (lassoActive) VISIBLE else GONE)
		}

		// Loads only when no drawable is set, so reattaching does not reload the image. The load
		// resets the lasso, which notifies the callback set above.
		if (rasterDrawableView!!.drawable == null) {
			imageProvider?.let {
				loadImageProvider(it)
			}
		}
	}

	/**
	 * The same provider is ignored. With reflect set, both flip scales and both flags go back to
	 * unflipped. Before attachment the provider is only stored, and onAttachedToWindow loads it
	 * later.
	 */
	fun setImageProvider(newProvider: ImageProvider, reflect: Boolean = true) {
		if (newProvider == imageProvider) {
			return
		}

		if (reflect) {
			rasterDrawableView?.scaleX = 1f
			lassoView?.scaleX = 1f
			shadowView?.scaleX = 1f
			params.changedHorizontalReflection = false

			rasterDrawableView?.scaleY = 1f
			lassoView?.scaleY = 1f
			shadowView?.scaleY = 1f
			params.changedVerticalReflection = false
		}

		imageProvider = newProvider

		if (rasterDrawableView == null) {
			return
		}

		loadImageProvider(newProvider)
	}

	/**
	 * Clears eraser and lasso state and commits, so the new image starts unmodified. The fetch
	 * (three times screen width, thumbnail first) begins only after the fade-out ends.
	 */
	private fun loadImageProvider(value: ImageProvider) {
		rasterDrawableView!!.apply {
			clearEraser()
			clearLasso()
		}
		commitChanges()
		animate().alpha(0f)
			.withEndAction {
				value
					.targetWidth(screenSize.x * 3)
					.thumbnailFirst()
					.fetchImage(rasterDrawableView!!, null, this)
			}
			.start()
	}

	fun showShadow() {
		refreshShadow()
		shadowView!!.animate().alpha(1f)
	}

	/**
	 * Renders the image view as currently drawn, so any tint and erasing shape the shadow.
	 */
	private fun refreshShadow() {
		val shadowBitmap = rasterDrawableView!!.run {
			// Blur is divided by 100, so the radius runs up to 25 px.
			blurBitmap(drawToBitmap(), params.shadowParams.blur / 100f)
		}
		setShadowDirection(params.shadowParams)
		shadowView!!.setImageBitmap(shadowBitmap)
		setShadowOpacity(params.shadowParams.opacity / 100f)
	}

	/**
	 * applyParams runs first, so that cached values decide the shadow and visibility steps below.
	 * The shadow rebuild is posted so that it runs on a later UI-thread pass.
	 */
	override fun onLoaded(provider: ImageProvider) {
		applyParams()

		if (params.shadowParams.visible) {
			shadowView!!.post {
				refreshShadow()
			}
		} else {
			shadowView!!.setImageResource(0)
		}

		// Drawable has no width or layoutParams, so these resolve to this view, whose height is
		// set to keep the image's aspect ratio. For example, a 2000x1000 image at width 500 gives
		// ratio 4 and height 250.
		rasterDrawableView?.drawable?.apply {
			layoutParams = layoutParams.apply {
				val ratio = intrinsicWidth.toFloat() / width
				height = (intrinsicHeight / ratio).toInt()
			}
		}

		// A hidden layer goes GONE at once at full alpha; a visible one fades in and then its
		// shadow fades in. The listener is notified in both branches.
		if (!params.visible) {
			visibility = GONE
			alpha = 1f
			shadowView!!.alpha = 1f
			listener.onViewEvent(this)
		} else {
			visibility = VISIBLE
			animate()
				.alpha(1f)
				.withEndAction {
					shadowView!!.animate().alpha(1f).start()
					listener.onViewEvent(this)
				}
				.start()
		}
	}

	/**
	 * Requires an image provider to be set.
	 */
	override fun isNoWatermarkContent(): Boolean {
		return imageProvider!!.isPaid
	}

	/**
	 * Only the changed aspects are redone. If the shadow was hidden before, blur and opacity are
	 * rebuilt regardless, but the offset is only reapplied when size or angle changes.
	 */
	fun updateShadowParams(newParams: RasterShadowParams) {
		if (!newParams.visible) {
			shadowView!!.setImageBitmap(null)
			params.shadowParams = newParams.copy()
			return
		}

		// Offset
		if (params.shadowParams.size != newParams.size || params.shadowParams.angle != newParams.angle) {
			setShadowDirection(newParams)
		}

		// Blur
		if (!params.shadowParams.visible || params.shadowParams.blur != newParams.blur) {
			val shadowBitmap = rasterDrawableView!!.run {
				blurBitmap(drawToBitmap(), newParams.blur / 100f)
			}
			shadowView!!.setImageBitmap(shadowBitmap)
		}

		// Opacity
		if (!params.shadowParams.visible || params.shadowParams.opacity != newParams.opacity) {
			setShadowOpacity(newParams.opacity / 100f)
		}

		params.shadowParams = newParams.copy()
	}

	/**
	 * Reports an error and returns a blank stub when the erasable view or its content is missing.
	 */
	val eraserBitmap: Bitmap
		get() = rasterDrawableView?.contentBitmap ?: run {
			ErrorLog.report(IllegalStateException("raster stub used instead of eraserBitmap"))
			bitmapStub
		}

	val originalBitmap: Bitmap
		get() = (rasterDrawableView?.drawable as? BitmapDrawable)?.bitmap ?: run {
			ErrorLog.report(IllegalStateException("raster stub used instead of originalBitmap"))
			bitmapStub
		}

	/**
	 * Resets the colour state. White means no tint, so the fresh state's colour matrix is used
	 * instead.
	 */
	fun setTemplateColor(value: Int) {
		params.state = RasterContentState()
		params.templateColor = value
		colorFilter = if (value != Color.WHITE) PorterDuffColorFilter(
			value,
			PorterDuff.Mode.SRC_ATOP
		) else ColorMatrixColorFilter(params.state.colorArray)
	}

	/**
	 * Commits, so the cleared state becomes the saved baseline.
	 */
	fun clearState() {
		params.state = RasterContentState()
		commitChanges()
	}

	fun setEraseMode(erase: Boolean) = rasterDrawableView?.setEraseMode(erase)

	fun setEraserWidth(width: Int) = rasterDrawableView?.setEraserWidth(width)

	/**
	 * Tracked only while attached, so visibility changes made before attachment leave
	 * params.visible alone.
	 */
	override fun setVisibility(value: Int) {
		super.setVisibility(value)
		if (isAttachedToWindow) {
			params.visible = visibility == VISIBLE
		}
	}

	/**
	 * Also resets touch handling on the erasable view when the lasso mode changes.
	 */
	fun setLassoToolMode(enabled: Boolean) {
		lassoView!!.setLassoActive(enabled)
		rasterDrawableView?.resetTouch()
	}

	/**
	 * isEnabled acts as a lock: it is cleared for the duration of the animation and restored when
	 * it ends, so a second tap cannot start from a half-flipped scale. The lasso flips instantly,
	 * and the flag is toggled so that applyParams can restore the flip.
	 */
	fun flipHorizontal() {
		if (!isEnabled) {
			return
		}
		rasterDrawableView?.let { drawableView ->
			isEnabled = false
			AnimatorSet().apply {
				playTogether(
					createFlipAnimator(drawableView, View.SCALE_X),
					createFlipAnimator(shadowView!!, View.SCALE_X)
				)
				addListener(object : Animator.AnimatorListener {
					override fun onAnimationRepeat(animation: Animator?) {
					}

					override fun onAnimationEnd(animation: Animator?) {
						isEnabled = true
					}

					override fun onAnimationCancel(animation: Animator?) {
					}

					override fun onAnimationStart(animation: Animator?) {
					}
				})
				start()
			}
			lassoView!!.apply {
				scaleX = -scaleX
			}
			params.changedHorizontalReflection = !params.changedHorizontalReflection
		}
	}

	/**
	 * Vertical counterpart of flipHorizontal, with the same lock and instant lasso flip.
	 */
	fun flipVertical() {
		if (!isEnabled) {
			return
		}
		rasterDrawableView?.let { drawableView ->
			isEnabled = false
			AnimatorSet().apply {
				playTogether(
					createFlipAnimator(drawableView, View.SCALE_Y),
					createFlipAnimator(shadowView!!, View.SCALE_Y)
				)
				addListener(object : Animator.AnimatorListener {
					override fun onAnimationRepeat(animation: Animator?) {
					}

					override fun onAnimationEnd(animation: Animator?) {
						isEnabled = true
					}

					override fun onAnimationCancel(animation: Animator?) {
					}

					override fun onAnimationStart(animation: Animator?) {
					}
				})
				start()
			}
			lassoView!!.apply {
				scaleY = -scaleY
			}
			params.changedVerticalReflection = !params.changedVerticalReflection
		}
	}

	/**
	 * Cached params replace the current ones and also become the saved baseline; without a cache
	 * entry the current params stay. The flip flags set absolute scales of -1.
	 */
	private fun applyParams() {
		val cachedParams = if (ImageCache.getInstance(context).containsProvider(imageProvider!!)) {
			ImageCache.getInstance(context).getParams(imageProvider!!)
		} else {
			null
		}

		if (cachedParams != null) {
			params = cachedParams.copy()
			savedParams = params.copy()
		}

		if (params.changedHorizontalReflection) {
			rasterDrawableView!!.scaleX = -1f
			lassoView!!.scaleX = -1f
			shadowView!!.scaleX = -1f
		}
		if (params.changedVerticalReflection) {
			rasterDrawableView!!.scaleY = -1f
			lassoView!!.scaleY = -1f
			shadowView!!.scaleY = -1f
		}

		rasterDrawableView!!.setParams(params.eraser)

		// A template colour other than 0 and white (no tint) takes precedence over the state's colour matrix.
		if (params.templateColor != 0 && params.templateColor != Color.WHITE) {
			rasterDrawableView!!.colorFilter =
				PorterDuffColorFilter(params.templateColor, PorterDuff.Mode.SRC_ATOP)
		} else if (params.state.colorArray.isNotEmpty()) {
			rasterDrawableView!!.colorFilter = ColorMatrixColorFilter(ColorMatrix(params.state.colorArray))
		}
	}

	open fun setObserver(observer: RasterObserver?) {
		this.observer = observer
	}

	/**
	 * Snapshots the eraser state and params together, so modified becomes false until the next
	 * edit.
	 */
	fun commitChanges() {
		rasterDrawableView!!.snapshotParams()
		savedParams = params.copy()
	}

	private fun setShadowDirection(params: RasterShadowParams) {
		computeShadowOffset(params.size, params.angle.toFloat()).apply {
			shadowView!!.translationX = x
			shadowView!!.translationY = y
		}
	}

	/**
	 * Index 18 is the alpha coefficient of the alpha row. Opacity 60 arrives as 0.6 and scales
	 * every shadow pixel's alpha by 0.6.
	 */
	private fun setShadowOpacity(opacity: Float) {
		shadowColorMatrix[18] = opacity
		shadowView!!.colorFilter = ColorMatrixColorFilter(shadowColorMatrix)
	}

	private fun blurBitmap(bitmap: Bitmap, radius: Float): Bitmap {
		// Only the alpha is blurred, since the shadow's colour matrix keeps nothing else. The
		// blurred alpha reaches past the bitmap's edges; offset tells where it starts, and what
		// lies outside the bitmap is cut off.
		val offset = IntArray(2)
		val blurred = bitmap.extractAlpha(Paint().apply { maskFilter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL) }, offset)
		// The result has the source's size, so the shadow lines up with the image view.
		return Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888).apply {
			Canvas(this).drawBitmap(blurred, offset[0].toFloat(), offset[1].toFloat(), Paint())
		}
	}

	/**
	 * Animates from the current scale to its negation (1 to -1, or -1 to 1), so each call
	 * alternates the flip; any other property throws.
	 */
	private fun createFlipAnimator(view: View, property: Property<View, Float>): ObjectAnimator {
		return when (property) {
			View.SCALE_X -> view.scaleX
			View.SCALE_Y -> view.scaleY
			else -> throw IllegalArgumentException("Unknown animation property requested")
		}.let { initialScale ->
			ObjectAnimator.ofFloat(
				view,
				property,
				initialScale,
				-initialScale
			)
		}
	}

	@Keep
	data class Params(
		var state: RasterContentState = RasterContentState(),
		var eraser: ErasableImageView.Params = ErasableImageView.Params(),
		var shadowParams: RasterShadowParams = RasterShadowParams(),
		var changedHorizontalReflection: Boolean = false,
		var changedVerticalReflection: Boolean = false,
		var templateColor: Int = 0,
		var visible: Boolean = true,
	) {
		/**
		 * Copies colorArray and passes eraser through deepCopy, so that snapshots and cached
		 * entries hold their own arrays.
		 */
		fun copy(): Params {
			return Params(
				state.copy(
					colorArray = state.colorArray.copyOf()
				),
				ErasableImageView.Params.deepCopy(eraser),
				shadowParams.copy(),
				changedHorizontalReflection,
				changedVerticalReflection,
				templateColor,
				visible,
			)
		}
	}
}
