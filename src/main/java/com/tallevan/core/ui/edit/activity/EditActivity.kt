package com.tallevan.collage.ui.edit.activity

import android.graphics.Point
import android.view.View
import android.view.animation.Animation
import androidx.appcompat.app.AppCompatActivity
import com.tallevan.collage.R
import com.tallevan.collage.view.CropAllowedImageView
import com.tallevan.collage.view.animation.AnimationListenerAdapter
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class EditActivity : AppCompatActivity()
{

    /**
     * Fades the crop mask out when a 90-degree turn starts. It then reloads the image at the new
     * angle and fades the mask back in.
     */
    inner class RotationAnimationListener : AnimationListenerAdapter()
    {

        var rotationAngle = 0f
            private set

        override fun onAnimationStart(animation: Animation)
        {
            cropMaskLayout!!.alpha = 0f
        }

        override fun onAnimationEnd(animation: Animation)
        {
            // Adds 90 and wraps at 360: a stored 270 becomes 360, then 0.
            rotationAngle = (findViewById<View>(R.id.result_image) as CropAllowedImageView).currentRotationAngle + 90f
            if (rotationAngle >= 360f)
            {
                rotationAngle = 0f
            }
            val imageView = findViewById<View>(R.id.result_image) as CropAllowedImageView
            val scaleX = imageView.scaleX
            // A mirrored image (negative scaleX) gets its angle shifted by 180 degrees
            if (rotationAngle == 0f && scaleX < 0)
            {
                // For example, a mirrored image stored at 270 wraps to 0 and becomes 180 here.
                rotationAngle = 180f
            }
            else if (rotationAngle == 90f && scaleX < 0)
            {
                rotationAngle = 270f
            }
            else if (rotationAngle == 180f && scaleX < 0)
            {
                rotationAngle = 0f
            }
            else if (rotationAngle == 270f && scaleX < 0)
            {
                rotationAngle = 90f
            }
            (findViewById<View>(R.id.result_image) as CropAllowedImageView).currentRotationAngle = rotationAngle

            // Reloads from sourceUri at the absolute angle rather than rotating the current
            // bitmap, so turns never compound.
            Picasso.get()
                    .load(sourceUri)
                    .rotate(rotationAngle)
                    .a(imageWidth, imageHeight)
                    .a()
                    .into(findViewById<View>(R.id.result_image) as CropAllowedImageView, ImageLoadCallback(scaleX))
        }

        /**
         * Carries the scaleX read before loading, so the sign of the mirroring survives the
         * asynchronous load.
         */
        inner class ImageLoadCallback(private val scaleX: Float) : Callback
        {

            override fun onSuccess()
            {
                // rotating changes only after a successful load.
                rotating = rotationAngle
                cropMaskLayout!!.resetCropState()
                // A mirrored view has negative scaleX, but sizes need a positive factor: -1.5
                // becomes 1.5.
                val absScale = if (scaleX < 0) -scaleX else scaleX
                // Deferred to a later UI-thread message, so width and height are read after this
                // callback returns.
                findViewById<View>(R.id.result_image).post(MaskPositionRunnable(absScale))
            }

            override fun onError(e: Exception)
            {
            }

            inner class MaskPositionRunnable(private val absScale: Float) : Runnable
            {

                override fun run()
                {
                    // The image size is the view size times absScale, and the container is the
                    // unscaled view: a 400x300 view at 1.5 gives 600x450 and 400x300.
                    cropMaskLayout!!.setImageAndContainerSize(rotating, Point((findViewById<View>(R.id.result_image).width * absScale).toInt(), (findViewById<View>(R.id.result_image).height * absScale).toInt()), Point(findViewById<View>(R.id.result_image).width, findViewById<View>(R.id.result_image).height))
                    cropMaskLayout!!.animate().alpha(1f).withEndAction(AnimationEndRunnable()).start()
                }

                inner class AnimationEndRunnable : Runnable
                {
                    override fun run()
                    {
                        // isAnimating is cleared only once the mask has fully faded back in.
                        isAnimating = false
                    }
                }
            }
        }
    }
}
