/*
 * Lets the user pick a background from a wallpaper list or a colour list, previews it in a 9:16
 * image and returns its URI to the caller as the activity result. A BackgroundsFragment shows the
 * current list and reports each pick through onBackgroundSelected. That callback records the
 * position for the active list, updates the premium lock and fades the preview over to the new
 * item. The two tab buttons set viewType and run a sliding selector animation, and when it ends
 * the fragment is rebuilt for that list. viewType and both list positions survive recreation
 * through the saved state bundle.
 */
package com.tallevan.collage.ui.activity

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.tallevan.collage.CollageApplication
import com.tallevan.collage.R
import com.tallevan.collage.display.billing.PurchaseChecker
import com.tallevan.collage.display.network.isInternetConnected
import com.tallevan.collage.ui.edit.adapter.BackgroundsListAdapter
import com.tallevan.collage.ui.edit.fragment.BackgroundsFragment
import com.tallevan.collage.ui.edit.fragment.custombackground.BitmapBackground
import com.tallevan.collage.ui.edit.fragment.custombackground.CustomBackground
import com.tallevan.collage.ui.edit.fragment.custombackground.WallpaperBackground
import com.tallevan.collage.ui.purchase.PurchaseActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The activity is its own coroutine scope on the main thread. The scope is cancelled in onDestroy,
 * so work launched from the forward button does not outlive the activity.
 */
class BackgroundsActivity : AppCompatActivity(), BackgroundsFragment.OnBackgroundSelectedListener,
        CoroutineScope by MainScope() {

    /**
     * Null until the first replaceBackgroundFragment call; onResume uses that null to build the
     * list only once per instance.
     */
    private var backgroundsFragment: BackgroundsFragment? = null
    /**
     * The sliding highlight behind the active tab. It is assigned only inside a posted layout
     * callback, so animateSelectorSwitch must not run before that callback.
     */
    private lateinit var selector: View
    /**
     * A strip from the wallpaper button's left edge to the fill button's right edge, added once
     * both buttons have been laid out.
     */
    private lateinit var selectorContainer: View
    private lateinit var screenSize: Point
    /**
     * The item the fragment last reported. The forward button and onSaveInstanceState both read
     * it, so both depend on a selection having been made first.
     */
    private lateinit var customBackground: CustomBackground
    /**
     * Holds either WALLPAPERS_LIST or COLOR_LIST; the tab click handlers change it before their
     * animation starts.
     */
    private var viewType = WALLPAPERS_LIST
    /**
     * Kept separately for each list, so switching tabs reopens each list at its own last
     * selection.
     */
    private var wallpaperListPosition = 0
    private var fillColorListPosition = 0
    /**
     * Preview width in pixels, zero until the layout callback in setupViews computes it; wallpaper
     * loads request this width.
     */
    private var imageWidth = 0
    private val purchaseManager: PurchaseChecker? = PurchaseChecker.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_backgrounds)
        val defaultDisplay = windowManager.defaultDisplay
        screenSize = Point()
        defaultDisplay.getSize(screenSize)
        setupViews()
    }

    /**
     * Cancels the MainScope first, so a pending launch from the forward button stops before the
     * activity is torn down.
     */
    override fun onDestroy() {
        cancel()
        super.onDestroy()
    }

    /**
     * Runs after onCreate and before onResume, so the restored viewType and position reach the
     * fragment that onResume builds. A null bundle falls back to position 0 of the wallpaper list.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        wallpaperListPosition = savedInstanceState?.getInt("wallpaper_list_position") ?: 0
        fillColorListPosition = savedInstanceState?.getInt("fill_color_list_position") ?: 0
        viewType = savedInstanceState?.getInt("view_type") ?: WALLPAPERS_LIST
    }

    override fun onResume() {
        // Immersive full screen mode
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        super.onResume()
        // Skipped when a fragment already exists, for example on return from PurchaseActivity, so
        // the current list and selection are kept.
        if (backgroundsFragment == null) {
            replaceBackgroundFragment(viewType)
        }
    }

    /**
     * Reads the current selection's position from the adapter and stores it under the active list.
     * It then writes both positions and viewType under the keys that onRestoreInstanceState reads.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val adapter = backgroundsFragment?.getBackgroundsList()?.adapter as BackgroundsListAdapter
        val position = adapter.getItemPosition(customBackground)
        if (viewType == WALLPAPERS_LIST) {
            wallpaperListPosition = position
        } else {
            fillColorListPosition = position
        }
        outState.putInt("wallpaper_list_position", wallpaperListPosition)
        outState.putInt("fill_color_list_position", fillColorListPosition)
        outState.putInt("view_type", viewType)
    }

    /**
     * Called by the fragment on each pick; previousPosition is the adapter position that was
     * selected before it.
     */
    override fun onBackgroundSelected(item: CustomBackground, previousPosition: Int) {
        customBackground = item
        val adapter = backgroundsFragment?.getBackgroundsList()?.adapter ?: return
        val position = (adapter as BackgroundsListAdapter).getItemPosition(item)
        if (viewType == WALLPAPERS_LIST) {
            wallpaperListPosition = position
        } else {
            fillColorListPosition = position
        }
        // Pushes the new position and list type back to the fragment, so its selection state
        // matches what is saved here.
        backgroundsFragment?.setSelectedPosition(position)
        backgroundsFragment?.setListType(viewType)

        // The previous row may be scrolled off and have no view holder, in which case nothing is
        // reset. Otherwise it is deselected and made clickable again.
        val viewHolder = backgroundsFragment?.getBackgroundsList()
                ?.findViewHolderForAdapterPosition(previousPosition)
        if (viewHolder != null) {
            viewHolder.itemView.isSelected = false
            viewHolder.itemView.isClickable = true
        }

        // The lock is shown only for premium backgrounds that have not been purchased
        findViewById<ImageView>(R.id.lock_image).visibility =
                if (!purchaseManager!!.isPurchased() && item.isPremium()!!) View.VISIBLE else View.GONE
        swapBackgroundImage(item)
    }

    /**
     * Clears the preview and disables the forward button until a later swap re-enables it. The
     * retry button rebuilds the current list only while a connection is present; otherwise the tap
     * does nothing.
     */
    override fun showErrorState() {
        findViewById<AppCompatImageView>(R.id.background_image).setImageBitmap(null)
        findViewById<AppCompatImageButton>(R.id.btn_forward).isClickable = false
        findViewById<LinearLayout>(R.id.error_container).visibility = View.VISIBLE
        findViewById<AppCompatButton>(R.id.retry_connection).setOnClickListener {
            if (isInternetConnected(applicationContext.getSystemService
                            (Context.CONNECTIVITY_SERVICE) as ConnectivityManager)) {
                replaceBackgroundFragment(viewType)
            }
        }
    }

    /**
     * Wires the tab, cancel and forward buttons at once. Work that needs measured sizes or
     * positions is posted to run after layout, when widths, heights and x values are no longer
     * zero.
     */
    private fun setupViews() {

        val container = findViewById<ConstraintLayout>(R.id.background_activity_container)
        container.post {
            val containerY = findViewById<FrameLayout>(
                    R.id.background_list_fragment_container
            ).y
            val buttonHeight = findViewById<AppCompatImageButton>(R.id.btn_forward).height
            val viewMargin = resources.getDimension(R.dimen.backgrounds_activity_views_margin)
            // The preview fills the space above the list, less two button heights and a margin.
            // With the list at y=1200, buttons 100 high and a 40 margin, the height is 960 and the
            // width is 9*960/16 = 540.
            val imageHeight = containerY - buttonHeight * 2 - viewMargin
            // Keep a 9:16 preview aspect ratio
            imageWidth = (9 * imageHeight / 16).toInt()
            with(findViewById<AppCompatImageView>(R.id.background_image)) {
                layoutParams = layoutParams.apply {
                    height = imageHeight.toInt()
                    width = imageWidth
                }
            }

        }

        // Creating the selector reads the wallpaper button's measured size and position, so it
        // waits for that button's layout pass.
        findViewById<AppCompatImageButton>(R.id.btn_wallpaper).post {
            val layoutParams = ViewGroup.LayoutParams(
                    findViewById<AppCompatImageButton>(R.id.btn_wallpaper).width,
                    findViewById<AppCompatImageButton>(R.id.btn_wallpaper).height
            )
            // A highlight sized like the wallpaper button, placed over the active tab's button
            // (the fill button when a recreated activity restored the colour list).
            selector = View(this)
            container.addView(selector, layoutParams)
            selector.x = findViewById<AppCompatImageButton>(
                    if (viewType == WALLPAPERS_LIST) R.id.btn_wallpaper else R.id.btn_fill).x
            selector.y = findViewById<AppCompatImageButton>(R.id.btn_wallpaper).y
            selector.background = ContextCompat
                    .getDrawable(this, R.drawable.source_background_container)

            findViewById<AppCompatImageButton>(R.id.btn_fill).post {
                // Width runs from the wallpaper button's x to the fill button's right edge. With
                // wallpaper at x=100, fill at x=300 and fill 150 wide, the strip is 350 wide.
                val containerLayoutParams = ViewGroup.LayoutParams(
                        ((findViewById<AppCompatImageButton>(R.id.btn_fill).x +
                                findViewById<AppCompatImageButton>(R.id.btn_fill).width -
                                findViewById<AppCompatImageButton>(R.id.btn_wallpaper).x).toInt()),
                        findViewById<AppCompatImageButton>(R.id.btn_fill).height
                )

                selectorContainer = View(this)
                container.addView(selectorContainer, containerLayoutParams)
                selectorContainer.x = findViewById<AppCompatImageButton>(R.id.btn_wallpaper).x
                selectorContainer.y = findViewById<AppCompatImageButton>(R.id.btn_wallpaper).y
                selectorContainer.background = ContextCompat
                        .getDrawable(this, R.drawable.source_background_container)

                // Dims the inactive tab's button: fill at start, wallpaper when the colour list
                // was restored.
                findViewById<AppCompatImageButton>(
                        if (viewType == WALLPAPERS_LIST) R.id.btn_fill else R.id.btn_wallpaper).alpha = .3f
            }
        }

        // Both tab handlers only set viewType and start the animation; the list swap happens when
        // the animation ends.
        with(findViewById<AppCompatImageButton>(R.id.btn_wallpaper)) {
            setOnClickListener {
                viewType = WALLPAPERS_LIST
                animateSelectorSwitch(viewType)
            }
        }

        with(findViewById<AppCompatImageButton>(R.id.btn_fill)) {
            setOnClickListener {
                viewType = COLOR_LIST
                animateSelectorSwitch(viewType)
            }
        }

        with(findViewById<AppCompatImageButton>(R.id.btn_cancel)) {
            setOnClickListener { onBackPressed() }
        }

        with(findViewById<AppCompatImageButton>(R.id.btn_forward)) {
            setOnClickListener {

                // An unpurchased premium pick is not returned. Instead it logs the store visit and
                // opens PurchaseActivity with request code 100, and this activity stays open.
                if (customBackground.isPremium()!! && !purchaseManager!!.isPurchased()) {
                    CollageApplication.logEvent("Way_to_store", "way", "Collection")
                    startActivityForResult(
                        Intent(this@BackgroundsActivity, PurchaseActivity::class.java)
                            .putExtra(
                                "com.tallevan.collage.ui.purchase.purchase_list_items_order",
                                3
                            ),
                        100
                    )
                    return@setOnClickListener
                }

                // The URI is obtained inside the coroutine, and finish runs only after the result
                // intent carrying BACKGROUND_URI_KEY has been set.
                launch(Dispatchers.Main) {
                    val uri = customBackground.getUri(applicationContext)

                    setResult(
                            Activity.RESULT_OK,
                            Intent().apply {
                                putExtra(BACKGROUND_URI_KEY, uri)
                            }
                    )
                    finish()
                }
            }
        }
    }

    /**
     * Makes the active tab fully opaque and unclickable, so it cannot restart its own animation.
     * The other tab is dimmed to 0.3 alpha and kept clickable.
     */
    private fun updateButtonStates() {
        if (viewType == WALLPAPERS_LIST) {
            with(findViewById<AppCompatImageButton>(R.id.btn_wallpaper)) {
                alpha = 1f
            }
            with(findViewById<AppCompatImageButton>(R.id.btn_fill)) {
                alpha = .3f
            }
            with(findViewById<AppCompatImageButton>(R.id.btn_wallpaper)) {
                isClickable = false
            }
            with(findViewById<AppCompatImageButton>(R.id.btn_fill)) {
                isClickable = true
            }
        } else {
            with(findViewById<AppCompatImageButton>(R.id.btn_fill)) {
                alpha = 1f
            }
            with(findViewById<AppCompatImageButton>(R.id.btn_wallpaper)) {
                alpha = .3f
            }
            with(findViewById<AppCompatImageButton>(R.id.btn_fill)) {
                isClickable = false
            }
            with(findViewById<AppCompatImageButton>(R.id.btn_wallpaper)) {
                isClickable = true
            }
        }
    }

    /**
     * Fades the preview out over ANIMATION_DURATION, swaps its content in the end action, then
     * fades it back in. The end action also hides any error message and re-enables the forward
     * button.
     */
    private fun swapBackgroundImage(background: CustomBackground) {
        findViewById<AppCompatImageView>(R.id.background_image)
            .animate().alpha(0f).setDuration(ANIMATION_DURATION).withEndAction {
                findViewById<LinearLayout>(R.id.error_container).visibility = View.GONE
                findViewById<AppCompatImageButton>(R.id.btn_forward).isClickable = true
                // Bitmap backgrounds are shown directly, with no network check. Any other type is
                // cast to WallpaperBackground, so a different subclass would fail the cast.
                when (background) {
                    is BitmapBackground -> {
                        findViewById<AppCompatImageView>(R.id.background_image)
                            .setImageBitmap(background.getBitmap())
                    }
                    else -> {
                        // An uncached wallpaper with no connection gets the error state instead.
                        // The preview is faded back in before returning, because the final fade-in
                        // below is skipped.
                        if (!background.isCached()!! && !isInternetConnected(applicationContext.getSystemService
                                        (Context.CONNECTIVITY_SERVICE) as ConnectivityManager))
                        {
                            showErrorState()
                            findViewById<AppCompatImageView>(R.id.background_image).animate()
                                .alpha(1f).setDuration(ANIMATION_DURATION).start()
                            return@withEndAction
                        }
                        (background as WallpaperBackground).getResource().apply {
                            // The load is sized to the preview width from setupViews, which is
                            // still zero if the layout callback has not run.
                            setWidth(imageWidth)
                        }.loadInto(findViewById(R.id.background_image))
                    }
                }

                // Runs for both bitmap and wallpaper content, restoring the alpha that the
                // fade-out at the start set to 0.
                findViewById<AppCompatImageView>(R.id.background_image).animate()
                    .alpha(1f).setDuration(ANIMATION_DURATION).start()
            }.start()
    }

    /**
     * Reopens the chosen list at its remembered position; for example, COLOR_LIST opens at
     * fillColorListPosition.
     */
    private fun replaceBackgroundFragment(viewType: Int) {
        val position = if (viewType == WALLPAPERS_LIST) wallpaperListPosition else fillColorListPosition
        val newFragment = BackgroundsFragment.newInstance(viewType, position)
        // Stored before the commit, so later callbacks and onSaveInstanceState reach the new
        // fragment.
        backgroundsFragment = newFragment

        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.background_list_fragment_container, newFragment)
        transaction.commit()
    }

    /**
     * Moves the selector between tabs in three steps of ANIMATION_DURATION / 3 each, which is 66
     * ms with Long division. Going to the colour tab it widens in place, slides, then slides onto
     * the fill button while shrinking back. Going to the wallpaper tab it widens while sliding,
     * slides onto the wallpaper button, then shrinks.
     */
    private fun animateSelectorSwitch(viewType: Int) {
        val buttonWidth = findViewById<AppCompatImageButton>(R.id.btn_wallpaper).width
        val widenedWidth = (buttonWidth * 1.5f).toInt()
        // With a button 100 wide, the widened selector is 150 wide and the target translation is
        // fill x minus 50. A selector whose left edge sits there ends at the fill button's right
        // edge.
        val desiredTranslation = findViewById<AppCompatImageButton>(R.id.btn_fill).x - (widenedWidth -
            buttonWidth)
        val duration = ANIMATION_DURATION / 3

        val selectorWidening = ValueAnimator.ofInt(buttonWidth, widenedWidth).setDuration(duration)
        val selectorScaleDown = ValueAnimator.ofInt(widenedWidth, buttonWidth).setDuration(duration)

        // Width changes are assigned through layoutParams, so each animation frame lays out the
        // selector at its new width.
        selectorWidening.addUpdateListener { animation ->
            with(selector) {
                layoutParams = layoutParams.apply {
                    width = animation.animatedValue as Int
                }
            }
        }
        selectorScaleDown.addUpdateListener { animation ->
            with(selector) {
                layoutParams = layoutParams.apply {
                    width = animation.animatedValue as Int
                }
            }
        }

        val selectorTranslation =
            ObjectAnimator.ofFloat(selector, View.TRANSLATION_X, desiredTranslation).setDuration(
                duration)

        // One outer set drives the whole switch, so its start and end listeners fire once per tap.
        val animationSet = AnimatorSet()
        animationSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}

            // Button states and the new list fragment are applied only once the whole sequence has
            // finished.
            override fun onAnimationEnd(animation: Animator) {
                updateButtonStates()
                replaceBackgroundFragment(viewType)
            }

            override fun onAnimationCancel(animation: Animator) {}

            // The preview fades out and its bitmap is cleared while the selector moves. It stays
            // transparent until the next swapBackgroundImage fades it in, and the
            // ViewPropertyAnimator starts on its own without a start call.
            override fun onAnimationStart(animation: Animator) {
                findViewById<AppCompatImageView>(R.id.background_image).animate()
                    .alpha(0f)
                    .withEndAction {
                        findViewById<AppCompatImageView>(R.id.background_image).setImageBitmap(null)
                    }
            }
        })

        if (viewType == COLOR_LIST) {
            val selectorTranslationRight = ObjectAnimator.ofFloat(selector,
                    View.TRANSLATION_X,
                    findViewById<AppCompatImageButton>(R.id.btn_fill).x).setDuration(duration)
            // setDuration on the inner set gives both of its children the same step duration.
            val scaleDownAnimationSet = AnimatorSet().apply {
                playTogether(selectorTranslationRight, selectorScaleDown)
                setDuration(duration)
            }
            animationSet.playSequentially(selectorWidening, selectorTranslation, scaleDownAnimationSet)
        } else {
            val widenAndTranslateAnimationSet = AnimatorSet().apply {
                playTogether(selectorTranslation, selectorWidening)
                setDuration(duration)
            }
            val selectorTranslationLeft = ObjectAnimator.ofFloat(selector,
                    View.TRANSLATION_X,
                    findViewById<AppCompatImageButton>(R.id.btn_wallpaper).x).setDuration(duration)
            animationSet.playSequentially(widenAndTranslateAnimationSet, selectorTranslationLeft, selectorScaleDown)
        }

        animationSet.start()
    }

    /**
     * WALLPAPERS_LIST and COLOR_LIST are the viewType values passed to BackgroundsFragment and
     * saved in the bundle. ANIMATION_DURATION is in milliseconds.
     */
    companion object {
        private const val WALLPAPERS_LIST = 0
        private const val COLOR_LIST = 1
        private const val ANIMATION_DURATION = 200L
        private const val BACKGROUND_URI_KEY = "background_uri"
    }
}
