/*
 * Runs each view under Robolectric with native graphics, so drawing goes into real bitmaps. layOut
 * gives a view an exact size at the origin and drawn paints it once into a new bitmap of that
 * size. The back-button field tests share tappedField, which puts the field in a focused activity
 * window and taps it, and press, which sends keys through the window. Each test builds its own
 * view, so nothing carries over between tests.
 */
package com.tallevan.collage.view

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import com.tallevan.collage.ui.edit.views.CropMaskContainerLayout
import com.tallevan.core.R
import com.tallevan.core.ui.edit.views.CropMaskLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The older views of com.tallevan.collage that are in the build. No layout or code of the program
 * uses them, so each is made, laid out and drawn on its own.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CollageViewsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Both specs are EXACTLY, so the view gets exactly width x height whatever it would ask for,
     * and width and height read back as these values after layout.
     */
    private fun layOut(view: View, width: Int, height: Int) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, width, height)
    }

    /**
     * The view must be laid out first: createBitmap throws when the width or height is zero.
     */
    private fun drawn(view: View): Bitmap =
        Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

    /** The field as a layout makes it, in a window, tapped. */
    private fun tappedField(): BackButtonRedefinedEditText {
        // windowFocusChanged(true) gives the window focus, which the field needs before a tap can
        // focus it and keys can reach it.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().windowFocusChanged(true).get()
        val field = BackButtonRedefinedEditText(activity, Robolectric.buildAttributeSet().build())
        activity.setContentView(field)
        // Runs the posted attach and layout work before any touch is sent.
        ShadowLooper.idleMainLooper()
        // A down and an up at (10, 10) with the same event time, which the view takes as one tap.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) field.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, action, 10f, 10f, 0))
        ShadowLooper.idleMainLooper()
        return field
    }

    /** A key pressed and released through the window's input stages, as a hardware keyboard gives it. */
    private fun press(field: BackButtonRedefinedEditText, keyCode: Int) {
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) field.viewRootImpl.dispatchInputEvent(KeyEvent(action, keyCode))
        // Delivery through the input stages can be queued, so the looper is run before the caller
        // reads the field.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun autoFitTextViewTakesTheTextOfItsLayout() {
        // The text can only come from android:text in the attribute set, so this shows the
        // constructor passes attrs on.
        val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "Hello").build()
        assertEquals("Hello", AutoFitTextView(app, attrs).text.toString())
    }

    @Test
    fun aSecondCropOfARotatedImageRotatesItOnce() {
        val view = CropAllowedImageView(app)
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888))
        layOut(view, 200, 100)
        // The view is laid out and drawn once at 200x100 before the angle is set, so the crops run
        // on an image already shown.
        drawn(view)
        view.currentRotationAngle = 90f
        // Only the orientation is asserted: 100x200 is the 200x100 image turned once; turned by
        // both crops it would be 200x100 again.
        repeat(2) { view.applyCrop(RectF(0f, 0f, 50f, 50f), Rect(0, 0, 50, 50)) }
        assertEquals(Point(100, 200), Point(view.bitmap!!.width, view.bitmap!!.height))
    }

    @Test
    fun aTapFocusesTheBackButtonField() {
        assertTrue(tappedField().isFocused)
    }

    @Test
    fun hardwareKeysTypeIntoTheBackButtonField() {
        val field = tappedField()
        press(field, KeyEvent.KEYCODE_A)
        press(field, KeyEvent.KEYCODE_B)
        // A, B, then delete leaves "a": letters arrive lower-case without shift, and delete
        // removes the last one typed.
        press(field, KeyEvent.KEYCODE_DEL)
        assertEquals("a", field.text.toString())
    }

    @Test
    fun oneBackPressReachesTheListenerOnce() {
        val field = tappedField()
        var backPresses = 0
        field.setOnBackPressed { backPresses++ }
        // press sends a down and an up, so a count of 1 shows the listener runs for only one of
        // the two events.
        press(field, KeyEvent.KEYCODE_BACK)
        assertEquals(1, backPresses)
    }

    @Test
    fun theColorPaletteFillsItsNewWidth() {
        val picker = ColorPickerView(app)
        layOut(picker, 100, 50)
        drawn(picker)
        // x 150 lies beyond the first 100-pixel width, so an opaque pixel there shows the palette
        // was drawn again at 200.
        layOut(picker, 200, 50)
        assertEquals(255, Color.alpha(drawn(picker).getPixel(150, 25)))
    }

    @Test
    fun thePaddedSwitcherKeepsItsControlsWhole() {
        val switcher = TwoWaySwitcher(app)
        switcher.setLeftControlIcon(GradientDrawable().apply { setSize(48, 48) })
        switcher.setRightControlIcon(GradientDrawable().apply { setSize(48, 48) })
        // Padding on the left and top only; the control should still come out a square of the
        // smaller of its measured sides.
        switcher.setPadding(16, 16, 0, 0)
        switcher.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        switcher.layout(0, 0, switcher.measuredWidth, switcher.measuredHeight)
        val control = switcher.leftControl
        val size = minOf(control.measuredWidth, control.measuredHeight)
        assertEquals(Point(size, size), Point(control.width, control.height))
    }

    @Test
    fun resetCropCentersTheMaskAgain() {
        // crop_mask.xml with this container in place of the program's.
        val inflater = LayoutInflater.from(app).cloneInContext(app)
        // Only the container is built here, matched by its class name suffix; null for any other
        // tag lets the inflater make those views itself.
        inflater.factory2 = object : LayoutInflater.Factory2 {
            override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? =
                if (name.endsWith(".CropMaskContainerLayout")) CropMaskContainerLayout(context, attrs) else null

            override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? = onCreateView(null, name, context, attrs)
        }
        val container = inflater.inflate(R.layout.crop_mask, null) as CropMaskContainerLayout
        val mask = container.findViewById<CropMaskLayout>(R.id.crop_mask_layout)
        // An 800x600 image centred in 1000x1000: a square mask of 600 at (200, 200).
        mask.setImageAndContainerSize(1f, Point(800, 600), Point(1000, 1000))
        assertEquals(200f, mask.translationX)
        // The first argument of -50 moves the mask left: 200 - 50 = 150.
        container.adjustCrop(-50f, 0f, 0f)
        assertEquals(150f, mask.translationX)
        container.resetCrop()
        // Setting the same sizes after resetCrop must put the mask back at 200, so the -50 offset
        // must not survive the reset.
        mask.setImageAndContainerSize(1f, Point(800, 600), Point(1000, 1000))
        assertEquals(200f, mask.translationX)
    }
}
