/*
 * Draws an image that can be shown cropped. Until a crop is applied it draws like a plain image
 * view, and on the first such draw it keeps the drawable's bitmap and the measured view size as
 * the reference size. applyCrop stores a crop rectangle in those view coordinates, mirrored when
 * isReflected is set, plus a destination rectangle, then redraws. onDraw scales that crop into
 * bitmap pixels and draws only that region.
 */
package com.tallevan.collage.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class CropAllowedImageView
@JvmOverloads
constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) :
  AppCompatImageView(context, attributeSet, defStyleAttr) {
  var bitmap: Bitmap? = null
  val croppedBitmapRect = Rect()
  var currentRotationAngle = 0f
  var imageSize: Point? = null
  var isReflected = false

  private val cropRect = RectF()
  private val imageRect = Rect()
  private var lastMeasuredSize: Point? = null

  // Mirrors horizontally within imageSize.x: with a width of 500 and a rect from 100 to 250, the
  // copy runs from 250 to 400. imageSize is set only by the first plain draw.
  private fun mirrorRect(rect: RectF): RectF {
    val reflectedRect = RectF(rect)
    reflectedRect.offsetTo(imageSize!!.x - (rect.left + rect.width()), rect.top)
    return reflectedRect
  }

  fun applyCrop(rectToCrop: RectF, imageSize: Rect) {
    if (currentRotationAngle != 0f) {
      // check if we have rotated our image
      val rotateMatrix = Matrix()
      rotateMatrix.setRotate(currentRotationAngle)
      // Replaces the bitmap with a rotated copy of the drawable's, so crop coordinates are mapped
      // onto the rotated pixels and a later call does not rotate them again.
      val source = (drawable as BitmapDrawable).bitmap
      bitmap = Bitmap.createBitmap(source, 0, 0, source.width, source.height, rotateMatrix, true)
    }
    val finalRectToCrop = if (isReflected) mirrorRect(rectToCrop) else rectToCrop
    cropRect.set(finalRectToCrop)
    imageRect.set(imageSize)
    invalidate()
  }

  override fun onDraw(canvas: Canvas) {
    if (cropRect.isEmpty) {
      super.onDraw(canvas)
      if (bitmap == null && drawable != null) {
        bitmap = (drawable as BitmapDrawable).bitmap
        Point(measuredWidth, measuredHeight).apply {
          imageSize = this
          lastMeasuredSize = this
        }
      }
    } else {
      // Converts view coordinates to bitmap pixels: a 2000-pixel-wide bitmap shown at 500 turns a
      // left of 100 into 400. Both values must already be set, so a crop may only be applied after
      // a plain draw.
      val bitmap = bitmap!!
      val imageSize = imageSize!!
      val left = bitmap.width * cropRect.left / imageSize.x
      val top = bitmap.height * cropRect.top / imageSize.y
      val right = bitmap.width * cropRect.right / imageSize.x
      val bottom = bitmap.height * cropRect.bottom / imageSize.y
      croppedBitmapRect.set(
        left.toInt(),
        top.toInt(),
        right.toInt(),
        bottom.toInt()
      )
      canvas.drawBitmap(bitmap, croppedBitmapRect, imageRect, null)
    }
  }

  // The applied sign follows isReflected and the magnitude follows the argument, so 1 becomes -1
  // when reflected and -1 becomes 1 when not.
  override fun setScaleX(scaleX: Float) {
    // check if we have reflected image
    if ((isReflected && scaleX > 0) || (!isReflected && scaleX < 0)) {
      // check if scaleX is already reflected
      super.setScaleX(-scaleX)
    } else {
      super.setScaleX(scaleX)
    }
  }
}
