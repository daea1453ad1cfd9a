package com.tallevan.core.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class CropImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    var currentRotationAngle: Float = 0f
    val cropMaskBounds: RectF = RectF()
    var reflected: Boolean = false
    var bitmap: Bitmap? = null // the bitmap to be operated on
    private var originalSize: Point? = null // image size before any scaling
    var imageSize: Point? = null // image size relative to UI
    private val mDisplayRect: Rect = Rect() // used for final draw
    val croppedBitmapRect: Rect = Rect() // used for drawing only original part of image, not whole bitmap
    var cropSizeFactors: RectF = RectF()

    private val paint: Paint = Paint().apply {
        isFilterBitmap = true
        isAntiAlias = true
        isDither = true
    }

    /**
     * Mirrors the rectangle horizontally within the image width
     */
    private fun reflectRect(rect: RectF): RectF {
        val reflectedRect = RectF(rect)
        // Mirrors about the vertical centre line: with imageSize.x = 100, a rect spanning 10..30
        // moves to 70..90 and keeps its width and top.
        reflectedRect.offsetTo(imageSize!!.x - (rect.left + rect.width()), rect.top)
        return reflectedRect
    }

    /**
     * Optionally rotates the image.
     * Stores the rectangle to crop, mirrored when the image is reflected, and redraws.
     *
     * @param rectToCrop Rectangle that is visible on the screen
     * @param imageSize Final rect that bitmap is drawn onto
     */
    fun applyCrop(rectToCrop: RectF, imageSize: Rect) {
        // The rotation is baked into bitmap, which is replaced; the angle itself is kept, so each
        // call with a nonzero angle rotates the stored bitmap again.
        if (currentRotationAngle != 0f) {
            val matrix = Matrix()
            matrix.setRotate(currentRotationAngle)
            bitmap = Bitmap.createBitmap(bitmap!!, 0, 0, bitmap!!.width, bitmap!!.height, matrix, true)
        }
        if (reflected) {
            cropMaskBounds.set(reflectRect(rectToCrop))
        } else {
            cropMaskBounds.set(rectToCrop)
        }
        // Destination of the cropped draw; cropMaskBounds is in UI coordinates.
        mDisplayRect.set(imageSize)
        invalidate()
    }

    fun isReflected(): Boolean = reflected

    /**
     * With bitmap null, the next plain draw reloads it from the drawable.
     */
    fun reset() {
        cropMaskBounds.set(RectF())
        mDisplayRect.set(Rect())
        croppedBitmapRect.set(Rect())
        originalSize = null
        bitmap = null
        reflected = false
        currentRotationAngle = 0f
        imageSize = null
    }

    override fun onDraw(canvas: Canvas) {
        // Requires imageSize, which the plain draw below sets when it picks up the bitmap.
        if (!cropMaskBounds.isEmpty && bitmap != null) {
            // CROP
            val left = (bitmap!!.width * cropMaskBounds.left / imageSize!!.x).toInt()
            // Scales UI coordinates to bitmap pixels: bitmap height 2000, imageSize.y 1000, top
            // 150 gives 300.
            val top = (bitmap!!.height * cropMaskBounds.top / imageSize!!.y).toInt()
            val right = (bitmap!!.width * cropMaskBounds.right / imageSize!!.x).toInt()
            val bottom = (bitmap!!.height * cropMaskBounds.bottom / imageSize!!.y).toInt()
            croppedBitmapRect.set(left, top, right, bottom)

            // DRAW
            canvas.drawBitmap(bitmap!!, croppedBitmapRect, mDisplayRect, paint)
        } else {
            super.onDraw(canvas)
            if (bitmap == null && drawable != null) {
                // Requires a BitmapDrawable; the measured view size becomes the UI size for later
                // crops.
                bitmap = (drawable as BitmapDrawable).bitmap
                originalSize = Point(measuredWidth, measuredHeight)
                imageSize = originalSize
            }
        }
    }

    override fun setScaleX(scaleX: Float) {
        var scale = scaleX
        // Negative scale exactly when reflected, positive otherwise, whatever sign the caller
        // passes.
        if (reflected && scale > 0 || !reflected && scaleX < 0) scale = -scale
        super.setScaleX(scale)
    }

}
