package com.tallevan.collage.ui.edit.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Bundle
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
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.tallevan.collage.CollageApplication
import com.tallevan.collage.R
import com.tallevan.collage.ui.activity.BaseActivity
import com.tallevan.collage.ui.edit.fragment.BlendModesFragment
import com.tallevan.collage.ui.edit.fragment.ColorFilterFragment
import com.tallevan.collage.ui.edit.fragment.CropFragment
import com.tallevan.collage.ui.edit.fragment.EditorState
import com.tallevan.collage.ui.edit.fragment.FiltersFragment
import com.tallevan.collage.ui.edit.fragment.FontsFragment
import com.tallevan.collage.ui.edit.fragment.PainterFragment
import com.tallevan.collage.ui.edit.fragment.RasterControlsFragment
import com.tallevan.collage.ui.edit.fragment.RasterListFragment
import com.tallevan.collage.ui.edit.fragment.ShadowFragment
import com.tallevan.collage.ui.edit.fragment.SharingFragment
import com.tallevan.collage.ui.edit.fragment.TextPreferencesFragment
import com.tallevan.collage.ui.edit.fragment.touch.CropTouchMode
import com.tallevan.collage.ui.edit.fragment.touch.EraserTouchMode
import com.tallevan.collage.ui.edit.fragment.touch.FilterTouchMode
import com.tallevan.collage.ui.edit.fragment.touch.InitialTouchMode
import com.tallevan.collage.ui.edit.fragment.touch.LassoTouchMode
import com.tallevan.collage.ui.edit.fragment.touch.LayerTouchMode
import com.tallevan.collage.ui.edit.fragment.touch.PainterTouchMode
import com.tallevan.collage.ui.edit.fragment.touch.TouchMode
import com.tallevan.collage.ui.edit.model.RasterState
import com.tallevan.collage.ui.edit.model.ShadowParams
import com.tallevan.collage.ui.edit.resource.Resource
import com.tallevan.collage.ui.edit.resource.UriResource
import com.tallevan.collage.ui.purchase.PurchaseActivity
import com.tallevan.collage.ui.util.ImageSizeCalculator
import com.tallevan.collage.utils.EraserHelperBitmaps
import com.tallevan.collage.utils.TypefaceUtil
import com.tallevan.collage.utils.UiHelper
import com.tallevan.collage.utils.decodeImageBounds
import com.tallevan.collage.utils.getScreenSize
import com.tallevan.collage.utils.prepareText
import com.tallevan.collage.utils.purchase.PurchaseChecker
import com.tallevan.collage.utils.sizeIndependentContentBounds
import com.tallevan.collage.view.BackButtonRedefinedEditText
import com.tallevan.collage.view.ContentFrameLayout
import com.tallevan.collage.ui.edit.views.CropMaskContainerLayout
import com.tallevan.collage.view.EditFragmentLayout
import com.tallevan.collage.view.EditableContentView
import com.tallevan.collage.view.RasterContentView
import com.tallevan.collage.view.TextContentView
import com.tallevan.collage.view.helper.AutoFitTextWatcher
import com.tallevan.collage.view.helper.LassoPath
import com.tallevan.collage.ui.edit.views.CropMaskLayout
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorDodgeBlendFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDarkenBlendFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDifferenceBlendFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExclusionBlendFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHardLightBlendFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLightenBlendFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMultiplyBlendFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageNormalBlendFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSoftLightBlendFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter
import kotlinx.android.synthetic.main.activity_edit.*
import java.util.HashSet

class EditActivity : BaseActivity(),
    FiltersFragment.Callbacks,
    TextPreferencesFragment.Callbacks,
    RasterListFragment.Callbacks,
    FontsFragment.Callbacks,
    PainterFragment.Callbacks,
    RasterControlsFragment.Callbacks,
    BlendModesFragment.Callbacks,
    ShadowFragment.Callbacks,
    CropFragment.Callbacks,
    ColorFilterFragment.Callbacks,
    SharingFragment.Callbacks,
    ContentFrameLayout.Callbacks,
    Callback {

    private var cropMaskLayout: CropMaskLayout? = null
    private var cropMaskContainerLayout: CropMaskContainerLayout? = null

    private var gpuImage: GPUImage? = null
    private var currentFilter: GPUImageFilter? = null
    private var savedFilter: GPUImageFilter? = null

    private var scaleDetector: ScaleGestureDetector? = null
    private var filterIndex = 0
    private var savedFilterIndex = -1
    private var imageWidth = 0
    private var imageHeight = 0
    private var rotating: Boolean = false
    private var lastFilter: GPUImageTwoInputFilter? = null

    private var eraserHelperLayout: FrameLayout? = null
    private var lassoSelection: EraserHelperBitmaps? = null
    private var backgroundDrawable: RoundedBitmapDrawable? = null
    private var eraserFocusView: View? = null
    private var eraserSize: Int = 0
    private var screenOrientation: Int = 0

    /**
     * Shadow parameters given to newly added raster layers
     */
    private var shadowParams: ShadowParams? = null

    /**
     * Move gesture detector passes the finger movement to the current touch mode
     */
    private var moveDetector: c.a.a.a.b_2? = null

    /**
     * Rotation gesture detector passes the rotation of the pointers
     * to the current touch mode.
     */
    private var rotateDetector: c.a.a.a.c_2? = null

    /**
     * Using the state pattern to manage photo editing transforms
     */
    private val stateMachine = object : EditorState.Machine() {
        override fun onStateChanged(current: EditorState) {
            setState(current)
        }
    }

    private val dimAlpha = 0.65f

    private var purchaseChecker: PurchaseChecker? = PurchaseChecker.getInstance()

    /**
     * Maps a toolbar view to the title of the state it opens
     *
     * @param view the toolbar view
     * @return state title or null
     */
    private fun toolToState(view: View) = when (view.id) {
        R.id.tool_layers -> "RasterInitialState"
        R.id.tool_text -> "TextPreferencesState"
        else -> null
    }

    /**
     * The uri comes from the stream extra, the intent data or the app's own extra, depending on
     * the action; it may be null.
     */
    private val imageUri: Uri? by lazy {
        if (Intent.ACTION_SEND == intent.action) {
            intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        } else if (Intent.ACTION_EDIT == intent.action) {
            intent.data
        } else {
            intent.getParcelableExtra<Uri>("source_uri_extra")
        }
    }

    private val screenSize: Point by lazy { getScreenSize(this, true) }

    private val eraserHelperSize by lazy {
        resources.getDimensionPixelSize(R.dimen.eraser_helper_window_width)
    }

    private val filterThumbWidth by lazy {
        resources.getDimensionPixelSize(R.dimen.filter_thumb_width)
    }

    private val rasterStateHolder: RasterState? by lazy {
        content_holder.rasterViewInFocus?.state
    }

    private var inputMethodManager: InputMethodManager? = null

    private val rasterListFragment: RasterListFragment by lazy {
        supportFragmentManager.findFragmentById(R.id.editor_controls_fragment_container) as RasterListFragment
    }

    /**
     * The mode on top of the stack receives every gesture, and all modes share decoratedViews.
     */
    private val touchModes: TouchMode.Stack = TouchMode.Stack()
    private val decoratedViews: MutableSet<View> = HashSet()

    private fun hasRasterChildren(): Boolean {
        // Only blended rasters count, and every raster must have a state.
        for (i in 0 until content_holder.childCount) {
            if (content_holder.getChildAt(i) is RasterContentView
                && (content_holder.getChildAt(i) as RasterContentView).state!!.isBlended()) {
                return true
            }
        }

        return false
    }

    private fun eraseInFocus(): Boolean {
        // True only for a saved filter index above 0; both 0 and -1 count as false.
        return savedFilterIndex > 0
    }

    private fun setupListeners() {
        button_up.setOnClickListener { resetStateAction() }
        button_action.setOnClickListener { applyStateAction() }
        button_extra_1_action.setOnClickListener { cancelStateAction() }
        button_extra_2_action.setOnClickListener { confirmStateAction() }
        watermark.setOnClickListener {
            // The watermark reacts only in the sharing state.
            if (stateMachine.currentState.toString() != "SharingState") return@setOnClickListener
            if (!isPurchased()) purchaseOrLogStore(2)
        }
        inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?

        new_text.setOnBackPressed(object : BackButtonRedefinedEditText.OnBackPressedListener {
            override fun onBackPressed() {
                // Back with no text in focus discards the input. Otherwise the field is restored
                // to the view's text and the state action runs.
                val textView = content_holder.viewInFocus as TextContentView?
                if (textView == null) {
                    new_text.setText("")
                    return
                }
                new_text.setText(textView.text)
                finishBackPress()
            }
        })

        edit_layout.setOnScreenTouchEventListener(object : EditFragmentLayout.OnScreenTouchEventListener {
            override fun onScreenTouchEvent(event: MotionEvent) {
                // All three detectors get every touch; they are created in onResume and used here
                // with !!.
                scaleDetector!!.onTouchEvent(event)
                moveDetector!!.a(event)
                rotateDetector!!.a(event)
            }
        })

        content_holder.setContentFrameLayoutCallbacks(this)

        stroke_painter_view.setStrokeColor(
            ResourcesCompat.getColor(resources, R.color.color_picker_default_color, null)
        )
        gpuImage = GPUImage(this)
    }

    /**
     * Checks the image preview opacity state during animation
     */
    private fun isFilterPreviewOpaque(): Boolean {
        return filter_preview.alpha == 1f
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

    private fun applyStateAction() = stateMachine.onAction()

    private fun cancelStateAction() = stateMachine.onCancel()

    private fun confirmStateAction() = stateMachine.onConfirm()

    private fun openTextEditor() = pushState(TextEditState(this))

    private fun resetStateAction() = stateMachine.onReset()

    private fun editFocusedText() {
        val textView = content_holder.viewInFocus as TextContentView
        textView.visibility = View.INVISIBLE

        // showTextInput clears the field and resets the typeface, so the view's text and typeface
        // must be set after it.
        showTextInput()

        new_text.setText(textView.text)
        new_text.typeface = textView.typeface

        with(new_text) {
            // Puts the cursor at the end of the text.
            setSelection(length(), length())
        }
    }

    private fun openDocumentPicker() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.type = "image/*"
        startActivityForResult(intent, READ_REQUEST_CODE)
    }

    private fun registerBlackoutViews() {
        decoratedViews.add(image_holder)
        decoratedViews.add(content_holder)
        decoratedViews.add(stroke_painter_view)
    }

    private fun removeEraserHelper() {
        edit_layout.removeView(eraserHelperLayout)
        eraserHelperLayout = null
        backgroundDrawable = null
        eraserFocusView = null
        lassoSelection = null
    }

    /**
     * Drops every touch mode above the initial one
     */
    private fun resetPainterAlpha() {
        while (touchModes.current() !is InitialTouchMode) {
            touchModes.pop()
        }
    }

    private fun resetAndRefresh() {
        clearContentFocus()
        resetPainterAlpha()
    }

    private fun scaleBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap {
        return scaleBitmap(bitmap, width, height, false)
    }

    private fun scaleOriginalBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap {
        return scaleBitmap(bitmap, width, height, true)
    }

    /**
     * Scales the bitmap and draws the strokes and all content layers over it.
     *
     * @param original when true, blended layers are applied with their blend filters
     */
    private fun scaleBitmap(bitmap: Bitmap, width: Int, height: Int, original: Boolean): Bitmap {
        // createScaledBitmap can return the same instance when the size already matches, and copy
        // always makes a new mutable bitmap. The intermediate is recycled only when it is neither
        // the output nor the caller's bitmap.
        val scaled = Bitmap.createScaledBitmap(bitmap, width, height, false)
        val scaledOutput = scaled.copy(Bitmap.Config.ARGB_8888, true)
        if (scaledOutput !== scaled && scaled !== bitmap) {
            scaled.recycle()
        }
        val canvas = Canvas(scaledOutput)
        // Strokes are drawn first, so every content layer lies above them.
        if (stroke_painter_view.hasStrokes()) {
            val painterBitmap =
                Bitmap.createBitmap(stroke_painter_view.width, stroke_painter_view.height, Bitmap.Config.ARGB_8888)
            val painterCanvas = Canvas(painterBitmap)
            stroke_painter_view.draw(painterCanvas)
            // Strokes are scaled without bilinear filtering. Layers are scaled with it in
            // drawRasterOrText.
            val painterScaled = Bitmap.createScaledBitmap(painterBitmap, width, height, false)
            if (painterScaled !== painterBitmap) {
                painterBitmap.recycle()
            }
            canvas.drawBitmap(painterScaled, 0f, 0f, null)
            painterScaled.recycle()
        }
        for (i in 0 until content_holder.childCount) {
            val child = content_holder.getChildAt(i)
            val childScaledBitmap: Bitmap
            val childPaint: Paint
            if (child is TextContentView) {
                childScaledBitmap = drawRasterOrText(child, width, height)
                childPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            } else {
                // The raster in focus contributes only its border here; its content is not drawn.
                if (child === content_holder.rasterViewInFocus) {
                    val borderBitmap = drawRasterBorder(child as RasterContentView, width, height)
                    canvas.drawBitmap(borderBitmap, 0f, 0f, Paint(Paint.ANTI_ALIAS_FLAG))
                    borderBitmap.recycle()
                    continue
                }

                // With original set, a blended raster is composited through its blend filter
                // against everything drawn so far. The filtered frame is then drawn over the whole
                // canvas. Without it, the raster is drawn plainly. Layer order therefore changes
                // the result.
                if (original) {
                    val raster = child as RasterContentView
                    if (raster.state!!.isBlended()) {
                        val filter: GPUImageTwoInputFilter =
                            rasterFilter(raster, raster.state!!.blendMode, width, height)
                        val originalOutput = GPUImage(this)
                        originalOutput.setFilter(filter)
                        canvas.drawBitmap(
                            originalOutput.getBitmapWithFilterApplied(scaledOutput),
                            0f,
                            0f,
                            Paint(Paint.ANTI_ALIAS_FLAG)
                        )

                        filter.destroy()
                        originalOutput.deleteImage()
                        continue
                    }
                }
                childScaledBitmap = drawRasterOrText(child as RasterContentView, width, height)
                childPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            }
            canvas.drawBitmap(childScaledBitmap, 0f, 0f, childPaint)
        }
        return scaledOutput
    }

    private fun drawRasterOrText(
        child: EditableContentView,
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
     * Draws the border of a layer view into a new bitmap
     *
     * @param raster layer view
     * @return bitmap to draw
     */
    private fun drawRasterBorder(raster: RasterContentView, width: Int, height: Int): Bitmap {
        val bufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        val bufferCanvas = Canvas(bufferBitmap)
        bufferCanvas.drawARGB(0, 0, 0, 0)

        val borderView = raster.findViewById<View>(R.id.border_view)
        val borderWidth = borderView.width
        val borderHeight = borderView.height

        val borderBitmap = Bitmap.createBitmap(borderWidth, borderHeight, Bitmap.Config.ARGB_8888)
        borderView.draw(Canvas(borderBitmap))

        // Translate first, then rotate about the border's center, so the copy turns about the same
        // point as the view.
        val matrix = Matrix()
        val x = raster.x + borderView.left
        val y = raster.y + borderView.top
        matrix.postTranslate(x, y)
        matrix.postRotate(raster.rotation, x + borderWidth / 2f, y + borderHeight / 2f)

        bufferCanvas.drawBitmap(borderBitmap, matrix, null)

        borderBitmap.recycle()

        return bufferBitmap
    }

    /**
     * Draws the shadow and the content of a layer view
     *
     * @param bufferCanvas canvas to draw on
     * @param raster layer view
     */
    private fun drawRasterLayer(bufferCanvas: Canvas, raster: RasterContentView) {
        // The shadow is drawn before the content so the content covers it.
        val shadowBitmap = raster.shadowBitmap
        if (shadowBitmap != null) {
            val shadowView = raster.findViewById<View>(R.id.raster_shadow_view) as AppCompatImageView
            val shadowBounds = sizeIndependentContentBounds(shadowView)
            val shadowParams = raster.shadowParams!!
            // The layer rotation is added to the shadow angle before the displacement is computed.
            val offset = raster.getShadowOffset(shadowParams.distance, shadowParams.angle + raster.rotation)
            val left = (shadowBounds.left + offset.x).toInt()
            val top = (shadowBounds.top + offset.y).toInt()
            val shadowRect = Rect(left, top, shadowBounds.width() + left, shadowBounds.height() + top)
            val shadowPaint = Paint()
            shadowPaint.colorFilter = shadowView.colorFilter
            bufferCanvas.drawBitmap(
                prepareText(shadowBitmap, raster.rotation, shadowView.scaleX, shadowView.scaleY),
                null,
                shadowRect,
                shadowPaint
            )
        }
        val contentBounds = sizeIndependentContentBounds(raster.contentView)
        val contentPaint = Paint()
        contentPaint.colorFilter = raster.contentView.colorFilter
        bufferCanvas.drawBitmap(
            prepareText(
                raster.contentView.contentBitmap!!,
                raster.rotation,
                raster.contentView.scaleX,
                raster.contentView.scaleY
            ),
            null,
            contentBounds,
            contentPaint
        )
    }

    /**
     * Creates a preview of the main image blended with the layer
     */
    private fun blendPreview(raster: RasterContentView, blendMode: String): Bitmap {
        // The old GPUImage is released and replaced on every preview. Later users of gpuImage get
        // this new instance with this filter set.
        gpuImage!!.deleteImage()
        gpuImage = GPUImage(this)
        gpuImage!!.setImage(getCroppedBitmap())
        val filter = rasterFilter(raster, blendMode, result_image.width, result_image.height)
        lastFilter = filter
        gpuImage!!.setFilter(filter)
        return gpuImage!!.bitmapWithFilterApplied
    }

    private fun rasterFilter(raster: RasterContentView, blendMode: String, width: Int, height: Int): GPUImageTwoInputFilter {
        val filter: GPUImageTwoInputFilter = createFilterForBlend(blendMode)

        val drawablesBitmap =
            Bitmap.createBitmap(content_holder.width, content_holder.height, Bitmap.Config.ARGB_8888)

        drawRasterLayer(Canvas(drawablesBitmap), raster)

        val scaledRasterOrTextBitmap = Bitmap.createScaledBitmap(drawablesBitmap, width, height, true)
        if (scaledRasterOrTextBitmap != drawablesBitmap) {
            drawablesBitmap.recycle()
        }

        // The second input is scaled to width x height, the same size as the image the filter is
        // applied to.
        filter.setBitmap(scaledRasterOrTextBitmap)

        return filter
    }

    /**
     * Draws a text view
     *
     * @param bufferCanvas canvas to draw on
     * @param textView text view
     */
    private fun drawTextLayer(bufferCanvas: Canvas, textView: TextContentView) {
        val textLayer =
            Bitmap.createBitmap(textView.contentView!!.width, textView.contentView!!.height, Bitmap.Config.ARGB_8888)
        val textCanvas = Canvas(textLayer)
        textView.contentView!!.draw(textCanvas)
        val bounds = sizeIndependentContentBounds(textView.contentView!!)
        bufferCanvas.drawBitmap(
            prepareText(
                textLayer,
                textView.rotation,
                textView.contentView!!.scaleX,
                textView.contentView!!.scaleY
            ),
            null,
            bounds,
            null
        )
        textLayer.recycle()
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
            moveTouchDown(event, radius)
        }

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

            eraserHelperY = content_holder.height - Math.ceil(eraserHelperSize / 2.0).toFloat()
        } else yTranslation = 0f

        eraserFocusView!!.translationY = yTranslation

        return PointF(eraserHelperX, eraserHelperY)
    }

    /**
     * Creates filter according to preview blend mode
     *
     * @param blendMode string representing blend mode
     * @return filter
     */
    private fun createFilterForBlend(blendMode: String): GPUImageTwoInputFilter {
        // Unknown mode names fall back to the normal blend.
        var filter: GPUImageTwoInputFilter = GPUImageNormalBlendFilter()
        when (blendMode) {
            "soft light" -> filter = GPUImageSoftLightBlendFilter()
            "multiply" -> filter = GPUImageMultiplyBlendFilter()
            "color dodge" -> filter = GPUImageColorDodgeBlendFilter()
            "hard light" -> filter = GPUImageHardLightBlendFilter()
            "difference" -> filter = GPUImageDifferenceBlendFilter()
            "exclusion" -> filter = GPUImageExclusionBlendFilter()
            "normal" -> filter = GPUImageNormalBlendFilter()
            "darken" -> filter = GPUImageDarkenBlendFilter()
            "lighten" -> filter = GPUImageLightenBlendFilter()
            "screen" -> filter = GPUImageScreenBlendFilter()
            "overlay" -> filter = GPUImageOverlayBlendFilter()
            else -> filter = GPUImageNormalBlendFilter()
        }
        return filter
    }

    private fun showTextStyle(textColor: Int, typeface: Typeface) {
        if (isTextStateActive()) {
            updateTextStyleTypeface(typeface)
        } else {
            val state = TextPreferencesState(this)
            state.setStyle(textColor, typeface)
            replaceState(state)
        }
    }

    /**
     * Fills the helper window with the part of the bitmap under the finger
     */
    private fun updateEraserHelperBackground(bitmap: Bitmap?, point: PointF) {
        // The region is read in bitmap pixels by dividing out the holder scale, so at scale 0.5 a
        // 200 px helper reads 400 px. Bitmap.createBitmap throws if that region leaves the bitmap.
        val helperBitmap = Bitmap.createBitmap(
            bitmap!!,
            ((point.x - eraserHelperSize / 2f) / image_holder.scaleX).toInt(),
            ((point.y - eraserHelperSize / 2f) / image_holder.scaleY).toInt(),
            (eraserHelperSize / image_holder.scaleX).toInt(),
            (eraserHelperSize / image_holder.scaleY).toInt()
        )
        backgroundDrawable = RoundedBitmapDrawableFactory.create(resources, helperBitmap)
        backgroundDrawable!!.a(true)
        eraserHelperLayout!!.background = backgroundDrawable
    }

    private fun layoutImage(cropFactor: Float) {
        val calculator = ImageSizeCalculator(imageUri!!, this, screenOrientation, cropFactor)
        val controlsY = getEditorControlsY()
        val actionBottom = getButtonActionBottom()
        // The image gets all the height between the top buttons and the controls, and the width
        // follows the aspect ratio. Images shorter than that keep their own size. Example:
        // 1080x1440 with 1400 px available becomes 1050x1400.
        imageHeight = controlsY - actionBottom
        imageWidth = ((imageHeight * calculator.width).toFloat() / calculator.height).toInt()
        val layoutParams = image_holder.layoutParams
        if (calculator.height > imageHeight) {
            layoutParams.height = imageHeight
            layoutParams.width = imageWidth
        } else {
            layoutParams.height = calculator.height
            layoutParams.width = calculator.width
            imageHeight = layoutParams.height
            imageWidth = layoutParams.width
        }
        image_holder.layoutParams = layoutParams

        val resultLayoutParams = result_image.layoutParams
        resultLayoutParams.height = layoutParams.height
        resultLayoutParams.width = layoutParams.width
        result_image.layoutParams = resultLayoutParams
        result_image.setImageSize(Point(resultLayoutParams.width, resultLayoutParams.height))
        image_holder.setVerticalBounds(actionBottom, controlsY)
    }

    private fun updateTextStyleTypeface(typeface: Typeface) {
        val fragment = supportFragmentManager
            .findFragmentById(R.id.editor_controls_fragment_container) as FontsFragment?
        fragment?.selectTypeface(typeface)
    }

    /**
     * Adds the helper window that shows the part of the image under the finger
     */
    private fun moveTouchDown(event: MotionEvent, radius: Int) {
        eraserHelperLayout = FrameLayout(this)
        eraserHelperLayout!!.layoutParams = ViewGroup.LayoutParams(eraserHelperSize, eraserHelperSize)
        edit_layout.addView(eraserHelperLayout)
        eraserHelperLayout!!.x = edit_layout.width / 2 -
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

        // Snapshots exist only when a raster has focus; onLassoTouch and onEraserTouch dereference
        // lassoSelection with !!.
        val rasterView = content_holder.rasterViewInFocus
        if (rasterView != null) {
            val resultBitmap = scaleBitmap(getResultBitmapCopy(), result_image.width, result_image.height)
            lassoSelection = EraserHelperBitmaps(resultBitmap, rasterView)
        }
    }

    /**
     * Unknown and null titles both give TextPreferencesState.
     */
    private fun stateForTitle(title: String?): EditorState = when (title) {
        "MainImageFilterSelectionState" -> MainImageFilterSelectionState(this)
        "CropState" -> CropState(this)
        "RasterInitialState" -> RasterInitialState(this)
        "PainterState" -> PainterState(this)
        else -> TextPreferencesState(this)
    }

    /**
     * Returns to the initial state and pushes the given one
     */
    private fun replaceState(state: EditorState) {
        // Sharing mode is left first, so the watermark alpha and image scale are restored before
        // the stack unwinds.
        if (stateMachine.currentState.toString() == "SharingState") {
            setSharingMode(false)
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

    private fun updateEraserSize(size: Int) {
        if (content_holder.rasterViewInFocus == null) return
        // Converts to content pixels: 40 at scale 0.5 gives 80. Nothing changes when no raster has
        // focus.
        eraserSize = (size / image_holder.scaleX).toInt()
        content_holder.rasterViewInFocus!!.setEraserSize(eraserSize)
    }

    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {

        /**
         * Each scale phase reaches the top touch mode with its begin and end flags.
         */
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            touchModes.current().onScale(detector.scaleFactor, false, false)
            return true
        }

        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            touchModes.current().onScale(detector.scaleFactor, true, false)
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            touchModes.current().onScale(detector.scaleFactor, false, true)
        }
    }

    private inner class RotateListener : c.a.a.a.c_2.b_2() {

        override fun a(detector: c.a.a.a.c_2): Boolean {
            touchModes.current().onRotate(detector.b(), true, false)
            return true
        }

        override fun b(detector: c.a.a.a.c_2): Boolean {
            touchModes.current().onRotate(detector.b(), false, false)
            return true
        }

        override fun c(detector: c.a.a.a.c_2) {
            touchModes.current().onRotate(detector.b(), false, true)
        }
    }

    private inner class MoveListener : c.a.a.a.b_2.b_3() {

        override fun a(detector: c.a.a.a.b_2): Boolean {
            touchModes.current().onMove(detector.b().x, detector.b().y, false, false)
            return true
        }

        override fun b(detector: c.a.a.a.b_2) {
            touchModes.current().onMove(detector.b().x, detector.b().y, false, true)
        }

        override fun c(detector: c.a.a.a.b_2): Boolean {
            touchModes.current().onMove(detector.b().x, detector.b().y, true, false)
            return true
        }
    }

    private inner class RotationAnimationListener : Animation.AnimationListener {

        override fun onAnimationStart(animation: Animation) {
        }

        override fun onAnimationRepeat(animation: Animation) {
        }

        override fun onAnimationEnd(animation: Animation) {
            rotating = false
        }
    }

    override fun setupUi() {
        UiHelper.setup(this)
    }

    fun undoRasterErase() {
        content_holder.rasterViewInFocus!!.undoErase()
    }

    fun showCropMask() {
        image_holder.alpha = 0.0f

        cropMaskContainerLayout = LayoutInflater
            .from(applicationContext)
            .inflate(R.layout.crop_mask, content_holder, false) as CropMaskContainerLayout
        content_holder.addView(cropMaskContainerLayout)

        cropMaskLayout = cropMaskContainerLayout!!.findViewById<CropMaskLayout>(R.id.crop_mask)

        // The crop touch mode decorates only the mask container; hideCropMask pops it.
        touchModes.push(CropTouchMode(object : HashSet<View>(1) {
            init {
                add(cropMaskContainerLayout!!)
            }
        }))

        layoutImage(0f)
        // The image shrinks to 90% only when its laid-out width equals the screen width.
        val scale = if (imageWidth == screenSize.x) 0.9f else 1f

        image_holder.scaleX = scale
        image_holder.scaleY = scale

        result_image.scaleX = scale
        result_image.scaleY = scale

        // The mask gets both the scaled and the unscaled image size.
        cropMaskLayout!!.applyCropFactor(
            getCropFactor(),
            Point(
                (result_image.width * scale).toInt(),
                (result_image.height * scale).toInt()),
            Point(result_image.width, result_image.height)
        )

        cropMaskContainerLayout!!.alpha = 1.0f

        image_holder.animate().alpha(1f).start()
    }

    fun dimStrokePainter() {
        stroke_painter_view.alpha = dimAlpha
    }

    fun canBringForward() = content_holder.canBringForward()

    fun canSendBackward() = content_holder.canSendBackward()

    fun clearStrokes() {
        stroke_painter_view.clear()
    }

    fun bringForward() = content_holder.bringForward()

    fun sendBackward() {
        val child = content_holder.viewInFocus
        if (child != null) {
            val index = detachChild(child)
            if (index != -1) {
                content_holder.moveView(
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
    private fun detachChild(view: EditableContentView): Int {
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
                return if (neighbour !is EditableContentView) i - 1 else i
            }
        }
        return -1
    }

    fun showStrokePainter() {
        stroke_painter_view.animate().alpha(1f).start()
    }

    fun resetToInitialState() {
        while ("InitialState" != stateMachine.currentState.toString()) popState()
        resetAndRefresh()
        updateFilterPreview()
    }

    fun commitTextInput() {
        // The keyboard is hidden and the input closed even when nothing was typed.
        new_text.clearFocus()
        inputMethodManager!!.hideSoftInputFromWindow(new_text.windowToken, 0)
        new_text.visibility = View.GONE

        setBlackoutVisible(false)

        if (!hasTextInput()) return

        // trim drops leading and trailing characters up to the space code, which includes control
        // characters.
        val output = new_text.text.toString().trim { it <= ' ' }
        val textView = content_holder.textViewInFocus
        // With no text in focus, a new text layer is added. Otherwise the hidden view being edited
        // is shown again with the new text.
        if (textView == null) {
            content_holder.addText(output, new_text.typeface)
        } else {
            textView.visibility = View.VISIBLE
            textView.text = output
        }
    }

    fun getContentCount() = content_holder.childCount

    fun getCropFactor() = cropMaskLayout?.appliedCropFactor ?: 0f

    fun getRasterList(): RasterListFragment = rasterListFragment

    fun getSavedFilterIndex() = savedFilterIndex

    fun getStrokeColor() = stroke_painter_view.strokeColor

    fun getStrokeWidth() = stroke_painter_view.strokeWidth.toInt()

    /**
     * Erasing in focus also counts as a change.
     */
    fun hasChanges() = content_holder.hasChanges() || stroke_painter_view.hasStrokes() || eraseInFocus()

    fun isFocusedViewFlipped(): Boolean {
        if (content_holder.viewInFocus != null) return content_holder.viewInFocus!!.isFlipped()
        return false
    }

    fun hasTextInput() = new_text.text!!.isNotEmpty()

    fun hideFilterPreview() {
        filter_preview.animate().alpha(0f).start()
    }

    fun redoRasterErase() {
        content_holder.rasterViewInFocus!!.redoErase()
    }

    fun isNotRotating() = !rotating

    fun finishBackPress() {
        stateMachine.onAction()
    }

    fun showTextInput() {
        new_text.setText("")
        new_text.typeface = TypefaceUtil.getInstance(this)?.defaultTypeface
        new_text.visibility = View.VISIBLE
        new_text.isFocusableInTouchMode = true
        new_text.requestFocus()
        inputMethodManager!!.showSoftInput(new_text, InputMethodManager.SHOW_IMPLICIT)

        setBlackoutVisible(true)
    }

    override suspend fun getResultBitmap(): Bitmap {
        // Picasso's blocking get() throws on the main thread, so this must run off it. Any load
        // error is logged, and the bitmap becomes null.
        val bitmap = try {
            Picasso.get().load(imageUri)
                .rotate(result_image.currentRotationAngle)
                .config(Bitmap.Config.ARGB_8888)
                .get().copy(Bitmap.Config.ARGB_8888, true)
        } catch (e: Exception) {
            l.a.a_2.a(e)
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

        var outputBitmap: Bitmap = scaleOriginalBitmap(cropped, cropPoint.x, cropPoint.y)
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

            val watermarkBitmap = BitmapFactory.decodeResource(resources, R.drawable.watermark_unlocked)
            canvas.drawBitmap(watermarkBitmap, null, canvasRect, null)
        }

        // The filter runs last, over the layers and the watermark already drawn.
        if (eraseInFocus()) {
            outputBitmap = gpuImage!!.getBitmapWithFilterApplied(outputBitmap, true)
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
        val options = decodeImageBounds(applicationContext, imageUri)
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

        val cropRect = result_image.croppedBitmapRect

        return Rect(
            (cropRect.left * widthRatio).toInt(),
            (cropRect.top * heightRatio).toInt(),
            (cropRect.right * widthRatio).toInt(),
            (cropRect.bottom * heightRatio).toInt())
    }

    private fun getCroppedBitmap(): Bitmap {
        // Blended layers are passed through their blend filters when this frame is built.
        return scaleOriginalBitmap(getResultBitmapCopy(), result_image.width, result_image.height)
    }

    private fun getResultBitmapCopy(): Bitmap {
        val matrix = Matrix()
        // The view scale goes into the crop matrix, so a negative scale mirrors the pixels.
        matrix.postScale(result_image.scaleX, result_image.scaleY)
        val savedImage = result_image.bitmap!!.copy(Bitmap.Config.ARGB_8888, true)

        val cropRectBitmap = Bitmap.createBitmap(
                savedImage,
                result_image.croppedBitmapRect.left,
                result_image.croppedBitmapRect.top,
                result_image.croppedBitmapRect.width(),
                result_image.croppedBitmapRect.height(),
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

    private fun getEditorControlsY() = editor_controls_fragment_container.y.toInt()

    override fun onCropFactorChanged(cropFactor: Float) {
        // abs keeps the size positive when scaleX is negative.
        val absScale = Math.abs(result_image.scaleX)
        cropMaskLayout?.applyCropFactor(
            cropFactor,
            Point(
                (result_image.width * absScale).toInt(),
                (result_image.height * absScale).toInt()),
            Point(result_image.width, result_image.height)
        )
    }

    override fun onColorFilterChanged(colorFilter: ColorFilter) {
        content_holder.rasterViewInFocus?.setColorFilter(colorFilter)
    }

    override fun onColorModeChanged(mode: PorterDuff.Mode) = content_holder.setColorMode(mode)

    override fun onTypefaceSelected(typeface: Typeface?) = content_holder.setTextTypeface(typeface)

    override fun onLassoTouch(event: MotionEvent) {
        val point = mapTouchToPoint(event, resources.getDimension(R.dimen.lasso_focus_radius).toInt())
        if (point != null) {
            updateEraserHelperBackground(lassoSelection!!.lassoBitmap, point)
        }
    }

    /**
     * Updates the top buttons for the current state
     */
    fun setState(currentState: EditorState) {
        button_up.setImageResource(currentState.upIcon)
        // A zero icon id disables the button.
        button_up.isEnabled = currentState.upIcon != 0
        button_action.setImageResource(currentState.actionIcon)
        button_action.isEnabled = currentState.actionIcon != 0
        button_extra_1_action.setImageResource(currentState.extraIcon)
        button_extra_1_action.isEnabled = currentState.extraIcon != 0
        button_extra_2_action.setImageResource(currentState.secondExtraIcon)
        button_extra_2_action.isEnabled = currentState.secondExtraIcon != 0

        val extra1Params = button_extra_1_action.layoutParams as ViewGroup.MarginLayoutParams
        val extra2Params = button_extra_2_action.layoutParams as ViewGroup.MarginLayoutParams
        // Only the crop state shows the second extra button. Both buttons are pushed inward by two
        // thirds of the button width, so a 96 px button gets 64 px margins.
        if ("CropState" == currentState.toString()) {
            val margin = (extra1Params.width / 1.5f).toInt()
            extra1Params.marginStart = margin
            extra2Params.marginEnd = margin
            button_extra_2_action.visibility = View.VISIBLE
        } else {
            extra1Params.marginStart = 0
            extra2Params.marginEnd = 0
            button_extra_2_action.visibility = View.GONE
        }
        runOnUiThread {
            button_extra_1_action.layoutParams = extra1Params
            button_extra_2_action.layoutParams = extra2Params
        }
    }

    override fun onShadowParamsChanged(shadowParams: ShadowParams) {
        content_holder.rasterViewInFocus!!.applyShadow(shadowParams)
    }

    fun applyLassoPath(path: LassoPath?) {
        val rasterView = content_holder.rasterViewInFocus!!
        rasterView.applyLasso(path!!)
    }

    override fun onError(e: Exception?) {
    }

    override fun onSourceChanged(newSource: String) {
        getRasterList().setSource(newSource)
    }

    /**
     * Applies the selected raster when a mask is already chosen, otherwise opens the mask state.
     */
    override fun onRasterSelected(source: String?, resource: Resource?) {
        // Outside MaskChosenState, a selection opens that state instead of applying the raster.
        if ("MaskChosenState" != stateMachine.currentState.toString()) {
            val state = MaskChosenState(this, stateMachine)
            state.setSource(source, resource)
            pushState(state)
        } else {
            applyRasterSource(source, resource!!)
            stateMachine.currentState?.refresh()
        }
    }

    override fun onFilterSelected(filter: GPUImageFilter, index: Int) {
        filterIndex = index
        currentFilter = filter
        applyFilterPreview()
    }

    override fun onPainterEraserToggled(enabled: Boolean) {
        stroke_painter_view.setEraserEnabled(enabled)
    }

    override fun isPurchased(): Boolean {
        return purchaseChecker!!.isPurchased()
    }

    fun popState() {
        stateMachine.pop()
    }

    /**
     * Prepares a transaction that shows the fragment in the controls container.
     * The caller commits it.
     */
    @SuppressLint("CommitTransaction")
    fun beginControlsTransaction(fragment: Fragment): FragmentTransaction {
        // The same animation pair serves entering and popping.
        return supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(
                R.anim.slide_in_bottom_top,
                R.anim.slide_out_top_bottom,
                R.anim.slide_in_bottom_top,
                R.anim.slide_out_top_bottom
            )
            .a(R.id.editor_controls_fragment_container, fragment)
            .addToBackStack(null)
    }

    override fun onEraserTouch(event: MotionEvent) {
        val point = mapTouchToPoint(event, eraserSize)
        if (point != null) {
            updateEraserHelperBackground(lassoSelection!!.eraserBitmap, point)
        }
    }

    fun pushState(state: EditorState) {
        stateMachine.push(state)
    }

    override fun setNewRasterShadowParams(shadowParams: ShadowParams) {
        this.shadowParams = shadowParams
    }

    override fun onBlendModeSelected(blendingMode: String) {
        val rasterView = content_holder.rasterViewInFocus!!
        filter_preview.alpha = 1.0f
        filter_preview.setImageBitmap(blendPreview(rasterView, blendingMode))
    }

    override fun onRasterReplaced(source: String, resource: Resource?) {
        // The current state is popped before the new mask state is pushed, so the stack depth
        // stays the same.
        popState()
        val state = MaskChosenState(this, stateMachine)
        state.setSource(source, resource)
        pushState(state)
    }

    fun setFocusedViewFlipped(flipped: Boolean) {
        if (content_holder.viewInFocus == null) return
        content_holder.viewInFocus!!.setFlipped(flipped)
    }

    fun performSystemBack() {
        super.onBackPressed()
    }

    override fun onStrokeWidthChanged(width: Int) = setStrokeWidth(width)

    fun selectRasterSource(source: String, resource: Resource?) {
        val fragment = getRasterList()
        if (getRasterList().getSelectedSource() != source) {
            fragment.setSource(source)
        }
        fragment.setResource(resource)

        applyRasterSource(source, resource!!)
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

    fun prefetchImage() {
        Picasso.get().load(imageUri).fetch()
    }

    override fun onTextColorChanged(textColor: Int) = content_holder.setTextColor(textColor)

    fun setPainterMode(enabled: Boolean) {
        stroke_painter_view.alpha = 1f
        dimContent(enabled)
        if (enabled) {
            // Painter, eraser and lasso modes pop whatever is on top when disabled, so each enable
            // must be paired with one disable.
            touchModes.push(PainterTouchMode(decoratedViews))
        } else {
            touchModes.pop()
        }
    }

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

                val calculator = ImageSizeCalculator(this, cropperRect)
                val availableHeight = getEditorControlsY() - getButtonActionBottom()
                imageHeight = calculator.computeSize(availableHeight).y
                imageWidth = calculator.computeSize(availableHeight).x
                // Taking the larger ratio makes both sides fit. Example: an 800x600 crop into
                // 1000x700 gives a factor of about 0.857 and a 933x700 holder.
                val factor = Math.max(cropperRect.width() / imageWidth, cropperRect.height() / imageHeight)

                // Scale image container view
                val imageLayoutParams = image_holder.layoutParams
                // content_holder and stroke_painter_view get image_holder's size, so layers and
                // strokes stay aligned with the image.
                val contentLayoutParams = content_holder.layoutParams
                val painterLayoutParams = stroke_painter_view.layoutParams

                imageLayoutParams.width = (cropperRect.width() / factor).toInt()
                imageLayoutParams.height = (cropperRect.height() / factor).toInt()

                image_holder.layoutParams = imageLayoutParams
                contentLayoutParams.width = imageLayoutParams.width
                contentLayoutParams.height = imageLayoutParams.height

                content_holder.layoutParams = contentLayoutParams
                painterLayoutParams.width = imageLayoutParams.width
                painterLayoutParams.height = imageLayoutParams.height

                stroke_painter_view.layoutParams = painterLayoutParams

                val imageResultLayoutParams = result_image.layoutParams
                imageResultLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                imageResultLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                result_image.layoutParams = imageResultLayoutParams
                result_image.setCrop(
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

    override fun onContentChanged() {
        updateFilterPreview()
    }

    override fun onStrokeColorChanged(color: Int) = setStrokeColor(color)

    fun setBlackoutVisible(visible: Boolean) {
        image_blackout_layer.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun reflectImage() {
        result_image.setReflected(!result_image.isReflected())
        result_image.scaleX = result_image.scaleX
    }

    override fun onEraserSizeChanged(size: Int) = updateEraserSize(size)

    fun setSharingMode(enabled: Boolean) {
        watermark.animate().alpha(if (enabled && !isPurchased()) 1f else 0f).start()
        if (enabled) {
            image_holder.animate().scaleX(0.9f).scaleY(0.9f).translationX(0f).translationY(0f).start()
            watermark.bringToFront()
        } else {
            image_holder.animate().scaleX(1f).scaleY(1f).start()
        }
    }

    fun hideCropMask() {
        cropMaskLayout = null
        content_holder.removeView(cropMaskContainerLayout!!)
        cropMaskContainerLayout = null
        touchModes.pop()
    }

    override fun getFilterThumbnail(): Bitmap {
        // The preview is hidden while the holder is drawn, and it always ends fully opaque
        // whatever its alpha was before.
        filter_preview.alpha = 0.0f

        val thumb = ThumbnailUtils.extractThumbnail(
            getImageHolderBitmap(),
            filterThumbWidth, filterThumbWidth)

        filter_preview.alpha = 1.0f
        return thumb
    }

    fun setEraserMode(enabled: Boolean) {
        content_holder.setEraserMode(enabled)
        if (enabled) {
            touchModes.push(EraserTouchMode(decoratedViews))
        } else {
            touchModes.pop()
        }
    }

    fun clearContentFocus() {
        content_holder.clearViewFocus()
    }

    override fun getFocusedResource(): Resource? {
        return (content_holder.viewInFocus as? RasterContentView)?.imageProvider
    }

    fun setLassoMode(enabled: Boolean) {
        content_holder.setLassoToolMode(enabled)
        if (enabled) {
            touchModes.push(LassoTouchMode(decoratedViews))
        } else {
            touchModes.pop()
        }
    }

    fun restoreSavedFilter() {
        // With no saved filter and no blended raster, the preview fades out and is cleared.
        if (savedFilter == null && !hasRasterChildren()) {
            filter_preview.animate().alpha(0.0f).start()
            filter_preview.setImageBitmap(null)
            return
        }
        currentFilter = savedFilter
        // -1 means nothing was saved, which selects filter 0.
        filterIndex = if (savedFilterIndex == -1) 0 else savedFilterIndex
        applyFilterPreview()
    }

    override fun onFilterClosed() {
        hideFilterPreview()
    }

    fun setLayerTouchMode(enabled: Boolean) {
        // Disabling pops only when LayerTouchMode is on top.
        if (enabled) {
            touchModes.push(LayerTouchMode(decoratedViews))
        } else if (touchModes.current() is LayerTouchMode) {
            touchModes.pop()
        }
    }

    fun rotateImage() {
        val animation = RotateAnimation(0f,
                90f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animation.duration = 300
        animation.setAnimationListener(RotationAnimationListener())
        // rotating stays true until the 300 ms, 90° animation ends and its listener clears it.
        rotating = true
        result_image.startAnimation(animation)
    }

    override fun getFocusedShadowParams(): ShadowParams {
        return content_holder.rasterViewInFocus?.shadowParams!!
    }

    fun purchaseOrLogStore(type: Int) {
        // The type picks the logged referrer and is also passed on as the list order. Type 0 needs
        // a raster in focus.
        val referrer = when (type) {
            0 -> (content_holder.viewInFocus as RasterContentView?)!!.source + " pack"
            1 -> "Own layer"
            2 -> "Logo remove"
            else -> ""
        }
        CollageApplication.logEvent(
            "Way_to_store",
            "way",
            referrer
        )
        startActivityForResult(
            Intent(this, PurchaseActivity::class.java)
                .putExtra("com.tallevan.collage.ui.purchase.purchase_list_items_order", type),
            PURCHASE_REQUEST_CODE
        )
    }

    fun saveFilterState() {
        savedFilterIndex = filterIndex
        savedFilter = currentFilter
    }

    override fun onStateDone() {
        stateMachine.onDone()
    }

    fun setStrokeColor(color: Int) {
        stroke_painter_view.setStrokeColor(color)
    }

    fun logContentEvents() {
        if (content_holder == null) {
            return
        }
        for (i in 0 until content_holder.childCount) {
            val child = content_holder.getChildAt(i)

            if (child is TextContentView) {
                CollageApplication.logEvent("sections", "section", "Text")
                CollageApplication.logEvent(
                    "fonts",
                    "font",
                    TypefaceUtil.getInstance(this)!!.getName(child.typeface!!)
                )
            } else if (child is RasterContentView) {
                // The "custom" source is logged as "Own layer".
                CollageApplication.logEvent(
                    "sections",
                    "section",
                    if (child.source == "custom")
                        "Own layer"
                    else
                        "Layer"
                )

                CollageApplication.logEvent(
                    "packs",
                    "pack",
                    child.source
                )

                // "normal" blends are not logged.
                if (child.state!!.blendMode != "normal") {
                    CollageApplication.logEvent(
                        "Blend_modes",
                        "blend_mode",
                        child.state!!.blendMode
                    )
                }
            }
        }

        if (stroke_painter_view.hasStrokes()) {
            CollageApplication.logEvent("sections", "section", "Paint")
            CollageApplication.logEvent("drawer", "action", "open")
        }

        if (eraseInFocus()) CollageApplication.logEvent("sections", "section", "Effects")
    }

    /**
     * Draws the image holder into a new bitmap
     */
    override fun getImageHolderBitmap(): Bitmap {
        val bmp =
            Bitmap.createBitmap(image_holder.width, image_holder.height, Bitmap.Config.ARGB_8888)
        val collageCanvas = Canvas(bmp)
        image_holder.draw(collageCanvas)

        return bmp
    }

    fun setStrokeWidth(width: Int) {
        stroke_painter_view.setStrokeWidth(width)
    }

    fun updateFilterPreview() {
        // Nothing renders while the preview is fully opaque; the check is for exactly 1.
        if (isFilterPreviewOpaque()) return

        // Rendering happens only when a blended raster exists or eraseInFocus holds.
        if (hasRasterChildren() || eraseInFocus()) {
            renderFilterToImage()
        }
    }

    override fun onSuccess() {
        // Posted so the image has been measured first.
        result_image.post {
            // The auto-fit width leaves room for four content margins.
            new_text.addTextChangedListener(AutoFitTextWatcher(
                this,
                result_image.measuredWidth - resources.getDimensionPixelSize(R.dimen.editable_content_margin) * 4,
                new_text))

            // 1 marks portrait; a square image counts as portrait.
            screenOrientation = if (result_image.measuredHeight >= result_image.measuredWidth) 1 else 0
            layoutImage(0f)
            // The crop state opens only after the image is laid out.
            pushState(CropState(this))
        }
    }

    fun resetRasterErase() {
        content_holder.rasterViewInFocus!!.resetErase()
    }

    fun enterFilterMode() {
        dimStrokePainter()
        touchModes.push(FilterTouchMode(decoratedViews))
        hideFilterPreview()
    }

    override fun onBackRequested() {
        stateMachine.onBack()
    }

    /**
     * Applies the current filter to the image with its content and shows it in the preview
     */
    private fun applyFilterPreview() {
        val bmp = when {
            // With blended rasters, the blended frame is used. Otherwise strokes and the content
            // holder are drawn over a copy of the image.
            hasRasterChildren() -> getCroppedBitmap()

            else -> {
                val bmp = getResultBitmapCopy()
                val previewCanvas = Canvas(bmp)
                if (stroke_painter_view.hasStrokes()) stroke_painter_view.draw(previewCanvas)
                if (content_holder.childCount != 0) content_holder.draw(previewCanvas)
                bmp
            }
        }

        // A null filter leaves the one already set on gpuImage.
        currentFilter?.let {
            gpuImage!!.setFilter(it)
        }

        // Hide the views while the preview fades in
        content_holder.alpha = 0.0f
        result_image.alpha = 0.0f
        stroke_painter_view.alpha = 0.0f

        // Apply filter to the preview
        filter_preview.animate().alpha(0.0f).withEndAction {
            filter_preview.setImageBitmap(gpuImage!!.getBitmapWithFilterApplied(bmp, true))
            filter_preview.animate().alpha(1.0f).start()
            content_holder.animate().alpha(1.0f).start()
            result_image.animate().alpha(1.0f).start()
            stroke_painter_view.animate().alpha(1.0f).start()
        }.start()
    }

    private fun invalidateImageCache() {
        Picasso.get().invalidate(imageUri)
    }

    private fun renderFilterToImage() {
        val bitmap = if (hasRasterChildren()) getCroppedBitmap() else getImageHolderBitmap()
        gpuImage!!.setImage(bitmap)
        // The filter applies only when eraseInFocus holds; otherwise the unfiltered bitmap is
        // shown.
        if (eraseInFocus()) {
            gpuImage!!.setFilter(currentFilter)
        }
        filter_preview.animate().alpha(0.0f).withEndAction {
            filter_preview.setImageBitmap(
                if (eraseInFocus()) gpuImage!!.bitmapWithFilterApplied else bitmap
            )
            filter_preview.animate().alpha(1.0f).start()
        }.start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A picked document becomes a "custom" layer, and this branch returns before super.
        if (requestCode == READ_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            stateMachine.push(CustomRasterState(this))
            applyRasterSource("custom", UriResource(data!!.data!!))
            return
        }
        // After a successful purchase, the current state is refreshed.
        if (requestCode == PURCHASE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            stateMachine.currentState?.refresh()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        stateMachine.onBack()
    }

    /**
     * Shows the style controls for the view that got the focus.
     *
     * @param view in focus
     */
    override fun onContentFocused(view: View?) {
        // Stores the product of both holder scales.
        content_holder.mainImageScaleFactor = image_holder.scaleX * content_holder.scaleX
        if (view is RasterContentView) {
            val params = content_holder.rasterInFocusParams
            val resource: Resource? = params?.first
            // A focused raster must have both a resource and a source.
            pushRasterEdit(resource!!, params!!.second!!)
        } else if (view is TextContentView) {
            val textParams = content_holder.textInFocusParams!!
            showTextStyle(textParams.second, textParams.first!!)
        }
    }

    /**
     * Invoke text edit for selected view. Called when the view that is already in
     * focus clicked.
     *
     * @param view View in focus
     */
    override fun onContentInFocusClicked(view: View?) {
        if (view is TextContentView) {
            openTextEditor()
            editFocusedText()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit)
        // The blackout views must be registered before any touch mode receives the set.
        registerBlackoutViews()
        // InitialTouchMode stays at the bottom of the stack; resetPainterAlpha pops down to it.
        touchModes.push(InitialTouchMode(decoratedViews))
        setupListeners()
        pushState(InitialState(this))
        // Posted so image_holder has its size for the resize.
        image_holder.post {
            val request = Picasso.get().load(imageUri)
            request.resize(image_holder.width, image_holder.height)
            request.a()
            request.into(result_image, this)
        }
    }

    override fun onLowMemory() {
        invalidateImageCache()
        super.onLowMemory()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val fragmentManager = supportFragmentManager
        var entryCount = fragmentManager.backStackEntryCount
        while (entryCount-- > 0) {
            fragmentManager.e()
        }
    }

    override fun onResume() {
        val flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN
        window.decorView.systemUiVisibility = flags
        super.onResume()

        // Gesture detectors exist only from the first resume on.
        moveDetector = c.a.a.a.b_2(this, MoveListener())

        scaleDetector = ScaleGestureDetector(this, ScaleListener())

        rotateDetector = c.a.a.a.c_2(this, RotateListener())

        // Default shadow for new layers: distance half the content margin, blur and opacity half
        // their maxima, angle 135. Every resume overwrites a value set by
        // setNewRasterShadowParams.
        val padding = (resources.getDimension(R.dimen.editable_content_margin) / 2).toInt()
        val blur = resources.getInteger(R.integer.shadow_blur_max_value) / 2
        val opacity = resources.getInteger(R.integer.shadow_opacity_max_value) / 2
        shadowParams = ShadowParams(padding, blur, opacity, 135, false)
    }

    override fun onToolSelected(view: View?) {
        // Custom content needs a purchase; otherwise the store opens with type 1.
        if (view!!.id == R.id.tool_custom_content) {
            if (isPurchased()) {
                openDocumentPicker()
            } else {
                purchaseOrLogStore(1)
            }
            return
        }
        // A tool id with no title ends up as TextPreferencesState through stateForTitle.
        pushState(stateForTitle(toolToState(view)))
    }

    override fun onTrimMemory(level: Int) {
        invalidateImageCache()
        super.onTrimMemory(level)
    }

    override fun getRasterState(): RasterState? = rasterStateHolder

    /**
     * Opens the raster editing states for the layer that got the focus,
     * or applies the source when a raster state is already shown.
     *
     * @param inputSource resource of the layer
     * @param imageSource source of the layer
     */
    private fun pushRasterEdit(inputSource: Resource, imageSource: String) {
        if (isRasterStateActive()) {
            selectRasterSource(imageSource, inputSource)
            return
        }
        if (imageSource == "custom") {
            replaceState(CustomRasterState(this))
            return
        }
        // RasterInitialState is placed without animation under an animated MaskChosenState, so
        // back leaves the mask state for the initial raster state.
        val rasterInitialState = RasterInitialState(this)
        rasterInitialState.setAnimated(false)
        replaceState(rasterInitialState)

        val maskChosenState = MaskChosenState(this, stateMachine)
        maskChosenState.setSource(imageSource, inputSource)
        maskChosenState.setAnimated(true)
        pushState(maskChosenState)
    }

    /**
     * Compares the resource shown in the view with the new one
     *
     * @param viewSource resource shown in the view
     * @param imageSource new image source resource
     * @return true if the resources differ
     */
    private fun isDifferentSource(viewSource: Resource?, imageSource: Resource?) = imageSource != viewSource

    /**
     * Applies currently edited raster to screen, adding a layer when none is in focus.
     *
     * @param source raster source
     * @param resource raster resource
     */
    private fun applyRasterSource(source: String?, resource: Resource) {
        // A layer is added only when none has focus, and source must not be null.
        if (content_holder.rasterViewInFocus == null) {
            content_holder.addRaster(resource, source!!, shadowParams)
        }

        // Raster content is reset only when the resource differs from the one shown.
        if (isDifferentSource(content_holder.rasterContentViewImageProvider, resource)) {
            content_holder.resetRasterContent()
        }

        content_holder.setRasterSource(source!!, resource)
    }

    companion object {
        private const val PURCHASE_REQUEST_CODE = 100
        private const val READ_REQUEST_CODE = 101
    }
}
