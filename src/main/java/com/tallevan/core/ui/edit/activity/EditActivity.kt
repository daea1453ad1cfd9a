package com.tallevan.core.ui.edit.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Size
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.core.graphics.drawable.toBitmap
import androidx.core.view.children
import androidx.core.view.doOnPreDraw
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.billing.BillingManager
import app.content.ContentItem
import app.editor.touch.ContentHolderTouchTarget
import app.editor.touch.CropMaskTouchTarget
import app.editor.touch.ImageTouchHandler
import app.editor.touch.TouchTargetBase
import app.image.ExifOrientationCopier
import app.image.ImageCache
import app.image.ImageUtils
import app.image.activityContentSize
import app.ui.binding.EditActivityBinding
import com.tallevan.core.R
import com.tallevan.core.model.projects.ProjectsRepository
import com.tallevan.core.model.projects.model.Background
import com.tallevan.core.model.projects.model.OnScreenPosition
import com.tallevan.core.model.projects.model.Project
import com.tallevan.core.model.projects.model.RasterContent
import com.tallevan.core.model.projects.model.TextContent
import com.tallevan.core.ui.edit.utils.ImageProvider
import com.tallevan.core.ui.edit.views.ErasableImageView
import com.tallevan.core.ui.edit.helpers.RasterShadowParams
import com.tallevan.core.ui.edit.views.CropMaskContainerLayout
import com.tallevan.core.ui.edit.views.CropMaskLayout
import com.tallevan.core.ui.helpers.TextContentState
import com.tallevan.core.ui.purchase.PurchaseActivity
import com.tallevan.core.view.ContentHolderFrameLayout
import com.tallevan.core.view.ListenerFrameLayout
import com.tallevan.core.view.RasterContentView
import com.tallevan.core.view.TextContentView
import app.data.AppPreferences
import app.data.ImageCache as OwnImages
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import edit.state.ChangingBackgroundState
import edit.state.CropState
import com.google.android.material.snackbar.Snackbar
import edit.state.InitialState
import edit.state.RasterInitialState
import edit.state.SharingState
import edit.state.TextColorPickerState
import edit.state.TextEditState
import edit.state.TextPreferencesState
import events.RasterObserver
import imageloader.Tracker
import ui.edit.fragment.ColorPickerFragment
import ui.edit.fragment.CropFragment
import ui.edit.fragment.ImageResultFragment
import ui.edit.fragment.InitialFragment
import edit.state.RasterAdjustState
import edit.state.RasterColorPickerState
import edit.state.RasterEraserState
import edit.state.RasterShadowState
import editor.ColorPickerFragment as LayerColorPickerFragment
import editor.EraserFragment
import editor.ShadowFragment
import ui.edit.fragment.LayerToolsFragment
import ui.edit.fragment.State
import ui.edit.fragment.ContentListFragment
import ui.edit.fragment.RasterGridFragment
import ui.edit.fragment.UiState
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EditActivity : AppCompatActivity(),
    ContentHolderFrameLayout.ContentFrameLayoutCallback,
    ColorPickerFragment.ColorSelectListener,
    CropFragment.CropListener,
    ContentListFragment.Callbacks,
    RasterGridFragment.RasterGridFragmentCallbacks,
    ImageResultFragment.ImageProvider,
    EraserFragment.BrushCallback,
    ShadowFragment.RasterShadowCallback,
    LayerColorPickerFragment.ColorChangeListener,
    InitialFragment.Listener,
    Callback {

    /**
     * Fades the crop mask out when a 90-degree turn starts. It then reloads the image at the new
     * angle and fades the mask back in.
     */
    inner class RotationAnimationListener : Animation.AnimationListener
    {

        var rotationAngle = 0f
            private set

        override fun onAnimationStart(animation: Animation)
        {
            cropMaskLayout!!.alpha = 0f
        }

        override fun onAnimationRepeat(animation: Animation) {
        }

        override fun onAnimationEnd(animation: Animation)
        {
            // Adds 90 and wraps at 360: a stored 270 becomes 360, then 0.
            rotationAngle = result_image.currentRotationAngle + 90f
            if (rotationAngle >= 360f)
            {
                rotationAngle = 0f
            }
            val imageView = result_image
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
            result_image.currentRotationAngle = rotationAngle

            // Reloads from sourceUri at the absolute angle rather than rotating the current
            // bitmap, so turns never compound.
            Picasso.get()
                    .load(imageUri)
                    .rotate(rotationAngle)
                    .resize(imageWidth, imageHeight)
                    .centerInside()
                    .into(result_image, ImageLoadCallback(scaleX))
        }

        /**
         * Carries the scaleX read before loading, so the sign of the mirroring survives the
         * asynchronous load.
         */
        inner class ImageLoadCallback(private val scaleX: Float) : Callback
        {

            override fun onSuccess()
            {
                // The view keeps the bitmap it had before; the next draw picks up the new one.
                result_image.bitmap = null
                cropMaskLayout!!.reset()
                // A mirrored view has negative scaleX, but sizes need a positive factor: -1.5
                // becomes 1.5.
                val absScale = if (scaleX < 0) -scaleX else scaleX
                // Deferred to a later UI-thread message, so width and height are read after this
                // callback returns.
                result_image.post(MaskPositionRunnable(absScale))
            }

            override fun onError(e: Exception?)
            {
            }

            inner class MaskPositionRunnable(private val absScale: Float) : Runnable
            {

                override fun run()
                {
                    // The image size is the view size times absScale, and the container is the
                    // unscaled view: a 400x300 view at 1.5 gives 600x450 and 400x300.
                    cropMaskLayout!!.setImageAndContainerSize(getCropFactor(), Point((result_image.width * absScale).toInt(), (result_image.height * absScale).toInt()), Point(result_image.width, result_image.height))
                    cropMaskLayout!!.animate().alpha(1f).withEndAction(AnimationEndRunnable()).start()
                }

                inner class AnimationEndRunnable : Runnable
                {
                    override fun run()
                    {
                        // rotating is cleared only once the mask has fully faded back in.
                        rotating = false
                    }
                }
            }
        }
    }

    lateinit var binding: EditActivityBinding
        private set

    // The views under the names the older layout gave them, read from the binding.
    private val content_holder get() = binding.editorView
    private val image_holder get() = binding.imageHolder
    private val result_image get() = binding.resultImage
    private val new_text get() = binding.textInput
    private val edit_layout get() = binding.editLayout
    private val watermark get() = binding.watermark
    private val image_blackout_layer get() = binding.imageBlackoutLayer
    private val button_up get() = binding.buttonUp
    private val button_action get() = binding.buttonAction
    private val button_extra_1_action get() = binding.buttonExtra1Action
    private val button_extra_2_action get() = binding.buttonExtra2Action
    private val editor_controls_fragment_container get() = binding.fragmentContainer

    private var cropMaskLayout: CropMaskLayout? = null
    private var cropMaskContainerLayout: CropMaskContainerLayout? = null

    private var scaleDetector: ScaleGestureDetector? = null
    private var imageWidth = 0
    private var imageHeight = 0
    private var rotating: Boolean = false

    private var eraserHelperLayout: FrameLayout? = null
    private var lassoSnapshot: Bitmap? = null
    private var backgroundDrawable: RoundedBitmapDrawable? = null
    private var eraserFocusView: View? = null
    private var eraserSize: Int = 0
    private var eraserHelperOffset: Int = 0
    private var screenOrientation: Int = 0

    /**
     * Shadow parameters given to newly added raster layers
     */
    private var shadowParams: RasterShadowParams? = null

    /**
     * Using the state pattern to manage photo editing transforms
     */
    private val stateMachine = object : UiState.StateStack() {
        override fun showState(state: UiState) {
            renderState(state as State)
        }
    }

    private val UiState.StateStack.currentState: State?
        get() = currentState() as? State

    /**
     * The state on top of the stack. Setting it pushes the new state.
     */
    var state: State
        get() = stateMachine.currentState!!
        set(value) = pushState(value)

    /**
     * Set while a text state has the text layer open.
     */
    var textEditing = false

    /**
     * While locked, the focused layer's move and resize handles are off.
     */
    var layoutLocked = false
        set(value) {
            field = value
            content_holder.setTempControlsEnabled(value)
        }

    val viewInFocus: View?
        get() = content_holder.viewInFocus

    override val scaleFactor: Float
        get() = image_holder.scaleX * content_holder.scaleX

    /**
     * The project this image was opened from, or -1 for a new image.
     */
    val projectIdValue: Long by lazy { intent.getLongExtra(EXTRA_PROJECT_ID, -1L) }

    private val projectsRepository: ProjectsRepository by lazy { ProjectsRepository(AppPreferences(this)) }

    private val dimAlpha = 0.65f

    /**
     * Maps a toolbar view to the title of the state it opens
     *
     * @param view the toolbar view
     * @return state title or null
     */
    private fun toolToState(view: View) = when (view.id) {
        R.id.tool_layers -> "RasterInitialState"
        R.id.tool_text -> "TextEditState"
        R.id.tool_text_color -> "TextColorPickerState"
        R.id.tool_background -> "ChangingBackgroundState"
        R.id.tool_eraser -> "RasterEraserState"
        R.id.tool_adjust -> "RasterAdjustContentState"
        R.id.tool_color -> "RasterColorPickerState"
        R.id.tool_shadow -> "RasterShadowState"
        else -> null
    }

    /**
     * The image chosen in the editor as the new background, once there is one.
     */
    private var backgroundUri: Uri? = null

    private val imageUri: Uri? get() = backgroundUri ?: sourceUri

    /**
     * The uri comes from the stream extra, the intent data or the app's own extra, depending on
     * the action; it may be null.
     */
    private val sourceUri: Uri? by lazy {
        if (Intent.ACTION_SEND == intent.action) {
            intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        } else if (Intent.ACTION_EDIT == intent.action) {
            intent.data
        } else {
            intent.getParcelableExtra<Uri>("source_uri_extra")
        }
    }

    private val screenSize: Point by lazy { activityContentSize }

    private val eraserHelperSize by lazy {
        resources.getDimensionPixelSize(R.dimen.eraser_helper_window_width)
    }

    private var inputMethodManager: InputMethodManager? = null

    /**
     * The target on top of the stack receives every gesture, and all targets share touchReceivers.
     */
    private val touchTargets: TouchTargetBase.TouchTargetStack = TouchTargetBase.TouchTargetStack()
    private val touchReceivers: MutableSet<View> = HashSet()

    private fun setupListeners() {
        button_up.setOnClickListener { resetStateAction() }
        button_action.setOnClickListener { applyStateAction() }
        button_extra_1_action.setOnClickListener { cancelStateAction() }
        button_extra_2_action.setOnClickListener { confirmStateAction() }
        watermark.setOnClickListener {
            // The watermark reacts only in the sharing state.
            if (stateMachine.currentState.toString() != "SharingState") return@setOnClickListener
            if (!isPurchased()) openPurchase(2)
        }
        inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?

        new_text.onBackButtonClick = {
                // Back with no text in focus discards the input. Otherwise the field is restored
                // to the view's text and the state action runs.
                val textView = content_holder.viewInFocus as TextContentView?
                if (textView == null) {
                    new_text.setText("")
                } else {
                new_text.setText(textView.params.text)
                finishBackPress()
                }
        }

        edit_layout.setOnScreenTouchEventListener(object : com.tallevan.core.view.EditFragmentLayout.OnScreenTouchListener {
            override fun onScreenTouch(event: MotionEvent) {
                // The detector gets every touch; it is created in onResume and used here with !!.
                scaleDetector!!.onTouchEvent(event)
                onMoveTouch(event)
            }
        })
    }

    private fun isRasterStateActive(): Boolean {
        val state = stateMachine.currentState.toString()
        return "RasterInitialState" == state
                || "MaskChosenState" == state
    }

    private fun isTextStateActive(): Boolean {
        val state = stateMachine.currentState.toString()
        return "TextPreferencesState" == state
                || "TextEditState" == state
    }

    private fun applyStateAction() = stateMachine.onActionButtonClicked()

    private fun cancelStateAction() = stateMachine.onExtraActionButtonClicked()

    private fun confirmStateAction() = stateMachine.onExtraActionButton2Clicked()

    private fun openTextState() = stateForTitle("TextEditState")?.let { pushState(it) }

    private fun resetStateAction() = stateMachine.onUpButtonClicked()

    /**
     * Opens the input on the focused text layer, which is hidden while it is edited.
     */
    fun openTextEditor() {
        val textView = content_holder.viewInFocus as TextContentView
        textView.visibility = View.INVISIBLE

        // startTextEditing clears the field and resets the typeface and alignment, so the view's
        // text, typeface and alignment must be set after it.
        startTextEditing()

        new_text.setText(textView.params.text)
        new_text.typeface = textView.params.typeface()
        new_text.gravity = textView.params.gravity

        with(new_text) {
            // Puts the cursor at the end of the text.
            setSelection(length(), length())
        }
    }

    private fun registerTouchReceivers() {
        touchReceivers.add(image_holder)
        touchReceivers.add(content_holder)
    }

    private fun removeEraserHelper() {
        edit_layout.removeView(eraserHelperLayout)
        eraserHelperLayout = null
        backgroundDrawable = null
        eraserFocusView = null
        lassoSnapshot = null
    }

    /**
     * Drops every touch target above the initial one
     */
    fun refreshEditorController() {
        while (touchTargets.peek() !is ContentHolderTouchTarget) {
            touchTargets.pop()
        }
    }

    private fun resetAndRefresh() {
        clearContentFocus()
        refreshEditorController()
    }

    /**
     * Scales the bitmap and draws all content layers over it.
     */
    private fun scaleBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap {
        // createScaledBitmap can return the same instance when the size already matches, and copy
        // always makes a new mutable bitmap. The intermediate is recycled only when it is neither
        // the output nor the caller's bitmap.
        val scaled = Bitmap.createScaledBitmap(bitmap, width, height, false)
        val scaledOutput = scaled.copy(Bitmap.Config.ARGB_8888, true)
        if (scaledOutput !== scaled && scaled !== bitmap) {
            scaled.recycle()
        }
        val canvas = Canvas(scaledOutput)
        for (i in 0 until content_holder.childCount) {
            val child = content_holder.getChildAt(i)
            // Only the layers the canvas shows are drawn; hidden ones, the focus controls and guides are not.
            if (child !is ListenerFrameLayout || child.visibility != View.VISIBLE) continue
            val childScaledBitmap: Bitmap = drawRasterOrText(child, width, height)
            val childPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            canvas.drawBitmap(childScaledBitmap, 0f, 0f, childPaint)
        }
        return scaledOutput
    }

    private fun drawRasterOrText(
        child: ListenerFrameLayout,
        width: Int,
        height: Int
    ): Bitmap {
        // The buffer has content_holder's size, so each layer keeps its on-screen position until
        // the whole frame is scaled to the output size.
        val drawablesBitmap =
            Bitmap.createBitmap(content_holder.width, content_holder.height, Bitmap.Config.ARGB_8888)
        val bufferCanvas = Canvas(drawablesBitmap)
        if (child is RasterContentView) {
            drawRasterLayer(bufferCanvas, child)
        } else {
            drawTextLayer(bufferCanvas, child as TextContentView)
        }
        val scaledRasterOrTextBitmap = Bitmap.createScaledBitmap(drawablesBitmap, width, height, true)
        if (scaledRasterOrTextBitmap != drawablesBitmap) {
            drawablesBitmap.recycle()
        }
        return scaledRasterOrTextBitmap
    }

    /**
     * Draws the shadow and the content of a layer view
     *
     * @param bufferCanvas canvas to draw on
     * @param raster layer view
     */
    private fun drawRasterLayer(bufferCanvas: Canvas, raster: RasterContentView) {
        // The shadow is a child drawn before the content, so the content covers it.
        drawLayerView(bufferCanvas, raster)
    }

    /**
     * Draws a text view
     *
     * @param bufferCanvas canvas to draw on
     * @param textView text view
     */
    private fun drawTextLayer(bufferCanvas: Canvas, textView: TextContentView) {
        drawLayerView(bufferCanvas, textView)
    }

    /**
     * Draws the view where it stands in content_holder, with its translation, scale and rotation.
     */
    private fun drawLayerView(bufferCanvas: Canvas, view: View) {
        bufferCanvas.save()
        bufferCanvas.translate(view.left.toFloat(), view.top.toFloat())
        bufferCanvas.concat(view.matrix)
        view.draw(bufferCanvas)
        bufferCanvas.restore()
    }

    /**
     * Fits the rect into maxSize on its long side and keeps the aspect ratio; smaller rects keep
     * their own size. With maxSize 1920, 4000x3000 has ratio 1.333 and becomes 1920x1440, while
     * 1000x1500 stays 1000x1500. A square counts as landscape.
     */
    private fun computeImagePoint(maxSize: Int, rect: Rect): Point {
        val height = rect.height()
        val width = rect.width()
        val portrait = height > width
        val longSide = if (portrait) height else width
        val ratio = longSide.toFloat() / (if (portrait) width else height)
        val x: Int
        val y: Int
        if (longSide > maxSize) {
            val shortSide = (maxSize / ratio).toInt()
            x = if (portrait) shortSide else maxSize
            y = if (portrait) maxSize else shortSide
        } else if (portrait) {
            x = Math.min(height, width)
            y = Math.max(height, width)
        } else {
            x = Math.max(height, width)
            y = Math.min(height, width)
        }
        return Point(x, y)
    }

    /**
     * Moves the helper window focus with the finger.
     *
     * @return point of the helper window center or null when the touch ended
     */
    private fun mapTouchToPoint(event: MotionEvent, radius: Int): PointF? {
        // Up and cancel remove the helper window and return null, so callers skip the background
        // update.
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            removeEraserHelper()
            return null
        }

        // The helper and its focus view are created on down; later moves rely on them existing.
        if (event.action == MotionEvent.ACTION_DOWN) {
            addEraserHelper(event, radius)
        }
        if (eraserFocusView == null) return null

        var eraserHelperX = event.x * image_holder.scaleX

        //handling left edge
        val xTranslation: Float
        // The center is clamped so the window stays inside the image. The focus view is shifted by
        // the amount clamped away so it stays under the finger. Example: with a 200 px helper, a
        // touch at 40 px gives center 100 and a translation of -60.
        if (eraserHelperX - eraserHelperSize / 2f < 0f) {
            xTranslation = eraserHelperX - eraserHelperSize / 2f

            eraserHelperX = eraserHelperSize / 2f
        } else if (eraserHelperX + eraserHelperSize / 2f > content_holder.width * image_holder.scaleX) {
            xTranslation =
                eraserHelperX + eraserHelperSize / 2f - content_holder.width * image_holder.scaleX
            eraserHelperX = content_holder.width * image_holder.scaleX - Math.ceil(eraserHelperSize / 2.0).toFloat()
        } else xTranslation = 0f

        eraserFocusView!!.translationX = xTranslation

        var eraserHelperY = event.y * image_holder.scaleX

        val yTranslation: Float
        if (eraserHelperY - eraserHelperSize / 2f < 0f) {
            yTranslation = eraserHelperY - eraserHelperSize / 2f

            eraserHelperY = eraserHelperSize / 2f
        } else if (eraserHelperY + eraserHelperSize / 2f > content_holder.height * image_holder.scaleX) {
            yTranslation = eraserHelperY + eraserHelperSize / 2f - content_holder.height * image_holder.scaleX

            eraserHelperY = content_holder.height * image_holder.scaleX - Math.ceil(eraserHelperSize / 2.0).toFloat()
        } else yTranslation = 0f

        eraserFocusView!!.translationY = yTranslation

        return PointF(eraserHelperX, eraserHelperY)
    }

    private fun showTextStyle() {
        if (!isTextStateActive()) {
            val state = stateForTitle("TextPreferencesState") ?: return
            replaceState(state)
        }
    }

    /**
     * Fills the helper window with the part of the bitmap under the finger
     */
    private fun updateEraserHelperBackground(bitmap: Bitmap?, point: PointF) {
        // The region is read in bitmap pixels by dividing out the holder scale, so at scale 0.5 a
        // 200 px helper reads 400 px; it is clamped to the bitmap.
        val left = ((point.x - eraserHelperSize / 2f) / image_holder.scaleX).toInt().coerceIn(0, bitmap!!.width - 1)
        val top = ((point.y - eraserHelperSize / 2f) / image_holder.scaleY).toInt().coerceIn(0, bitmap.height - 1)
        val helperBitmap = Bitmap.createBitmap(
            bitmap,
            left,
            top,
            (eraserHelperSize / image_holder.scaleX).toInt().coerceAtMost(bitmap.width - left),
            (eraserHelperSize / image_holder.scaleY).toInt().coerceAtMost(bitmap.height - top)
        )
        backgroundDrawable = RoundedBitmapDrawableFactory.create(resources, helperBitmap)
        backgroundDrawable!!.isCircular = true
        eraserHelperLayout!!.background = backgroundDrawable
    }

    private fun layoutImage(cropFactor: Float) {
        val drawableSize = result_image.drawable.run { Size(intrinsicWidth, intrinsicHeight) }
        val controlsY = getEditorControlsY()
        val actionBottom = getButtonActionBottom()
        // The image gets all the height between the top buttons and the controls, and the width
        // follows the aspect ratio. Images shorter than that keep their own size. Example:
        // 1080x1440 with 1400 px available becomes 1050x1400.
        imageHeight = controlsY - actionBottom
        imageWidth = ((imageHeight * drawableSize.width).toFloat() / drawableSize.height).toInt()
        if (imageWidth > screenSize.x) {
            // A wide image fills the width instead.
            imageWidth = screenSize.x
            imageHeight = ((imageWidth * drawableSize.height).toFloat() / drawableSize.width).toInt()
        }
        val layoutParams = image_holder.layoutParams
        if (drawableSize.height > imageHeight) {
            layoutParams.height = imageHeight
            layoutParams.width = imageWidth
        } else {
            layoutParams.height = drawableSize.height
            layoutParams.width = drawableSize.width
            imageHeight = layoutParams.height
            imageWidth = layoutParams.width
        }
        image_holder.layoutParams = layoutParams

        val resultLayoutParams = result_image.layoutParams
        resultLayoutParams.height = layoutParams.height
        resultLayoutParams.width = layoutParams.width
        result_image.layoutParams = resultLayoutParams
        result_image.imageSize = Point(resultLayoutParams.width, resultLayoutParams.height)
        image_holder.setVisibleRange(actionBottom, controlsY)
    }

    /**
     * Adds the helper window that shows the part of the image under the finger
     */
    private fun addEraserHelper(event: MotionEvent, radius: Int) {
        // Snapshots exist only when a raster has focus; without one there is no helper window.
        val rasterView = content_holder.rasterViewInFocus ?: return
        eraserHelperLayout = FrameLayout(this)
        eraserHelperLayout!!.layoutParams = ViewGroup.LayoutParams(eraserHelperSize, eraserHelperSize)
        edit_layout.addView(eraserHelperLayout)
        eraserHelperLayout!!.x = edit_layout.width / 2 + eraserHelperOffset -
                resources.getDimensionPixelSize(R.dimen.eraser_helper_window_width).toFloat() / 2

        eraserFocusView = View(this)
        // The focus marker's size is the tool radius multiplied by the holder scale.
        val focusSize = radius.toFloat()
        val params = FrameLayout.LayoutParams(
            (image_holder.scaleX * focusSize).toInt(),
            (focusSize * image_holder.scaleX).toInt()
        )
        params.gravity = Gravity.CENTER
        eraserFocusView!!.layoutParams = params
        eraserFocusView!!.setBackgroundResource(R.drawable.eraser_focus)
        eraserHelperLayout!!.addView(eraserFocusView)

        // The helper window goes to the half of the screen that is not touched
        var helperY = getButtonActionBottom().toFloat()
        if (event.rawY < edit_layout.height / 2) {
            helperY = getEditorControlsY().toFloat() - eraserHelperSize
        }
        eraserHelperLayout!!.y = helperY

        lassoSnapshot = scaleBitmap(getResultBitmapCopy(), result_image.width, result_image.height)
    }

    /**
     * Makes the state of a title. States that are not in the build yet, like unknown and null
     * titles, give null. The text colour state needs a text layer in focus; without one it gives
     * null too.
     */
    private fun stateForTitle(title: String?): State? = when (title) {
        "InitialState" -> InitialState(this, projectsRepository)
        "SharingState" -> SharingState(this)
        "TextEditState" -> TextEditState(this)
        "TextColorPickerState" -> if (viewInFocus is TextContentView) TextColorPickerState(this) else null
        "TextPreferencesState" -> TextPreferencesState(this)
        "ChangingBackgroundState" -> ChangingBackgroundState(this)
        "CropState" -> CropState(this)
        "RasterInitialState" -> RasterInitialState(this)
        "RasterEraserState" -> RasterEraserState(this)
        "RasterAdjustContentState" -> RasterAdjustState(this)
        "RasterColorPickerState" -> RasterColorPickerState(this)
        "RasterShadowState" -> RasterShadowState(this)
        else -> null
    }

    /**
     * Returns to the initial state and pushes the given one
     */
    private fun replaceState(state: State) {
        // Sharing mode is left first, so the watermark alpha and image scale are restored before
        // the stack unwinds.
        if (stateMachine.currentState.toString() == "SharingState") {
            finishState()
        }
        // Pops down to InitialState, which onCreate pushes at the bottom; the loop needs it to be
        // there.
        while ("InitialState" != stateMachine.currentState.toString()) {
            popState()
        }
        pushState(state)
    }

    private fun dimContent(dim: Boolean) {
        content_holder.alpha = if (dim) dimAlpha else 1f
    }

    fun setEraserSize(size: Int) {
        if (content_holder.rasterViewInFocus == null) return
        // Converts to content pixels: 40 at scale 0.5 gives 80. Nothing changes when no raster has
        // focus.
        eraserSize = (size / image_holder.scaleX).toInt()
        content_holder.rasterViewInFocus!!.setEraserWidth(eraserSize)
    }

    override fun setSize(size: Int) = setEraserSize(size)

    /**
     * A lasso mode button cuts the focused layer by its closed lasso.
     */
    override fun setMode(mode: PorterDuff.Mode) = content_holder.setRasterBlendMode(mode)

    /**
     * Gives the focused layer the eraser size again.
     */
    override fun syncPens() {
        content_holder.rasterViewInFocus?.setEraserWidth(eraserSize)
    }

    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {

        /**
         * Each scale phase reaches the top touch target with its begin and end flags.
         */
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            touchTargets.peek().onScale(detector.scaleFactor, false, false)
            return true
        }

        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            touchTargets.peek().onScale(detector.scaleFactor, true, false)
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            touchTargets.peek().onScale(detector.scaleFactor, false, true)
        }
    }

    private var lastMove: PointF? = null

    /**
     * One-finger moves reach the top touch target with their begin and end flags.
     */
    private fun onMoveTouch(event: MotionEvent) {
        val last = lastMove
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastMove = PointF(event.x, event.y)
                touchTargets.peek().onTranslate(0f, 0f, true, false)
            }
            MotionEvent.ACTION_MOVE -> if (last != null && event.pointerCount == 1) {
                touchTargets.peek().onTranslate(event.x - last.x, event.y - last.y, false, false)
                last.set(event.x, event.y)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (last != null) {
                touchTargets.peek().onTranslate(0f, 0f, false, true)
                lastMove = null
            }
        }
    }

    fun showCropMask() {
        image_holder.alpha = 0.0f

        cropMaskContainerLayout = LayoutInflater
            .from(this)
            .inflate(R.layout.crop_mask, content_holder, false) as CropMaskContainerLayout
        content_holder.addView(cropMaskContainerLayout)

        cropMaskLayout = cropMaskContainerLayout!!.findViewById<CropMaskLayout>(R.id.crop_mask_layout)

        // The crop touch target enables only the mask container; hideCropMask pops it. It gets the
        // container alone, so the content holder stays enabled and passes the touches on to it.
        touchReceivers.add(cropMaskContainerLayout!!)
        touchTargets.push(CropMaskTouchTarget(setOf(cropMaskContainerLayout!!)))

        layoutImage(0f)
        // The image shrinks to 90% only when its laid-out width equals the screen width.
        val scale = if (imageWidth == screenSize.x) 0.9f else 1f

        image_holder.scaleX = scale
        image_holder.scaleY = scale

        result_image.scaleX = scale
        result_image.scaleY = scale

        // The mask gets both the scaled and the unscaled image size.
        cropMaskLayout!!.setImageAndContainerSize(
            getCropFactor(),
            Point(
                (result_image.width * scale).toInt(),
                (result_image.height * scale).toInt()),
            Point(result_image.width, result_image.height)
        )

        cropMaskContainerLayout!!.alpha = 1.0f

        image_holder.animate().alpha(1f).start()
    }

    fun sendBackward() {
        val child = content_holder.viewInFocus
        if (child != null) {
            val index = findOverlapBelow(child)
            if (index != -1) {
                content_holder.reattachChild(
                    child,
                    index,
                    false
                )
            }
        }
    }

    /**
     * Finds the index of the nearest view below the given one that overlaps it
     *
     * @return index or -1 if no view below overlaps
     */
    private fun findOverlapBelow(view: ListenerFrameLayout): Int {
        // Bounds are mapped through each view's transform, so rotated or scaled views are compared
        // as drawn.
        val rect = Rect()
        view.getDrawingRect(rect)
        val viewBounds = RectF(rect)
        view.matrix.mapRect(viewBounds)
        val neighbourRect = Rect()
        val neighbourBounds = RectF()
        for (i in content_holder.indexOfChild(view) - 1 downTo 0) {
            val neighbour = content_holder.getChildAt(i)
            neighbour.getDrawingRect(neighbourRect)
            neighbourBounds.set(neighbourRect)
            neighbour.matrix.mapRect(neighbourBounds)
            if (RectF.intersects(viewBounds, neighbourBounds)) {
                // A non-editable neighbour yields the index below it. At index 0 that is -1, which
                // sendBackward treats as no move.
                return if (neighbour !is ListenerFrameLayout) i - 1 else i
            }
        }
        return -1
    }

    fun resetToMainState() {
        while ("InitialState" != stateMachine.currentState.toString()) popState()
        resetAndRefresh()
    }

    /**
     * Closes the text input and puts what was typed on the canvas with the given style. Nothing
     * typed adds no layer.
     */
    fun finishTextEditing(contentState: TextContentState, applied: Boolean) {
        // The keyboard is hidden and the input closed even when nothing was typed.
        new_text.clearFocus()
        inputMethodManager!!.hideSoftInputFromWindow(new_text.windowToken, 0)
        new_text.visibility = View.GONE

        setBlackoutVisible(false)

        val textView = content_holder.textViewInFocus
        if (!hasTextInput()) {
            textView?.visibility = View.VISIBLE
            return
        }

        // trim drops leading and trailing characters up to the space code, which includes control
        // characters.
        val output = new_text.text.toString().trim { it <= ' ' }
        // With no text in focus, a new text layer is added. Otherwise the hidden view being edited
        // is shown again with the new text.
        if (textView == null) {
            content_holder.addTextContent(TextContentView.Params(text = output, state = contentState, gravity = new_text.gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK, paintFlags = new_text.paintFlags))
        } else {
            textView.visibility = View.VISIBLE
            textView.params = textView.params.copy(text = output, state = contentState, gravity = new_text.gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK, paintFlags = new_text.paintFlags)
        }
    }

    fun getContentCount() = content_holder.childCount

    fun getCropFactor() = cropMaskLayout?.appliedCropFactor ?: 0f

    fun hasTextInput() = new_text.text!!.isNotEmpty()

    fun isNotRotating() = !rotating

    fun finishBackPress() {
        stateMachine.onBackPressed()
    }

    fun startTextEditing() {
        new_text.setText("")
        new_text.typeface = TextContentView.Params().typeface()
        new_text.gravity = Gravity.CENTER
        new_text.visibility = View.VISIBLE
        new_text.isFocusableInTouchMode = true
        new_text.requestFocus()
        inputMethodManager!!.showSoftInput(new_text, InputMethodManager.SHOW_IMPLICIT)

        setBlackoutVisible(true)
    }

    /**
     * Draws the image with its layers at the export size. Picasso's blocking get() is used, so
     * this must run off the main thread.
     */
    suspend fun getResultBitmap(): Bitmap {
        // Picasso's blocking get() throws on the main thread, so this must run off it. Any load
        // error is logged, and the bitmap becomes null.
        val bitmap = try {
            Picasso.get().load(imageUri)
                .rotate(result_image.currentRotationAngle)
                .config(Bitmap.Config.ARGB_8888)
                .get().copy(Bitmap.Config.ARGB_8888, true)
        } catch (e: Exception) {
            logging.ErrorLog.report(e)
            null
        }

        val matrix = Matrix()
        matrix.setScale(result_image.scaleX, result_image.scaleY)
        val origin = bitmap?.copy(Bitmap.Config.ARGB_8888, true)
        if (origin !== bitmap && bitmap != null) bitmap.recycle()

        // The crop rect is in original-image pixels, so cropping happens before the downscale and
        // keeps full detail.
        val cropRect = computeCropRect()
        val cropped = Bitmap.createBitmap(
                origin!!,
                cropRect.left,
                cropRect.top,
                cropRect.width(),
                cropRect.height(),
                matrix,
                false)

        if (origin !== cropped) origin.recycle()

        // The exported long side is capped at 1920 px, and every overlay is drawn at this output
        // size.
        val cropPoint: Point = computeImagePoint(1920, cropRect)

        val outputBitmap: Bitmap = scaleBitmap(cropped, cropPoint.x, cropPoint.y)
        if (!isPurchased()) {
            // The watermark is mapped from content_holder coordinates, using the horizontal factor
            // for both axes. Example: a 1440 px output over a 720 px holder gives scale 2, so a
            // watermark at x 600 that is 100 wide covers 1200..1400.
            val scale = cropPoint.x / content_holder.width.toFloat()
            val left = (watermark.x * scale).toInt()
            val top = (watermark.y * scale).toInt()
            val right = ((watermark.x + watermark.width) * scale).toInt()
            val bottom = ((watermark.y + watermark.height) * scale).toInt()
            val canvasRect = Rect(left, top, right, bottom)
            val canvas = Canvas(outputBitmap)

            val watermarkBitmap = Bitmap.createBitmap(Math.max(watermark.width, 1), Math.max(watermark.height, 1), Bitmap.Config.ARGB_8888)
            watermark.drawable.setBounds(0, 0, watermarkBitmap.width, watermarkBitmap.height)
            watermark.drawable.draw(Canvas(watermarkBitmap))
            canvas.drawBitmap(watermarkBitmap, null, canvasRect, null)
        }

        return outputBitmap
    }

    /**
     * Maps the crop rect of the shown bitmap onto the original image size
     */
    private fun computeCropRect(): Rect {
        // The decoded bounds are taken without orientation: the longer side becomes imgHeight and
        // the shorter imgWidth. Both are then reassigned by whether the view is currently
        // portrait.
        val options = decodeImageBounds()
        val imgHeight = Math.max(options.outHeight, options.outWidth)
        val imgWidth = Math.min(options.outHeight, options.outWidth)

        val nonRotated = result_image.height > result_image.width
        val vFlip = result_image.bitmap!!.height > result_image.bitmap!!.width

        val width = if (nonRotated) imgWidth else imgHeight
        val height = if (nonRotated) imgHeight else imgWidth

        val baseWidth =
            if (nonRotated) {
                if (vFlip) result_image.bitmap!!.width else result_image.bitmap!!.height
            } else {
                if (vFlip) result_image.bitmap!!.height else result_image.bitmap!!.width
            }
        val baseHeight =
            if (nonRotated) {
                if (vFlip) result_image.bitmap!!.height else result_image.bitmap!!.width
            } else {
                if (vFlip) result_image.bitmap!!.width else result_image.bitmap!!.height
            }

        // Worked example: a 3000x4000 original in a portrait view, with a 750x1000 shown bitmap,
        // gives a 750x1000 base and both ratios 4. A crop rect of (10, 20, 110, 220) then maps to
        // (40, 80, 440, 880).
        val widthRatio = width.toFloat() / baseWidth
        val heightRatio = height.toFloat() / baseHeight

        // An uncropped image has an empty crop rect: the whole bitmap is used then.
        val cropRect = if (result_image.croppedBitmapRect.isEmpty) Rect(0, 0, result_image.bitmap!!.width, result_image.bitmap!!.height) else result_image.croppedBitmapRect

        return Rect(
            (cropRect.left * widthRatio).toInt(),
            (cropRect.top * heightRatio).toInt(),
            (cropRect.right * widthRatio).toInt(),
            (cropRect.bottom * heightRatio).toInt())
    }

    /**
     * Reads the size of the image without decoding it.
     */
    private fun decodeImageBounds(): BitmapFactory.Options {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        contentResolver.openInputStream(imageUri!!)?.use { BitmapFactory.decodeStream(it, null, options) }
        return options
    }

    private fun getResultBitmapCopy(): Bitmap {
        val matrix = Matrix()
        // The view scale goes into the crop matrix, so a negative scale mirrors the pixels.
        matrix.postScale(result_image.scaleX, result_image.scaleY)
        val savedImage = result_image.bitmap!!.copy(Bitmap.Config.ARGB_8888, true)
        val cropRect = if (result_image.croppedBitmapRect.isEmpty) Rect(0, 0, savedImage.width, savedImage.height) else result_image.croppedBitmapRect

        val cropRectBitmap = Bitmap.createBitmap(
                savedImage,
                cropRect.left,
                cropRect.top,
                cropRect.width(),
                cropRect.height(),
                matrix,
                false
        )

        // Scaled to image_holder's size so it lines up with overlays drawn in holder coordinates.
        val resultBmp = Bitmap.createScaledBitmap(
                cropRectBitmap,
                image_holder.width,
                image_holder.height,
                false)

        if (resultBmp != cropRectBitmap) cropRectBitmap.recycle()

        // A mutable copy is returned because callers draw on it.
        return resultBmp.copy(Bitmap.Config.ARGB_8888, true)
    }

    private fun getButtonActionBottom() = (button_action.y + button_action.height).toInt()

    private fun getEditorControlsY() = binding.toolContainer.y.toInt()

    override fun onCropRatioSelected(cropFactor: Float) {
        // abs keeps the size positive when scaleX is negative.
        val absScale = Math.abs(result_image.scaleX)
        cropMaskLayout?.setImageAndContainerSize(
            cropFactor,
            Point(
                (result_image.width * absScale).toInt(),
                (result_image.height * absScale).toInt()),
            Point(result_image.width, result_image.height)
        )
    }

    override fun onShadowTouch(motionEvent: MotionEvent) {
        val point = mapTouchToPoint(motionEvent, resources.getDimension(R.dimen.lasso_focus_radius).toInt())
        if (point != null) {
            updateEraserHelperBackground(lassoSnapshot, point)
        }
    }

    /**
     * Updates the top buttons for the current state
     */
    fun renderState(currentState: State) {
        button_extra_1_action.setImageResource(currentState.labelRes)
        // A zero icon id disables the button.
        button_extra_1_action.isEnabled = currentState.labelRes != 0
        button_action.setImageResource(currentState.iconRes)
        button_action.isEnabled = currentState.iconRes != 0
        button_extra_2_action.setImageResource(currentState.getGravity())
        binding.stateTitle.text = (currentState as? editor.EditState)?.titleRes?.takeIf { it != 0 }?.let { getString(it) } ?: ""

        // Only a state with an alignment shows the second extra button.
        if (currentState.getGravity() != 0) {
            button_extra_2_action.visibility = View.VISIBLE
        } else {
            button_extra_2_action.visibility = View.GONE
        }
    }

    /**
     * Shows the current state's buttons again.
     */
    fun refreshToolbar() {
        stateMachine.currentState?.let { renderState(it) }
    }

    override fun onError(e: Exception?) {
    }

    fun isPurchased(): Boolean {
        return BillingManager.INSTANCE.isReady()
    }

    fun popState() {
        stateMachine.pop()
        refreshLayerList()
        // A layer focused while the closed state was open gets its row, as a tap would give it.
        if (content_holder.viewInFocus is RasterContentView) showLayerTools(true)
    }

    /**
     * Pops the state and the fragment its start added.
     */
    fun finishState() {
        popToRoot()
        popState()
    }

    /**
     * Pops every fragment transaction the states added, back to the editor's first fragments.
     */
    fun popToRoot() {
        val fragmentManager = supportFragmentManager
        var entryCount = fragmentManager.backStackEntryCount
        while (entryCount-- > 0) {
            fragmentManager.popBackStack()
        }
    }

    /**
     * Prepares a transaction that shows the fragment in the controls container.
     * The caller commits it.
     */
    @SuppressLint("CommitTransaction")
    fun beginFragment(fragment: Fragment): FragmentTransaction {
        // The same animation pair serves entering and popping.
        return supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(
                R.anim.slide_in_bottom_top,
                R.anim.slide_out_top_bottom,
                R.anim.slide_in_bottom_top,
                R.anim.slide_out_top_bottom
            )
            .add(R.id.fragment_container, fragment)
            .addToBackStack(null)
    }

    fun addFragment(fragment: Fragment): FragmentTransaction = beginFragment(fragment)

    override fun onEraserTouch(motionEvent: MotionEvent) {
        val point = mapTouchToPoint(motionEvent, eraserSize)
        if (point != null) {
            updateEraserHelperBackground(content_holder.rasterViewInFocus?.eraserBitmap, point)
        }
    }

    fun pushState(state: State) {
        stateMachine.push(state)
    }

    /**
     * Fits the image between the top buttons and the controls, or restores it.
     */
    fun fitImageAboveControls(animate: Boolean) {
        val (scale, dx, dy) = when {
            animate -> {
                val availableHeight = (getEditorControlsY() - getButtonActionBottom()).toFloat()
                val scale = availableHeight / image_holder.measuredHeight
                // Scaling about the center moves the top edge down by (1 - scale) * height / 2,
                // and dy subtracts that amount. The net top shift is therefore
                // getButtonActionBottom(). Example: 1600 px tall with 1200 px available gives
                // scale 0.75 and dy = bottom - 200.
                Triple(scale, 0f, getButtonActionBottom() - (1f - scale) * image_holder.measuredHeight / 2)
            }
            else -> {
                Triple(1f, 0f, 0f)
            }
        }
        // The scale is never raised above 1.
        image_holder.animate()
            .scaleX(if (scale > 1f) 1f else scale)
            .scaleY(if (scale > 1f) 1f else scale)
            .translationX(dx)
            .translationY(dy)
            .start()
    }

    /**
     * Text editing moves the image clear of the input and the keyboard.
     */
    fun moveContentDown() = fitImageAboveControls(true)

    fun moveContentUp() = fitImageAboveControls(false)

    fun applyCrop() {
        val sizeFactors = cropMaskLayout!!.sizeFactors
        image_holder.animate()
            .alpha(0f)
            .withEndAction {
                // sizeFactors are multiplied by the view size, so they hold fractions of it: a
                // left of 0.1 on a 1000 px wide image gives 100.
                val cropperRect = RectF(
                    sizeFactors.left * result_image.width,
                    sizeFactors.top * result_image.height,
                    sizeFactors.right * result_image.width,
                    sizeFactors.bottom * result_image.height
                )

                val calculator = ImageSizeCalculator(cropperRect)
                val availableHeight = getEditorControlsY() - getButtonActionBottom()
                imageHeight = calculator.computeSize(availableHeight).y
                imageWidth = calculator.computeSize(availableHeight).x
                // Taking the larger ratio makes both sides fit. Example: an 800x600 crop into
                // 1000x700 gives a factor of about 0.857 and a 933x700 holder.
                val factor = Math.max(cropperRect.width() / imageWidth, cropperRect.height() / imageHeight)

                // Scale image container view
                val imageLayoutParams = image_holder.layoutParams
                // content_holder gets image_holder's size, so layers stay aligned with the image.
                val contentLayoutParams = content_holder.layoutParams

                imageLayoutParams.width = (cropperRect.width() / factor).toInt()
                imageLayoutParams.height = (cropperRect.height() / factor).toInt()

                image_holder.layoutParams = imageLayoutParams
                contentLayoutParams.width = imageLayoutParams.width
                contentLayoutParams.height = imageLayoutParams.height

                content_holder.layoutParams = contentLayoutParams

                val imageResultLayoutParams = result_image.layoutParams
                imageResultLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                imageResultLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                result_image.layoutParams = imageResultLayoutParams
                result_image.applyCrop(
                    cropperRect,
                    Rect(0, 0, imageLayoutParams.width, imageLayoutParams.height)
                )

                // Scales go back to 1; showCropMask may have set them to 0.9.
                image_holder.scaleX = 1f
                image_holder.scaleY = 1f
                result_image.scaleX = 1f
                result_image.scaleY = 1f

                image_holder.animate().alpha(1f).start()
            }.start()
    }

    /**
     * Fits a crop rect into the width of the screen and the given height, keeping its ratio.
     */
    private inner class ImageSizeCalculator(private val rect: RectF) {
        fun computeSize(availableHeight: Int): Point {
            val scale = Math.min(screenSize.x / rect.width(), availableHeight / rect.height())
            return Point((rect.width() * scale).toInt(), (rect.height() * scale).toInt())
        }
    }

    override fun onContentChanged(view: ListenerFrameLayout) {
    }

    fun setBlackoutVisible(visible: Boolean) {
        image_blackout_layer.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun reflectImage() {
        result_image.reflected = !result_image.isReflected()
        result_image.scaleX = result_image.scaleX
    }

    /**
     * Shows the watermark over the image when the app is not purchased.
     */
    fun toggleWatermarkPanel(enabled: Boolean) {
        watermark.animate().alpha(if (enabled && !isPurchased()) 1f else 0f).start()
        if (enabled) {
            watermark.bringToFront()
        }
    }

    fun fadeOutWatermark() {
        watermark.animate().alpha(0f).start()
    }

    /**
     * Zooms the image out to 90% for sharing, or back to its size.
     */
    fun animateImageZoom(enabled: Boolean) {
        if (enabled) {
            image_holder.animate().scaleX(0.9f).scaleY(0.9f).translationX(0f).translationY(0f).start()
        } else {
            image_holder.animate().scaleX(1f).scaleY(1f).start()
        }
    }

    /**
     * Shows a state's panel (its fragment, which the states add as they show it) in place of the
     * tool bar under the image, or the tool bar again. The tool bar lies over the fragments.
     */
    fun setPanelVisible(visible: Boolean) {
        binding.toolContainer.visibility = if (visible) View.INVISIBLE else View.VISIBLE
    }

    fun hideCropMask() {
        cropMaskLayout = null
        touchReceivers.remove(cropMaskContainerLayout!!)
        content_holder.removeView(cropMaskContainerLayout!!)
        cropMaskContainerLayout = null
        touchTargets.pop()
        // Scales go back to 1, as applyCrop does; showCropMask may have set them to 0.9.
        image_holder.scaleX = 1f
        image_holder.scaleY = 1f
        result_image.scaleX = 1f
        result_image.scaleY = 1f
    }

    fun setEraserMode(enabled: Boolean, offsetPx: Int) {
        eraserHelperOffset = offsetPx
        if (content_holder.eraserMode == enabled) return
        content_holder.eraserMode = enabled
        if (enabled) {
            touchTargets.push(ImageTouchHandler(touchReceivers))
        } else {
            touchTargets.pop()
        }
    }

    fun clearContentFocus() {
        content_holder.clearContentFocus()
        showLayerTools(false)
    }

    /**
     * Shows the focused layer's tool row in the fragment container, or takes it away. The row
     * comes and goes only in the initial state, so a layer state never loses the row it hides.
     */
    private fun showLayerTools(show: Boolean) {
        if (stateMachine.currentState.toString() != "InitialState") return
        val row = supportFragmentManager.findFragmentById(R.id.fragment_container) as? LayerToolsFragment
        if (show && row == null) {
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, LayerToolsFragment()).commit()
        } else if (!show && row != null) {
            supportFragmentManager.beginTransaction().remove(row).commit()
        }
    }

    fun setLassoMode(enabled: Boolean) {
        if (content_holder.lassoToolMode == enabled) return
        content_holder.lassoToolMode = enabled
        if (enabled) {
            touchTargets.push(ImageTouchHandler(touchReceivers))
        } else {
            touchTargets.pop()
        }
    }

    fun clearLasso() {
        content_holder.rasterViewInFocus?.clearLasso()
    }

    /**
     * Takes the focused layer's last eraser stroke back; false when it has none left.
     */
    fun undoEraserStroke() = content_holder.undoEraserStroke()

    /**
     * Steps the focused layer's lasso back: true when it dropped the lasso's last point. With no
     * point left it takes the last lasso cut back into the lasso and answers false.
     */
    fun undoLassoStep() = content_holder.undoLassoStep()

    /**
     * Shows or hides the focused layer's shadow.
     */
    fun setShadowVisible(visible: Boolean) {
        content_holder.rasterViewInFocus?.setShadowVisible(visible)
    }

    fun setRasterObserver(observer: RasterObserver?) {
        content_holder.rasterViewInFocus?.setObserver(observer)
    }

    fun prepareShadowEditing() {
        content_holder.rasterViewInFocus?.showShadow()
    }

    /**
     * The shadow panel starts from the focused layer's shadow.
     */
    override fun getShadowParams(): RasterShadowParams = content_holder.rasterViewInFocus!!.params.shadowParams

    override fun updateShadowParams(shadowParams: RasterShadowParams) {
        content_holder.rasterViewInFocus?.updateShadowParams(shadowParams)
    }

    /**
     * A colour picked in the layer colour picker becomes the focused layer's template colour.
     */
    override fun onColorChanged(color: Int) {
        content_holder.rasterViewInFocus?.setTemplateColor(color)
    }

    fun refreshFilters() {
        clearContentFocus()
    }

    fun getAppName(): String = getString(R.string.app_name)

    fun openPurchase(type: Int) {
        // The type picks the logged referrer and is also passed on as the list order. Type 0 needs
        // a raster in focus.
        val referrer = when (type) {
            0 -> (content_holder.viewInFocus as RasterContentView?)!!.source + " pack"
            1 -> "Own layer"
            2 -> "Logo remove"
            else -> ""
        }
        Tracker.INSTANCE.logEvent(
            "Way_to_store",
            "way",
            referrer
        )
        startActivityForResult(
            Intent(this, PurchaseActivity::class.java)
                .putExtra("extra_purchase_first_element_position", type),
            PURCHASE_REQUEST_CODE
        )
    }

    /**
     * The camera writes the photo to this file's uri, since its result carries no uri.
     */
    private var photoUri: Uri = Uri.EMPTY

    private val backgroundLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) result.data?.data?.let { changeBackground(it) }
    }

    private val cameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) changeBackground(photoUri)
    }

    private val galleryLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val pickedUri = result.data?.data
        if (result.resultCode != RESULT_OK || pickedUri == null) return@registerForActivityResult
        // Copied, with its EXIF orientation, to a file of the app's own, as MainActivity does
        val selectedPhotoUri = ImageCache.createUri(false)
        try {
            contentResolver.openInputStream(pickedUri)!!.use { input ->
                contentResolver.openOutputStream(selectedPhotoUri)!!.use { input.copyTo(it) }
            }
        } catch (e: Exception) {
            logging.ErrorLog.report(IOException("error creating temp gallery file ", e))
        }
        ExifOrientationCopier.instance.copyExifOrientation(this, pickedUri, selectedPhotoUri)
        changeBackground(selectedPhotoUri)
    }

    /**
     * Opens the background collection; the BackgroundsActivity is started by its class name.
     */
    fun openBackgrounds() {
        backgroundLauncher.launch(Intent().setClassName(this, "com.tallevan.core.ui.activity.BackgroundsActivity"))
    }

    fun openCamera() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Nothing launches when no camera app resolves or the output file cannot be created.
        takePictureIntent.resolveActivity(packageManager) ?: return
        val photoFile = try {
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
            File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES))
        } catch (_: IOException) {
            return
        }
        photoUri = FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), photoFile)
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
        cameraLauncher.launch(takePictureIntent)
    }

    fun openGalleryChooser() {
        val pickPhoto = Intent(Intent.ACTION_GET_CONTENT)
            .setType("image/*")
            .putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/jpeg"))
        galleryLauncher.launch(Intent.createChooser(pickPhoto, getString(R.string.gallery)))
    }

    /**
     * Shows the image as the background in place of the current one; the layers stay. Once it is
     * laid out the crop opens on it, as the older editor did with each photo it loaded.
     */
    private fun changeBackground(uri: Uri) {
        finishState()
        backgroundUri = uri
        Picasso.get().load(uri)
            .resize(screenSize.x, getEditorControlsY() - getButtonActionBottom())
            .centerInside()
            .into(result_image, object : Callback {
                override fun onSuccess() {
                    // The view still holds the previous bitmap and crop; the next draw picks up
                    // the new image.
                    result_image.reset()
                    this@EditActivity.onSuccess()
                    // onSuccess lays the image out in a posted task; the crop opens once that
                    // layout is done, before the next draw.
                    result_image.post { result_image.doOnPreDraw { stateForTitle("CropState")?.let { pushState(it) } } }
                }

                override fun onError(e: Exception?) {
                }
            })
    }

    /**
     * Shows a spinner over the editor until the caller dismisses it.
     */
    fun showLoadingPopup(): PopupWindow {
        val popup = PopupWindow(ProgressBar(this), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popup.showAtLocation(binding.root, Gravity.CENTER, 0, 0)
        return popup
    }

    fun trackEditSections() {
        for (i in 0 until content_holder.childCount) {
            val child = content_holder.getChildAt(i)

            if (child is TextContentView) {
                Tracker.INSTANCE.logEvent("sections", "section", "Text")
                Tracker.INSTANCE.logEvent(
                    "fonts",
                    "font",
                    child.params.fontName
                )
            } else if (child is RasterContentView) {
                // The "custom" source is logged as "Own layer".
                Tracker.INSTANCE.logEvent(
                    "sections",
                    "section",
                    if (child.source == "custom")
                        "Own layer"
                    else
                        "Layer"
                )

                Tracker.INSTANCE.logEvent(
                    "packs",
                    "pack",
                    child.source
                )
            }
        }
    }

    /**
     * Stores the image, its crop and its layers as a new project: the layer bitmaps and a preview
     * go to files in the projects folder.
     */
    fun saveProject() {
        val prefs = AppPreferences(this)
        val id = System.currentTimeMillis()
        val rasters = ArrayList<RasterContent>()
        val texts = ArrayList<TextContent>()
        for (i in 0 until content_holder.childCount) {
            val child = content_holder.getChildAt(i)
            val position = OnScreenPosition(PointF(child.translationX, child.translationY), Point(child.layoutParams.width, child.layoutParams.height), child.rotation, i)
            if (child is RasterContentView) {
                val file = File(prefs.projectsDir, "raster_${id}_$i.png")
                file.outputStream().use { child.eraserBitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                // The file holds the layer already erased, so its strokes are not stored again.
                val params = child.params.copy().apply { eraser = ErasableImageView.Params() }
                rasters.add(RasterContent(position, params, child.imageProvider?.getImageIdentifier() ?: "", child.source, file.path))
            } else if (child is TextContentView) {
                texts.add(TextContent(position, child.params))
            }
        }
        val preview = File(prefs.projectsDir, "preview_$id.png")
        preview.outputStream().use { getImageHolderBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The project keeps its own copy of the image: replacing a project deletes the files of
        // the one it replaces, which may be where this image was opened from. The extension only
        // has to name a supported type for the start screen's check.
        val backgroundFile = File(prefs.projectsDir, "background_$id." + ImageUtils.INSTANCE.getExtension(imageUri!!).ifEmpty { "jpg" })
        contentResolver.openInputStream(imageUri!!)!!.use { input -> backgroundFile.outputStream().use { input.copyTo(it) } }
        val background = Background(Uri.fromFile(backgroundFile).toString(), screenOrientation == 1, result_image.currentRotationAngle, result_image.isReflected(), RectF(result_image.cropMaskBounds), RectF(result_image.cropSizeFactors))
        projectsRepository.addProject(Project(id, background, rasters, texts, Uri.fromFile(preview).toString()))
    }

    /**
     * Draws the image holder into a new bitmap
     */
    fun getImageHolderBitmap(): Bitmap {
        val bmp =
            Bitmap.createBitmap(image_holder.width, image_holder.height, Bitmap.Config.ARGB_8888)
        val collageCanvas = Canvas(bmp)
        image_holder.draw(collageCanvas)

        return bmp
    }

    /**
     * Puts an opened project's image turn and mirroring back and adds its layers in their saved
     * order, each at its saved offset, size and rotation.
     */
    private fun restoreProject(project: Project) {
        result_image.currentRotationAngle = project.background.rotation
        result_image.reflected = project.background.mirror
        result_image.scaleX = result_image.scaleX
        for (content in (project.rasters + project.texts).sortedBy { it.position.zIndex }) {
            val bounds = content.position.bounds
            val view: View = if (content is RasterContent) {
                content_holder.addRasterContent(ImageProvider.fromFile(File(content.filePath)), content.sourceName)
                    .also { it.params = content.params }
            } else {
                content_holder.createTextView((content as TextContent).params, Size(bounds.x, bounds.y))
            }
            view.layoutParams = view.layoutParams.apply { width = bounds.x; height = bounds.y }
            view.translationX = content.position.coordinates.x
            view.translationY = content.position.coordinates.y
            view.rotation = content.position.rotation
        }
    }

    /**
     * The sharing fragment's image: the export, made off the main thread since it loads the image
     * with Picasso's blocking get().
     */
    override suspend fun loadImage(): Bitmap = withContext(Dispatchers.IO) { getResultBitmap() }

    /**
     * Shown before the image goes to Instagram; the fragment sends it once the bar is dismissed.
     */
    override fun showSnackbar(callback: Snackbar.Callback) {
        Snackbar.make(binding.root, getString(R.string.share_instagram_message, getString(R.string.instagram_tag)), Snackbar.LENGTH_SHORT)
            .addCallback(callback)
            .show()
    }

    /**
     * Shown while the image is saved to the gallery; the fragment fades it out and dismisses it.
     */
    override fun getPopupWindow(): PopupWindow = showLoadingPopup()

    override fun onSuccess() {
        // Posted so the image has been measured first.
        result_image.post {
            // 1 marks portrait; a square image counts as portrait.
            screenOrientation = if (result_image.measuredHeight >= result_image.measuredWidth) 1 else 0
            layoutImage(0f)
            refreshLayerList()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // After a successful purchase, the current state is shown again.
        if (requestCode == PURCHASE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            refreshToolbar()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        stateMachine.onBackPressed()
    }

    /**
     * Shows the style controls for the view that got the focus.
     *
     * @param view in focus
     */
    override fun onContentFocused(view: View) {
        if (textEditing) return
        if (view is TextContentView) {
            showTextStyle()
        }
        showLayerTools(view is RasterContentView)
    }

    /**
     * Invoke text edit for selected view. Called when the view that is already in
     * focus clicked.
     *
     * @param view View in focus
     */
    override fun onContentInFocusClicked(view: View) {
        if (view is TextContentView && !textEditing) {
            stateForTitle("TextEditState")?.let { replaceState(it) }
        }
    }

    /**
     * The colour picker's choice goes to the focused text layer.
     */
    override fun onTextColorSelected(color: Int) = content_holder.setTextColor(color)

    override fun onContentRemoved() {
        refreshToolbar()
        refreshLayerList()
    }

    /**
     * A sticker turned upside down by its handle turns its row's preview in the layer list too.
     */
    override fun onRasterViewFlippedVertically(rasterView: RasterContentView) {
        (stateMachine.currentState as? InitialState)?.flipRasterPreview(rasterView)
    }

    /**
     * A mirrored sticker mirrors its row's preview in the layer list too.
     */
    override fun onRasterViewFlippedHorizontally(rasterView: RasterContentView) {
        (stateMachine.currentState as? InitialState)?.mirrorRasterPreview(rasterView)
    }

    override fun onBackgroundClicked() {
        clearContentFocus()
    }

    override fun onAnimationEnded() {
    }

    /**
     * The sticker list that RasterInitialState shows, or null while it is not shown.
     */
    private val contentList: ContentListFragment?
        get() = supportFragmentManager.findFragmentById(R.id.fragment_container) as? ContentListFragment

    /**
     * Adds the image as a new layer in focus. A locked sticker while unpaid opens the purchase
     * screen over it.
     */
    private fun addRasterLayer(provider: ImageProvider, source: String) {
        val rasterView = content_holder.addRasterContent(provider, source, shadowParams)
        content_holder.setViewFocus(rasterView)
        if (provider.isPaid && !isPurchased()) openPurchase(0)
    }

    /**
     * An image picked from the gallery is kept among the saved own images, listed with them and
     * added as an own layer.
     */
    private fun addOwnImage(provider: ImageProvider) {
        OwnImages.getInstance(this).content[provider.getImageIdentifier()] = provider
        contentList?.selectProvider(provider)
        addRasterLayer(provider, "custom")
    }

    /**
     * Closes the full-screen grid and shows the list under it again.
     */
    private fun closeRasterGrid() {
        supportFragmentManager.popBackStack()
        contentList?.showViews()
    }

    /**
     * The gallery's newest images, newest first, at most count of them.
     */
    override fun getProviders(count: Int): MutableList<ImageProvider> {
        val providers = ArrayList<ImageProvider>()
        contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Images.Media.DATA),
            null,
            null,
            MediaStore.Images.Media.DATE_ADDED + " DESC"
        )?.use { cursor ->
            while (providers.size < count && cursor.moveToNext()) {
                val file = File(cursor.getString(0))
                if (file.exists()) providers.add(ImageProvider.fromFile(file))
            }
        }
        return providers
    }

    override fun onProviderPicked(provider: ImageProvider) = addOwnImage(provider)

    /**
     * A long press on the first sticker of the list adds it with the list's source.
     */
    override fun onProviderApplied(provider: ImageProvider) = onSourceChanged(contentList?.sourceType, provider)

    override fun onSourceChanged(sourceType: String?, provider: ImageProvider) = addRasterLayer(provider, sourceType ?: "")

    override fun getCurrentProvider(): ImageProvider? = content_holder.rasterViewInFocus?.imageProvider

    override fun onTypefaceSet(typeface: Typeface) = content_holder.setTextTypeface(typeface)

    override fun onTypefaceChanged(typeface: Typeface) = content_holder.setTextTypeface(typeface)

    override fun onTypefaceSelected(typeface: Typeface) = content_holder.setTextTypeface(typeface)

    /**
     * The list's back button closes the sticker state.
     */
    override fun onPanelHidden() = finishState()

    /**
     * Nothing in the editor follows the list's text mode, so leaving it needs no reset.
     */
    override fun onPanelReset() {
    }

    override fun onCustomSelected(source: String, provider: ImageProvider) {
        closeRasterGrid()
        addRasterLayer(provider, source)
    }

    override fun onProviderSelected(provider: ImageProvider) {
        closeRasterGrid()
        addOwnImage(provider)
    }

    override fun onSourceSelected(source: String) {
        contentList?.selectSource(source)
    }

    /**
     * Builds the initial state's layer list (the tool bar of the Text and DADA app names) from the
     * layers again. The other app names show no list, and none is built before the image shows.
     */
    private fun refreshLayerList() {
        val initialState = stateMachine.currentState as? InitialState ?: return
        if (initialState.getLayerList().view != null && result_image.drawable != null) {
            initialState.showStickerTool()
        }
    }

    /**
     * The layers from the bottom one up, without the focus controls and guides between them.
     */
    private val layerViews get() = content_holder.children.filterIsInstance<ListenerFrameLayout>()

    /**
     * The layer list's rows: the layers from the bottom one up, the focused one chosen.
     */
    override val chosenList: ArrayList<ContentItem>
        get() = layerViews.mapTo(ArrayList()) { ContentItem(it, it == content_holder.viewInFocus) }

    override val backgroundBitmap: Bitmap
        get() = result_image.drawable.toBitmap()

    /**
     * The list's add button opens the layers tool, as the tool bar's does.
     */
    override fun onAddClick() {
        stateForTitle("RasterInitialState")?.let { pushState(it) }
    }

    /**
     * The background's row opens the background tool.
     */
    override fun onReplaceClick() {
        stateForTitle("ChangingBackgroundState")?.let { pushState(it) }
    }

    /**
     * A row's change button focuses its layer; a text opens in its editor.
     */
    override fun onChosenContentClick(frameLayout: ListenerFrameLayout) {
        content_holder.setViewFocus(frameLayout)
        if (frameLayout is TextContentView) stateForTitle("TextEditState")?.let { replaceState(it) }
    }

    /**
     * A row's eye button hides its layer or shows it again.
     */
    override fun onContentClick(frameLayout: ListenerFrameLayout) {
        frameLayout.visibility = if (frameLayout.visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
    }

    /**
     * A row dragged from one place in the list to another moves its layer to the place of the
     * layer that stood there. The list starts with the background, so row i is layer i - 1.
     */
    override fun onItemMoved(from: Int, to: Int) {
        val layers = layerViews.toList()
        content_holder.reattachChild(layers[from - 1], content_holder.indexOfChild(layers[to - 1]))
    }

    /**
     * A row's preview gives its layer the focus.
     */
    override fun onContentChosen(contentView: ListenerFrameLayout) = content_holder.setViewFocus(contentView)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = EditActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The receiver views must be registered before any touch target receives the set.
        registerTouchReceivers()
        // The content holder target stays at the bottom of the stack; refreshEditorController
        // pops down to it.
        touchTargets.push(ContentHolderTouchTarget(touchReceivers))
        setupListeners()
        pushState(InitialState(this, projectsRepository))
        projectsRepository.findProject(projectIdValue)?.let { restoreProject(it) }
        // Posted so image_holder has its size for the resize.
        image_holder.post {
            val request = Picasso.get().load(imageUri)
            request.rotate(result_image.currentRotationAngle)
            request.resize(image_holder.width, image_holder.height)
            request.centerInside()
            request.into(result_image, this)
        }
    }

    override fun onLowMemory() {
        invalidateImageCache()
        super.onLowMemory()
    }

    private fun invalidateImageCache() {
        Picasso.get().invalidate(imageUri)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        popToRoot()
    }

    override fun onResume() {
        val flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN
        window.decorView.systemUiVisibility = flags
        super.onResume()

        scaleDetector = ScaleGestureDetector(this, ScaleListener())

        // Default shadow for new layers: distance half the content margin, blur and opacity half
        // their maxima, angle 135. Every resume overwrites the value.
        val padding = (resources.getDimension(R.dimen.editable_content_margin) / 2).toInt()
        val blur = resources.getInteger(R.integer.shadow_blur_max_value) / 2
        val opacity = resources.getInteger(R.integer.shadow_opacity_max_value) / 2
        shadowParams = RasterShadowParams(padding, blur, opacity, 135)
        stateMachine.currentState?.onResume()
    }

    override fun onPause() {
        stateMachine.currentState?.onPause()
        super.onPause()
    }

    fun onToolSelected(view: View?) {
        // The text tool opens the text state on a new layer.
        if (toolToState(view!!) == "TextEditState") {
            openTextState()
            return
        }
        // A tool whose state is not in the build does nothing.
        pushState(stateForTitle(toolToState(view)) ?: return)
    }

    override fun onTrimMemory(level: Int) {
        invalidateImageCache()
        super.onTrimMemory(level)
    }

    companion object {
        private const val PURCHASE_REQUEST_CODE = 100
        private const val EXTRA_PROJECT_ID = "project_id_extra"
        private const val EXTRA_SOURCE = "source_extra"

        /**
         * Opens the editor on the image. projectId is -1 for a new image; source tells where the
         * image came from ("camera", "library", "collection" or "projects").
         */
        @JvmStatic
        fun start(activity: Activity, uri: Uri, projectId: Long, source: String) {
            activity.startActivity(
                Intent(activity, EditActivity::class.java)
                    .putExtra("source_uri_extra", uri)
                    .putExtra(EXTRA_PROJECT_ID, projectId)
                    .putExtra(EXTRA_SOURCE, source)
            )
        }
    }
}
