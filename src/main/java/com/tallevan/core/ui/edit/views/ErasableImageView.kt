/*
 * An image view that lets the user erase parts of its bitmap with finger strokes and with lasso
 * polygons, and hands back the edited bitmap. The drawable's bitmap is copied once into
 * sourceBitmap. refreshResult rebuilds resultBitmap by applying every lasso to that copy, and
 * redrawStrokes then clears the pixels under each stroke on the same bitmap through eraseCanvas.
 * All edit state lives in a swappable Params object. The drawable must be a BitmapDrawable, and
 * initPaint (through resetTouch or setParams) must run before setEraserWidth or any touch.
 */
package com.tallevan.core.ui.edit.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Pair
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import java.util.LinkedList
import kotlin.math.max
import kotlin.math.min

class ErasableImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * sourceBitmap is null until refreshResult copies the drawable's bitmap, and setImageDrawable
     * resets it to null; onDraw uses that null check to tell whether resultBitmap exists.
     */
    private var sourceBitmap: Bitmap? = null
    private var resultBitmap: Bitmap? = null
    private var paint: Paint? = null
    private var eraseCanvas: Canvas? = null
    private var erasing = false
    private var params = Params()
    private var savedParams = Params.deepCopy(params)
    /**
     * These getters read through params on each access, so they follow whichever Params setParams
     * installed.
     */
    private val strokes get() = params.strokes
    private val strokeWidths get() = params.strokeWidths
    private val undoStack get() = params.undoStack
    private var currentStroke: Stroke? = null
    private var lastX = 0f
    private var lastY = 0f
    private val dirtyRect = RectF()
    private val viewRect = Rect()

    // Each erasure polygon is drawn as a mask, then the previous result is composited through it
    private fun applyStrokes(base: Bitmap?): Bitmap {
        // The base is copied to a mutable bitmap; with no lassos that copy is returned as is.
        var resultBitmap = base!!.copy(Bitmap.Config.ARGB_8888, true)
        if (undoStack.isNotEmpty()) {
            // push adds at the head of the LinkedList, so this loop visits lassos from the most
            // recently added to the oldest. Each stored polygon must hold at least one point.
            for (pair in undoStack) {
                val bitmap = Bitmap.createBitmap(base.width, base.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)

                val path = Path()
                val points = pair.first
                path.moveTo(points[0].x, points[0].y)
                for (i in 1 until points.size) {
                    path.lineTo(points[i].x, points[i].y)
                }
                path.close()

                val mergePaint = Paint(Paint.ANTI_ALIAS_FLAG)
                canvas.drawPath(path, mergePaint)

                // The filled polygon is the destination and the previous result is the source. For
                // example, with SRC_OUT only the pixels outside the polygon survive.
                mergePaint.xfermode = PorterDuffXfermode(pair.second)
                canvas.drawBitmap(resultBitmap, 0f, 0f, mergePaint)
                resultBitmap = bitmap
            }
        }

        return resultBitmap
    }

    private fun updateDirtyRect(x: Float, y: Float) {
        dirtyRect.left = min(lastX, x)
        dirtyRect.right = max(lastX, x)
        dirtyRect.top = min(lastY, y)
        dirtyRect.bottom = max(lastY, y)
    }

    /**
     * Widens the rect only on the side where the point lies beyond the current edge.
     */
    private fun expandDirtyRect(historicalX: Float, historicalY: Float) {
        if (historicalX < dirtyRect.left) {
            dirtyRect.left = historicalX
        } else if (historicalX > dirtyRect.right) {
            dirtyRect.right = historicalX
        }
        if (historicalY < dirtyRect.top) {
            dirtyRect.top = historicalY
        } else if (historicalY > dirtyRect.bottom) {
            dirtyRect.bottom = historicalY
        }
    }

    private fun extendStroke(x: Float, y: Float) {
        updateDirtyRect(x, y)
        expandDirtyRect(x, y)
        currentStroke!!.lineTo(x, y)
    }

    private fun handleTouch(e: MotionEvent) {
        if (!erasing) {
            return
        }

        // Maps view pixels to bitmap pixels: with a 500-pixel-wide view and a 1000-pixel bitmap, a
        // touch at x 100 becomes 200.
        val x = 1f * e.x / this.width * sourceBitmap!!.width
        val y = 1f * e.y / this.height * sourceBitmap!!.height

        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                currentStroke = Stroke().also { strokes.add(it) }
                currentStroke!!.moveTo(x, y)
            }
            MotionEvent.ACTION_MOVE -> extendStroke(x, y)
            MotionEvent.ACTION_UP -> {
                extendStroke(x, y)
                // Duplicates the current width so that the finished stroke keeps its width at its
                // own index, and a fresh current-width entry stays last. Between strokes,
                // strokeWidths.size is therefore strokes.size + 1.
                strokeWidths.add(strokeWidths[strokeWidths.size - 1])
            }
            MotionEvent.ACTION_CANCEL -> {
                extendStroke(x, y)
                strokeWidths.add(strokeWidths[strokeWidths.size - 1])
            }
        }

        if (e.action != MotionEvent.ACTION_DOWN) {
            val width = strokeWidths[strokeWidths.size - 1]
            // The rect is padded by half the current width on each side so the round caps of the
            // segment are covered.
            invalidate(
                    (dirtyRect.left - width / 2).toInt(),
                    (dirtyRect.top - width / 2).toInt(),
                    (dirtyRect.right + width / 2).toInt(),
                    (dirtyRect.bottom + width / 2).toInt()
            )
        }

        lastX = x
        lastY = y
    }

    private fun redrawStrokes() {
        // The last width has no stroke yet once a stroke is finished, so the loop stops when the
        // index reaches strokes.size.
        for ((i, width) in strokeWidths.withIndex()) {
            if (i == strokes.size) {
                break
            }
            paint!!.strokeWidth = width
            strokes[i].apply {
                // A stroke made only of a move has no segment to draw, so it is drawn as a point
                // at its start, which the round cap turns into a dot.
                if (dot) {
                    eraseCanvas!!.drawPoint(startX, startY, paint!!)
                } else {
                    eraseCanvas!!.drawPath(this, paint!!)
                }
            }
        }
    }

    private fun hasStrokes() = strokes.isNotEmpty()
    private fun hasUndo() = undoStack.isNotEmpty()

    private fun initPaint() {
        refreshResult()

        paint = Paint(Paint.DITHER_FLAG).apply {
            color = Color.BLACK
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            // CLEAR makes the covered pixels transparent. Redrawing the same strokes again leaves
            // the result unchanged, which is why onDraw can repeat redrawStrokes on each frame.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }
    }

    private fun refreshResult() {
        if (drawable == null) {
            return
        }

        if (resultBitmap != null) {
            // The old result is recycled unless it is the source bitmap itself.
            if (!resultBitmap!!.isRecycled && resultBitmap != sourceBitmap) {
                resultBitmap!!.recycle()
            }
        }

        if (sourceBitmap == null) {
            sourceBitmap = Bitmap.createBitmap((drawable as BitmapDrawable).bitmap)
        }

        // The result holds only the lasso edits. Callers that want strokes shown call
        // redrawStrokes afterwards.
        resultBitmap = applyStrokes(Bitmap.createBitmap(sourceBitmap!!).copy(Bitmap.Config.ARGB_8888, true))
        eraseCanvas = Canvas(resultBitmap!!)
    }

    fun addLassoPath(points: List<PointF>, mode: PorterDuff.Mode) {
        val scaledPoints = mutableListOf<PointF>()

        // Points arrive in view pixels and are stored in bitmap pixels. takeLassoPoints applies the
        // inverse scale.
        val widthScale = 1f * sourceBitmap!!.width / this.width
        val heightScale = 1f * sourceBitmap!!.height / this.height

        // With a 1000-pixel bitmap in a 500-pixel view the scale is 2, so a point at x 100 is
        // stored as 200.
        for (point in points) {
            scaledPoints.add(PointF(point.x * widthScale, point.y * heightScale))
        }

        undoStack.push(Pair(scaledPoints, mode))
        // Rebuilding the result drops the stroked pixels, so the strokes are drawn again right
        // after.
        refreshResult()
        redrawStrokes()
        invalidate()
    }

    val contentBitmap get() =
            if (drawable == null) null else {
                if (hasStrokes() || hasUndo())
                    resultBitmap // erased
                else
                    (drawable as BitmapDrawable).bitmap // original
            }

    fun setEraseMode(value: Boolean) {
        erasing = value
    }

    fun resetTouch() {
        initPaint()
        redrawStrokes()
    }

    fun clearStrokes() {
        if (strokes.isEmpty()) return

        strokes.clear()
        // Keeps only the last entry, the current width, so the next stroke still finds a width to
        // use.
        strokeWidths.subList(0, strokeWidths.size - 1).clear()
        refreshResult()
        invalidate()
    }

    fun clearErasures() {
        if (undoStack.isNotEmpty()) {
            undoStack.clear()
            refreshResult()
            redrawStrokes()
        }
        invalidate()
    }

    /**
     * Drops both the strokes and the lasso erasures.
     */
    fun clearEraser() {
        clearStrokes()
        clearErasures()
    }

    /**
     * True when strokes or erasures differ from those at the last snapshotParams.
     */
    val hasChanges: Boolean
        get() = params != savedParams

    fun snapshotParams() {
        savedParams = Params.deepCopy(params)
    }

    /**
     * The view then works on the given params itself, so the caller's object follows later edits.
     */
    fun setParams(params: Params) {
        // Installing new params means the result has to be rebuilt from their lassos and strokes.
        this.params = params
        resetTouch()
    }

    fun takeLassoPoints(): List<PointF> {
        val scaledPoints = mutableListOf<PointF>()
        if (undoStack.isNotEmpty()) {
            // This reverses addLassoPath: with a 500-pixel view and a 1000-pixel bitmap the scale
            // is 0.5, so a stored x of 200 returns as 100. With no lassos an empty list is
            // returned.
            val widthScale = width.toFloat() / sourceBitmap!!.width
            val heightScale = height.toFloat() / sourceBitmap!!.height
            for (point in undoStack.pop().first) {
                scaledPoints.add(PointF(point.x * widthScale, point.y * heightScale))
            }
            refreshResult()
            redrawStrokes()
            invalidate()
        }
        return scaledPoints
    }

    fun undo(): Boolean {
        if (strokes.isEmpty()) {
            return false
        }
        strokes.remove(strokes.last())
        // the last entry of strokeWidths is the current width, so the last stroke's width is second to last
        strokeWidths.removeAt(strokeWidths.size - 2)
        // The rebuilt result carries no strokes; the remaining ones are painted again by onDraw
        // while erase mode is on.
        refreshResult()
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        if (sourceBitmap == null) {
            super.onDraw(canvas)
            return
        }

        viewRect.right = width
        viewRect.bottom = height
        if (erasing) {
            redrawStrokes()
        }
        // The result is stretched over the whole view, using the drawable's own paint.
        canvas.drawBitmap(resultBitmap!!, null, viewRect, (drawable as BitmapDrawable).paint)
    }

    /**
     * Touches are consumed only in erase mode, so otherwise they pass on to other handlers.
     */
    override fun onTouchEvent(event: MotionEvent) = if (erasing) {
        handleTouch(event)
        true
    } else {
        false
    }

    fun setEraserWidth(value: Int) {
        // The width arrives in view pixels: a value of 20 with a 1000-pixel bitmap in a 500-pixel
        // view becomes 40.
        val widthScale = 1f * sourceBitmap!!.width / this.width
        val realValue = value * widthScale
        // Only the current-width entry changes, so finished strokes keep their widths.
        strokeWidths[strokeWidths.size - 1] = realValue
        paint!!.strokeWidth = realValue
        paint!!.maskFilter = BlurMaskFilter(5f, BlurMaskFilter.Blur.SOLID)
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        // The next refreshResult then copies the new drawable's bitmap; until that runs, onDraw
        // falls back to the default drawing.
        sourceBitmap = null
    }


    /**
     * The erase state. The default seeds the current-width entry that handleTouch and undo rely on
     * being last in strokeWidths.
     */
    data class Params(
        val strokes: ArrayList<Stroke> = ArrayList(),
        val strokeWidths: ArrayList<Float> = arrayListOf(50f),
        val undoStack: LinkedList<Pair<List<PointF>, PorterDuff.Mode>> = LinkedList(),
    ) {
        companion object {
            /**
             * New lists with the same entries, so edits to one side do not show in the other.
             */
            fun deepCopy(params: Params) =
                Params(ArrayList(params.strokes), ArrayList(params.strokeWidths), LinkedList(params.undoStack))
        }
    }

    /**
     * Keeps track of whether the path has had any line segment yet, and of the point where it
     * started.
     */
    class Stroke : Path() {
        var dot = true
            private set
        var startX = -1f
            private set
        var startY = -1f
            private set

        override fun lineTo(x: Float, y: Float) {
            super.lineTo(x, y)
            if (dot) {
                dot = false
            }
        }

        override fun moveTo(x: Float, y: Float) {
            // The -1 marker means only the first moveTo sets the start point.
            if (startX == -1f || startY == -1f) {
                startX = x
                startY = y
            }
            super.moveTo(x, y)
        }
    }
}
