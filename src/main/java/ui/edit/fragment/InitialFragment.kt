/*
 * Shows a horizontal strip of content previews for the host activity, which must implement
 * Listener and supply the item list and the background bitmap. setupContent is the entry point. It
 * adds a background thumbnail at the front of the listener's list and a widget icon at the end,
 * builds a ContentAdapter whose choose callback runs through onContentChosen, and attaches drag
 * handling plus one-time hint popups. The flip, choose, remove and refresh methods only act while
 * an adapter exists, so they do nothing before setupContent or after releaseViews.
 */
package ui.edit.fragment

import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.graphics.drawable.toBitmap
import androidx.core.view.drawToBitmap
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.data.AppPreferences
import app.image.fragmentContentSize
import app.image.hideView
import app.image.showView
import app.ui.binding.SingleRecyclerBinding
import com.tallevan.core.R
import com.tallevan.core.view.BitmapContentFrame
import com.tallevan.core.view.ListenerFrameLayout
import com.tallevan.core.view.RasterContentView
import app.content.ChosenContentViewHolder
import app.content.ContentAdapter
import app.content.ContentItem
import edit.state.PopupAnimator
import edit.state.PopupFactory
import touch.ItemTouchCallback

class InitialFragment : Fragment() {

    /**
     * The host activity must implement this; setupContent changes chosenList in place and then
     * passes that same list object to ContentAdapter.
     */
    interface Listener : ContentAdapter.AdapterListener, ContentAdapter.ContentChooseCallback {

        val chosenList: ArrayList<ContentItem>

        val backgroundBitmap: Bitmap
    }

    private val preferences: AppPreferences by lazy { AppPreferences(requireContext()) }

    private val appName: String by lazy { resources.getString(R.string.app_name) }

    private val thumbnailSize: Int by lazy { resources.getDimensionPixelSize(R.dimen.thumbnail) }

    /**
     * The cast runs on first access, so a host activity that does not implement Listener fails
     * there with ClassCastException.
     */
    private val listener: Listener by lazy { activity as Listener }

    private lateinit var binding: SingleRecyclerBinding

    /**
     * Null until setupContent and again after releaseViews; every method that uses it goes through
     * a safe call, so those calls do nothing while it is null.
     */
    private var adapter: ContentAdapter? = null

    private var itemTouchHelper: ItemTouchHelper? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SingleRecyclerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only the layout manager is set here; the items arrive later, when setupContent swaps in
        // the adapter.
        binding.recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    /**
     * Adapter tap path: scroll to and mark the item locally first, then tell the activity.
     */
    private fun onContentChosen(chosenContentView: ListenerFrameLayout) {

        chooseContent(chosenContentView)

        listener.onContentChosen(chosenContentView)
    }

    fun removeContent(chosenContentView: ListenerFrameLayout) {
        adapter?.removeItem(chosenContentView)
    }

    /**
     * Detaches the touch helper before dropping the references, so drag handling stops on the
     * recycler; the binding is kept, so setupContent can attach again later.
     */
    fun releaseViews() {
        binding.root.hideView()

        itemTouchHelper?.attachToRecyclerView(null)
        itemTouchHelper = null

        adapter = null

        binding.recyclerView.adapter = null
    }

    fun flipHorizontal(rasterContentView: RasterContentView) {
        adapter?.apply {

            // An item scrolled off screen has no bound holder, so the lookup returns null and no
            // animation runs.
            val holder = binding.recyclerView.findViewHolderForAdapterPosition(indexOf(rasterContentView))
            if (holder != null) {

                val content = (holder as ChosenContentViewHolder).preview

                // Animating scaleX from its current value to its negation mirrors the preview, and
                // a second call undoes it: 1 to -1, then -1 to 1.
                ObjectAnimator.ofFloat(
                    content,
                    View.SCALE_X,
                    content.scaleX,
                    -content.scaleX
                ).start()
            }
        }
    }

    fun flipVertical(rasterContentView: RasterContentView) {
        adapter?.apply {

            val holder = binding.recyclerView.findViewHolderForAdapterPosition(indexOf(rasterContentView))
            if (holder != null) {

                val content = (holder as ChosenContentViewHolder).preview

                // Same toggle as flipHorizontal, applied to scaleY.
                ObjectAnimator.ofFloat(
                    content,
                    View.SCALE_Y,
                    content.scaleY,
                    -content.scaleY
                ).start()
            }
        }
    }

    fun refreshAdapter() {
        adapter?.notifyDataSetChanged()
    }

    fun refreshChosen() {
        adapter?.refreshChosen()
    }

    fun chooseContent(chosenContentView: ListenerFrameLayout) {
        adapter?.apply {
            val position = indexOf(chosenContentView)
            // A view not in the adapter gives -1, and skipping it avoids scrolling to an invalid
            // position.
            if (position != -1) {
                binding.recyclerView.scrollToPosition(position)
                chooseItem(chosenContentView)
            }
        }
    }

    fun setupContent() {

        val binding = binding

        // For these two app names the strip is never built, so adapter stays null and every
        // adapter-backed call does nothing.
        if (appName == "TATTOO" || appName == "LittleTattoo") {
            return
        }

        // Scales and centre-crops the background into a square whose side is the thumbnail
        // dimension.
        val backgroundBitmap = ThumbnailUtils.extractThumbnail(listener.backgroundBitmap, thumbnailSize, thumbnailSize)

        val chosenList = listener.chosenList

        // The background goes at index 0 and the widget at the end; the hint methods read
        // positions 1 and 2, the entries right after the background.
        appendBackgroundContent(chosenList, backgroundBitmap)

        val widget = VectorDrawableCompat.create(resources, R.drawable.ic_widget, null)!!

        appendWidget(chosenList, widget.toBitmap())

        // The trailing lambda sends adapter choices through onContentChosen instead of straight to
        // the listener.
        adapter = ContentAdapter(chosenList, listener) { onContentChosen(it) }

        adapter!!.apply {

            val recyclerView = binding.recyclerView

            // Passing true removes and recycles the views left by any earlier adapter.
            recyclerView.swapAdapter(this, true)

            itemTouchHelper = ItemTouchHelper(ItemTouchCallback(this))

            itemTouchHelper!!.attachToRecyclerView(recyclerView)

            binding.root.showView()

            // Brings the currently chosen item into view when the strip first appears.
            recyclerView.scrollToPosition(indexOf(chosen.view))

            showHintPopup()

            showTipIfNeeded(this)
        }
    }

    private fun appendBackgroundContent(list: ArrayList<ContentItem>, rasterBitmap: Bitmap) {
        list.add(0, ContentItem(BitmapContentFrame(requireContext(), rasterBitmap), false))
    }

    private fun appendWidget(list: ArrayList<ContentItem>, widgetBitmap: Bitmap) {
        list.add(ContentItem(BitmapContentFrame(requireContext(), widgetBitmap), false))
    }

    private fun showHintPopup() {

        // The isAdded check keeps requireActivity from throwing once the fragment is detached; the
        // flag is cleared before the popup shows, so a later call skips it.
        if (!isAdded || !preferences.isAddLayerHintNeeded) {
            return
        }

        preferences.isAddLayerHintNeeded = false

        PopupAnimator.INSTANCE.show(requireActivity(), PopupFactory.INSTANCE, R.layout.tip_prelude, 300) { popup ->

            popup.contentView.findViewById<View>(R.id.btnOk).apply {

                // Fades the popup out, then dismisses it and calls the listener's add action, so
                // the add action runs only after the fade ends.
                setOnClickListener { view ->

                    popup.contentView
                        .animate()
                        .alpha(0f)
                        .withEndAction {
                            popup.dismiss()
                            listener.onAddClick()
                        }
                        .start()
                }

                // Posting waits until after layout, when the recycler's item views have
                // coordinates to read.
                post {

                    animate()
                        .alpha(1f)
                        .withStartAction {

                            // Place the button over the second list item's upper image
                            val recyclerView = binding.recyclerView

                            val itemHolder = recyclerView.findViewHolderForAdapterPosition(1)!!
                            val itemView = itemHolder.itemView
                            val itemX = itemView.x

                            val frame = recyclerView.parent as View
                            // Combines the item's x with the zUpper image's y plus the top offset
                            // of the recycler's parent to get the button's position.
                            val itemY = itemView.findViewById<ImageView>(R.id.zUpper).y + frame.top

                            x = itemX
                            y = itemY
                        }
                }
            }
        }
    }

    private fun showTipIfNeeded(adapter: ContentAdapter) {

        // Needs at least four items: the background, the two entries shown at positions 1 and 2,
        // and the widget at the end.
        if (!isAdded || adapter.itemCount < 4 || !preferences.isSwapLayersHintNeeded) {
            return
        }

        preferences.isSwapLayersHintNeeded = false

        PopupAnimator.INSTANCE.show(requireActivity(), PopupFactory.INSTANCE, R.layout.tip_swap, 300) { popup ->

            val firstPreview = popup.contentView.findViewById<ImageView>(R.id.firstImageView)

            val secondPreview = popup.contentView.findViewById<ImageView>(R.id.secondImageView)

            // Snapshots of the items at positions 1 and 2 fill the two previews, which
            // startSplitAnimation then animates within the fragment's content size.
            firstPreview.setImageBitmap(adapter.getItem(1).view.drawToBitmap())

            secondPreview.setImageBitmap(adapter.getItem(2).view.drawToBitmap())

            PopupAnimator.INSTANCE.startSplitAnimation(
                this@InitialFragment.fragmentContentSize,
                firstPreview,
                secondPreview
            )
        }
    }
}
