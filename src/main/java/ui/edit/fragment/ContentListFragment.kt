/*
 * Drives one picker list that switches between three modes: raster sources, typefaces and the
 * user's own image thumbnails. Above it sits a horizontal provider bar that marks the current
 * source. Each public switch (setTypeface, showProvider, selectSource, applyTextSource,
 * showOwnImages, onThumbnailSelected) clears the other adapter fields and attaches the new adapter
 * through applyAdapter. The scroll listener is added only when entering raster mode and removed
 * when leaving it. The sourceType string is the shared state: the "source_extra" argument seeds it
 * in onStart, bar taps and raster scrolling update it, and the bar and any fragment tagged
 * "grid_tag" are kept in step with it. Selections go out through Callbacks, which the host context
 * must implement; long-pressed items open a blurred popup that can delete a cached provider.
 */
package ui.edit.fragment

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.BillingManager
import eightbitlab.com.blurview.RenderScriptBlur
import com.tallevan.core.ui.edit.activity.EditActivity
import com.tallevan.core.ui.edit.utils.ImageProvider
import com.tallevan.core.model.ResourceSet
import app.data.ImageCache
import eightbitlab.com.blurview.BlurView
import app.image.FontRegistry
import app.image.WindowViewUtils
import imageloader.AnimRes
import imageloader.BoolRes
import imageloader.IntegerRes
import imageloader.LayoutIds
import imageloader.ResourceIds
import imageloader.StringRes
import listener.ProviderListener
import app.picker.BaseThumbnailAdapter
import picker.PickerThumbnailAdapter
import app.picker.ContentSourceAdapter
import picker.SourcePickerAdapter
import picker.TypefacePickerAdapter
import edit.state.PopupFactory
import app.editor.raster.RasterPackPresenter
import raster.RasterListView
import thumbnail.ThumbnailHolder
import kotlin.math.abs

/**
 * Serves as the listener for raster pack loading, provider changes and thumbnail holder events,
 * all routed to the methods below.
 */
class ContentListFragment : BaseRecyclerFragment(), RasterListView, ProviderListener,
    ThumbnailHolder.Listener {

    /**
     * Touched only when a popup delete runs, so the cache is first created then.
     */
    private val imageCache by lazy { ImageCache.getInstance(requireContext()) }

    /**
     * Must be set before text mode selects an item: applyTypefaceToAdapter and
     * applySource("text_creation") dereference it with !!. It is filled by withTypeface,
     * setTypeface or FontRegistry's default.
     */
    private var typeface: Typeface? = null
    /**
     * Casts the activity to AppCompatActivity on first use, so it must first be touched after the
     * fragment is attached.
     */
    private val packPresenter: RasterPackPresenter by lazy {
        RasterPackPresenter(
            this,
            requireActivity() as AppCompatActivity
        )
    }

    /**
     * Source key shared by the bar, the raster list and the grid fragment; null means no source is
     * chosen.
     */
    var sourceType: String? = null
        private set
    private var imageProvider: ImageProvider? = null
    /**
     * Mode switches set the field of the mode being shown and null the others; the create* helpers
     * fill these fields as a side effect.
     */
    private var rasterAdapter: SourcePickerAdapter? = null
    private var textAdapter: TypefacePickerAdapter? = null
    private var gridAdapter: PickerThumbnailAdapter? = null

    private val providerAdapter by lazy { ContentSourceAdapter(requireContext(), this) }
    /**
     * This integer resource is also used as a bar index by restoreTextSelection.
     */
    private val spanCount by lazy { requireContext().resources.getInteger(IntegerRes.spanCount) }
    private val appName by lazy { requireContext().getString(StringRes.appName) }
    /**
     * The `as` cast throws ClassCastException on first use if the host context does not implement
     * Callbacks.
     */
    private val callbacks by lazy { context as Callbacks }

    // Keeps the source bar in sync with the raster item scrolled into view.
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        // On each scroll state change, reads the source of the first visible raster item. If it
        // differs from sourceType, the bar scrolls to that source and selects it. For example, if
        // item 5 belongs to source A while sourceType is B, sourceType becomes A.
        override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
            val adapter = rasterAdapter ?: return
            if (adapter.itemCount == 0) return
            val position = layoutManager.findFirstVisibleItemPosition()
            if (position == RecyclerView.NO_POSITION) return
            val current = adapter.sourceAt(position)
            if (current != sourceType) {
                storeSource(current)
                val pos = providerAdapter.indexOfSourceName(sourceType)
                binding.recyclerView.scrollToPosition(pos)
                providerAdapter.selectPosition(pos)
            }
        }
    }

    override fun getLayoutId() = LayoutIds.contentList

    /**
     * When text mode is not active, this only switches into it; the posted applyTypefaceToAdapter
     * then selects the new typeface. Otherwise a typeface missing from the list (index -1) changes
     * nothing beyond storing it.
     */
    fun setTypeface(newTypeface: Typeface) {
        typeface = newTypeface
        val adapter = textAdapter
        if (adapter == null) {
            getRecyclerView()?.removeOnScrollListener(scrollListener)
            rasterAdapter = null
            gridAdapter = null
            applyAdapter(createTextAdapter())
            return
        }

        // After selecting, selectDefaultItem resets sourceType to the source of bar item 0.
        val position = adapter.indexOf(newTypeface)
        if (position != -1) {
            selectIndex(position)
            selectDefaultItem()
        }
    }

    /**
     * If raster mode is not active, the first call only switches into it and reloads packs. The
     * provider is not selected and the host is not notified until a later call.
     */
    fun showProvider(provider: ImageProvider?) {
        if (rasterAdapter == null) {
            textAdapter = null
            gridAdapter = null
            packPresenter.refreshPacks()
            applyAdapter(createRasterAdapter())
            getRecyclerView()?.addOnScrollListener(scrollListener)
            return
        }
        val adapter = rasterAdapter!!
        // A null provider throws here. If the provider is not in the list, the position falls back
        // to the first item of the current source.
        var pos = adapter.indexOfProvider(provider!!)
        if (pos == RecyclerView.NO_POSITION && sourceType != null) pos = adapter.indexOfSource(sourceType!!)
        // A provider that is already current is selected at once. A different one is only scrolled
        // to, on a posted runnable, leaving selection to the scroll listener.
        if (imageProvider == provider) {
            selectIndex(pos)
        } else {
            val rv = getRecyclerView()!!
            rv.post { scrollToPosition(pos) }
        }
        callbacks.onSourceChanged(sourceType, provider)
    }

    /**
     * Offset 0 puts the item flush with the list's leading edge.
     */
    private fun scrollToPosition(position: Int) {
        layoutManager.scrollToPositionWithOffset(position, 0)
    }

    override fun onStart() {
        super.onStart()
        // A hidden fragment skips the initial source setup when it starts.
        if (!isHidden) applyInitialSource()
    }

    /**
     * Forces raster mode, then highlights the source in the bar and selects its first raster item.
     * After the first block rasterAdapter is always set, so the source must be non-null for the !!
     * below.
     */
    fun selectSource(source: String?) {
        if (rasterAdapter == null) {
            textAdapter = null
            gridAdapter = null
            packPresenter.refreshPacks()
            applyAdapter(createRasterAdapter())
            getRecyclerView()?.addOnScrollListener(scrollListener)
        }
        sourceType = source
        val position = providerAdapter.indexOfSourceName(source)
        providerAdapter.setSelectedItem(position)
        binding.recyclerView.scrollToPosition(position)
        rasterAdapter?.let { selectIndex(it.indexOfSource(source!!)) }
    }

    /**
     * Records the key without touching the bar or the list.
     */
    fun storeSource(source: String?) {
        sourceType = source
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        // binding.recyclerView is the horizontal provider bar; the picker list comes from
        // getRecyclerView().
        binding.recyclerView.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.recyclerView.adapter = providerAdapter
        // Attaching here makes raster mode, the createAdapter default, track scrolling from the
        // start.
        getRecyclerView()?.addOnScrollListener(scrollListener)
        binding.backButton.setOnClickListener { onBackClick(it) }
    }

    override fun onSetsChanged(sets: List<ResourceSet>) {
        // The bar is redrawn only when addResourceSets reports a change.
        if (providerAdapter.addResourceSets(sets)) {
            providerAdapter.notifyDataSetChanged()
        }
        // With no source argument, the default bar item is restored; otherwise the current source
        // is re-highlighted in the refreshed bar.
        if (!hasSourceExtra()) {
            restoreTextSelection()
        } else if (sourceType != null) {
            val position = providerAdapter.indexOfSourceName(sourceType!!)
            providerAdapter.selectPosition(position)
            binding.recyclerView.scrollToPosition(position)
        }
    }

    /**
     * A bar tap always ends in raster mode. The host's panel is reset only when leaving text mode.
     */
    override fun onThumbnailSelected(key: String) {
        if (rasterAdapter == null) {
            if (textAdapter != null) {
                callbacks.onPanelReset()
                textAdapter = null
            }
            gridAdapter = null
            packPresenter.refreshPacks()
            applyAdapter(createRasterAdapter())
            getRecyclerView()?.addOnScrollListener(scrollListener)
        }
        // An unknown key returns early, leaving sourceType unchanged.
        sourceType = providerAdapter.getSourceNameForThumb(key) ?: return
        rasterAdapter?.let { selectIndex(it.indexOfSource(sourceType!!)) }
        if (hasGridFragment()) {
            (parentFragmentManager.findFragmentByTag("grid_tag") as RasterGridFragment?)
                ?.selectSource(sourceType)
        }
    }

    override fun onItemLongPressed(holder: ThumbnailHolder) {
        val provider = holder.provider ?: return
        val adapter = rasterAdapter
        // Only the first raster item (index 0) reacts to a long press, and it is applied after a
        // 600 ms delay. holder.provider is read again when the delay ends.
        if (adapter != null && adapter.indexOfProvider(provider) == 0) {
            holder.itemView.postDelayed({
                callbacks.onProviderApplied(holder.provider!!)
            }, 600)
        }
    }

    override fun showPopup(holder: ThumbnailHolder) {
        val recycler = getRecyclerView()
        // The popup fills the view two levels above the list's parent, shown at the bottom, and
        // blurs that same view with radius 20.
        val listParent = (recycler?.parent?.parent) as ViewGroup
        val popupParent = listParent.parent as ViewGroup
        val popupView = LayoutInflater.from(context).inflate(LayoutIds.popupItem, null)
        val popup = PopupFactory.INSTANCE.createPopup(popupView).apply {
            width = popupParent.width
            height = popupParent.height
            showAtLocation(popupParent, Gravity.BOTTOM, 0, 0)
        }
        val thumb = popup.contentView.findViewById<ImageView>(ResourceIds.layerImage)
        val bar = popup.contentView.findViewById<LinearLayout>(ResourceIds.deleteLayout)
        (popup.contentView as BlurView).setupWith(popupParent)
            .setBlurRadius(20f)
            .setBlurAlgorithm(RenderScriptBlur(requireContext()))
        // The popup fades in; its start triggers the floating thumbnail and the delete bar.
        popup.contentView.animate().alpha(1f).withStartAction {
            animateLayerIn(thumb, holder, bar)
        }.start()
        popup.contentView.setOnClickListener { onPopupBackgroundClick(popup, it) }
        bar.setOnClickListener { onPopupItemClick(holder, popup, it) }
    }

    /**
     * Copies the pressed item's size, bitmap, color filter and scale onto the popup's image at the
     * item's window position, then grows it 1.2 times. The bar appears once growth ends. The
     * item's drawable must be a BitmapDrawable, or the cast throws.
     */
    private fun animateLayerIn(
        thumb: ImageView,
        holder: ThumbnailHolder,
        bar: LinearLayout,
    ) {
        val params = thumb.layoutParams
        params.width = holder.itemView.width
        params.height = holder.itemView.height
        thumb.layoutParams = params
        val drawable = holder.imageView.drawable as BitmapDrawable
        thumb.setImageBitmap(drawable.bitmap)
        thumb.colorFilter = holder.imageView.colorFilter
        thumb.scaleX = holder.imageView.scaleX
        thumb.scaleY = holder.imageView.scaleY
        val position = intArrayOf(0, 0)
        holder.itemView.getLocationInWindow(position)
        thumb.x = position[0].toFloat()
        thumb.y = position[1].toFloat()
        thumb.animate().scaleX(holder.imageView.scaleX * 1.2f)
            .scaleY(holder.imageView.scaleY * 1.2f).withEndAction {
                animateLayerAlpha(bar, thumb)
            }.start()
        // Keeps the enlarged thumbnail on screen. With content width 1080 and an item 200 wide, an
        // item whose right edge passes 1080 gets translationX 1080 - 240 = 840.
        if (thumb.x < 0) thumb.animate().translationX(0f).start()
        else if (thumb.x + holder.itemView.width > (WindowViewUtils.getFragmentContentSize(this).x))
            thumb.animate().translationX(WindowViewUtils.getFragmentContentSize(this).x - holder.itemView.width * 1.2f)
                .start()
    }

    /**
     * The bar is placed at the start of its fade, once the thumbnail has finished growing.
     */
    private fun animateLayerAlpha(bar: LinearLayout, thumb: ImageView) {
        bar.animate().alpha(1f).withStartAction {
            positionLayer(thumb, bar)
        }.start()
    }

    private fun positionLayer(thumb: ImageView, bar: LinearLayout) {
        // Centers the bar over the thumbnail: thumb.x 300, thumb 200 wide, bar 400 wide gives 300
        // - 100 = 200. The result is then clamped into 0 to content width minus bar width.
        var leftMargin = thumb.x - abs(thumb.width - bar.width) / 2f
        if (leftMargin < 0) leftMargin = 0f
        else if (leftMargin + bar.width > (WindowViewUtils.getFragmentContentSize(this).x))
            leftMargin = (WindowViewUtils.getFragmentContentSize(this).x - bar.width).toFloat()
        bar.x = leftMargin
        // Puts the bar 1.2 bar heights above the thumbnail: thumb.y 500 with bar height 100 gives
        // 380.
        bar.y = thumb.y - bar.height * 1.2f
    }

    /**
     * A tap outside the bar fades the popup out before dismissing it.
     */
    private fun onPopupBackgroundClick(popup: PopupWindow, popupView: View) {
        popup.contentView.animate().alpha(0f).withEndAction { dismissPopupToEditor(popup) }
            .start()
    }

    /**
     * sourceType must be non-null here. The grid is added over android.R.id.content under
     * "grid_tag", which hasGridFragment and the sync code look up. It goes on the back stack, so
     * Back removes it.
     */
    fun showGridFragment() {
        setViewsVisible(false)
        activity?.supportFragmentManager!!.beginTransaction()
            .setCustomAnimations(AnimRes.enter, AnimRes.exit, AnimRes.enter, AnimRes.exit)
            .add(android.R.id.content, RasterGridFragment.newInstance(sourceType!!), "grid_tag")
            .addToBackStack(null)
            .commit()
    }

    /**
     * Reverses the fade-out done by showGridFragment.
     */
    fun showViews() {
        setViewsVisible(true)
    }

    /**
     * Does nothing when text mode is active. Otherwise it switches to text mode, resets to the
     * default typeface, reports it to the host and moves the bar to item 0. It then pushes the
     * typeface and source into an open grid.
     */
    override fun applyTextSource() {
        if (textAdapter != null) return
        getRecyclerView()?.removeOnScrollListener(scrollListener)
        rasterAdapter = null
        gridAdapter = null
        applyAdapter(createTextAdapter())
        typeface = FontRegistry.instance.defaultTypeface
        callbacks.onTypefaceSet(typeface!!)
        selectDefaultItem()
        if (hasGridFragment()) {
            val grid = parentFragmentManager.findFragmentByTag("grid_tag") as RasterGridFragment?
            val currentTypeface = typeface
            if (currentTypeface != null && grid != null) {
                grid.withTypeface(currentTypeface).selectSource(sourceType)
            }
        }
    }

    /**
     * Builder-style setters meant for use before the view exists; they store values but update no
     * UI.
     */
    fun withTypeface(typeface: Typeface): ContentListFragment = apply {
        this.typeface = typeface
    }

    fun withProvider(provider: ImageProvider): ContentListFragment = apply {
        this.imageProvider = provider
    }

    /**
     * Does nothing when own-images mode is active. When the premiumCustom resource is true and
     * billing is not ready, it opens the purchase screen instead and stays in the current mode.
     */
    override fun showOwnImages() {
        if (gridAdapter != null) return
        val editActivity = activity as EditActivity
        val premiumStage = resources.getBoolean(BoolRes.premiumCustom)
        if (premiumStage && !BillingManager.INSTANCE.isReady()) {
            editActivity.openPurchase(1)
            return
        }
        if (textAdapter != null) {
            callbacks.onPanelReset()
            textAdapter = null
        }
        getRecyclerView()?.removeOnScrollListener(scrollListener)
        rasterAdapter = null
        textAdapter = null
        // The grid adapter shows 6 providers from the host, and bar item 1 is then highlighted.
        applyAdapter(createGridAdapter())
        selectFirstTextItem()
        if (hasGridFragment()) (parentFragmentManager.findFragmentByTag("grid_tag") as RasterGridFragment?)
            ?.selectSource(sourceType)
    }

    fun selectProvider(provider: ImageProvider?) {
        // The first call reveals the bar's thumbnail-source entry. If the current source is not at
        // index 2, the view at 2 is unmarked and the current source's view is marked.
        if (!providerAdapter.hasThumbSource()) {
            providerAdapter.setThumbSourceShown(true)
            val currentCustomPosition = providerAdapter.indexOfSourceName(sourceType)
            if (currentCustomPosition != 2) {
                val previousHolder = getRecyclerView()?.findViewHolderForAdapterPosition(2)
                val currentHolder = getRecyclerView()?.findViewHolderForAdapterPosition(currentCustomPosition)
                previousHolder?.let { holder ->
                    holder.itemView.isSelected = false
                    providerAdapter.markSelected(2)
                }
                currentHolder?.let { holder ->
                    holder.itemView.isSelected = true
                    providerAdapter.markSelected(currentCustomPosition)
                }
            }
        }
        // The !! runs only in raster mode, because the safe call skips argument evaluation when
        // rasterAdapter is null.
        rasterAdapter?.addProvider(provider!!)
    }

    override fun onProvidersLoaded(providers: List<Pair<ImageProvider, String?>>) {
        // An empty result keeps the current list untouched.
        if (providers.isEmpty()) return
        val adapter = rasterAdapter
        if (adapter != null) {
            adapter.setProviders(providers)
            if (sourceType != null) {
                if (adapter.itemCount != 0) selectIndex(adapter.indexOfSource(sourceType!!))
            }
        }
        // A stored provider wins and is scrolled to through showProvider; otherwise, with no
        // source chosen, the first item is selected.
        if (imageProvider != null) showProvider(imageProvider!!)
        else if (sourceType == null) selectIndex(0)
    }

    /**
     * Base-class hook; it makes raster the starting mode.
     */
    override fun createAdapter(): SourcePickerAdapter = createRasterAdapter()

    /**
     * Before the view exists the adapter is only stored in the base class and attached later.
     */
    private fun applyAdapter(adapter: BaseThumbnailAdapter<*>) {
        setAdapter(adapter)
        val recycler = getRecyclerView()
        if (recycler != null) recycler.adapter = getAdapter()
    }

    /**
     * Runs from onStart: it loads packs, then chooses the mode from the argument. For "Text" and
     * "DADA" the key goes straight to applySource. Other apps map known keys to modes and hide or
     * show the bar, then call applySource at the end of every case.
     */
    private fun applyInitialSource() {
        packPresenter.loadPacks()
        if (hasSourceExtra()) {
            if (appName == "Text" || appName == "DADA") {
                sourceType = requireArguments().getString("source_extra")
                applySource(sourceType!!)
            } else {
                sourceType = requireArguments().getString("source_extra")
                when (sourceType) {
                    "text_creation" -> {
                        applyTextSource()
                        typeface = FontRegistry.instance.defaultTypeface
                        binding.recyclerView.visibility = View.GONE
                    }

                    "text_tattoo" -> {
                        applyAdapter(createTextAdapter())
                        typeface = FontRegistry.instance.defaultTypeface
                        applySource(sourceType!!)
                        binding.recyclerView.visibility = View.GONE
                    }

                    "custom" -> binding.recyclerView.visibility = View.GONE
                    else -> binding.recyclerView.visibility = View.VISIBLE
                }
                applySource(sourceType!!)
            }
        } else if (gridAdapter != null) {
            sourceType = "custom"
            applySource(sourceType!!)
        } else {
            restoreTextSelection()
            if (sourceType == "text_creation") {
                applyTextSource()
            } else {
                packPresenter.refreshPacks()
            }
        }
    }

    /**
     * newInstance always stores the key, so a missing argument is a null value; getString returns
     * null in that case.
     */
    private fun hasSourceExtra() = requireArguments().getString("source_extra") != null

    private fun createRasterAdapter() =
        RasterAdapter(requireActivity()).also { rasterAdapter = it }

    /**
     * Asks the host for 6 providers.
     */
    private fun createGridAdapter() = ThumbnailAdapter(
        requireContext(),
        callbacks.getProviders(6)
    ).also { gridAdapter = it }

    private fun createTextAdapter(): TypefaceAdapter {
        return TypefaceAdapter(requireContext()).also { adapter ->
            adapter.setData(
                FontRegistry.instance.fontNames,
                FontRegistry.instance.typefaces
            )
            textAdapter = adapter
            // Selection waits for a posted runnable, so the adapter is attached before the
            // typeface's index is selected.
            getRecyclerView()?.post { applyTypefaceToAdapter(adapter) }
        }
    }

    private fun applyTypefaceToAdapter(adapter: TypefaceAdapter) {
        selectIndex(adapter.indexOf(typeface!!))
    }

    /**
     * Only in text mode: sourceType follows bar item 0, which is scrolled to and selected.
     */
    private fun selectDefaultItem() {
        if (textAdapter == null) return
        sourceType = providerAdapter.getSourceNameForThumb(providerAdapter.getProvider(0).getImageIdentifier())
        binding.recyclerView.scrollToPosition(0)
        providerAdapter.selectPosition(0)
    }

    /**
     * "text_creation" routes to text mode and "custom" to own images. Any other key keeps or takes
     * the host's current provider and reloads packs.
     */
    private fun applySource(s: String) {
        if (s == "text_creation") {
            setTypeface(typeface!!)
        } else if (s == "custom") {
            showOwnImages()
        } else {
            val provider = callbacks.getCurrentProvider()
            if (provider != null) imageProvider = provider
            packPresenter.refreshPacks()
        }
    }

    /**
     * Only in own-images mode. Bar item 1 is always highlighted; for "Text" and "DADA" it also
     * becomes sourceType and is scrolled to.
     */
    private fun selectFirstTextItem() {
        if (gridAdapter == null) return
        if (appName == "Text" || appName == "DADA") {
            sourceType = providerAdapter.getSourceNameForThumb(providerAdapter.getProvider(1).getImageIdentifier())
            binding.recyclerView.scrollToPosition(1)
        }
        providerAdapter.selectPosition(1)
    }

    /**
     * Used when there is no source argument. The "Text"/"DADA" branch has no length check, so
     * their bar must hold more than spanCount items; with spanCount 4 and a 3-item bar the other
     * branch gives null.
     */
    private fun restoreTextSelection() {
        if (appName == "Text" || appName == "DADA") {
            // The resource span count is used as the provider bar index, and sourceType becomes
            // the name of the source there.
            providerAdapter.selectPosition(spanCount)
            sourceType = providerAdapter.getSourceNameForThumb(providerAdapter.getProvider(spanCount).getImageIdentifier())
        } else {
            providerAdapter.selectPosition(spanCount)
            // The tattoo apps' bar may be shorter than that: then there is no source there.
            sourceType = if (spanCount < providerAdapter.itemCount) providerAdapter.getSourceNameForThumb(providerAdapter.getProvider(spanCount).getImageIdentifier()) else null
        }
    }

    /**
     * Looks in parentFragmentManager under the tag used by showGridFragment.
     */
    private fun hasGridFragment(): Boolean {
        return parentFragmentManager.findFragmentByTag("grid_tag") != null
    }

    private fun onPopupItemClick(holder: ThumbnailHolder, popup: PopupWindow, popupView: View) {
        // From API 30 the holder's absolute adapter position is used, before that its binding
        // position.
        val position =
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) holder.absoluteAdapterPosition
            else holder.bindingAdapterPosition
        val provider = rasterAdapter?.itemAt(position)
        // The list item is removed only if the cache removal succeeds. Once the cache has no
        // providers left, the bar hides its thumbnail-source entry.
        if (imageCache.containsProvider(provider!!)) {
            if (imageCache.removeProvider(provider)) {
                rasterAdapter?.removeAt(position)
            }
            if (!imageCache.hasProviders()) {
                providerAdapter.setThumbSourceShown(false)
            }
        }

        // The popup fades out before dismissing.
        popup.contentView.animate().alpha(0f).withEndAction { dismissPopupAfterAction(popup) }
    }

    /**
     * Both dismiss paths hide the system bars again, which needs the activity to be an
     * EditActivity.
     */
    private fun dismissPopupAfterAction(popup: PopupWindow) {
        popup.dismiss()
        WindowViewUtils.hideSystemBars(activity as EditActivity)
    }

    private fun dismissPopupToEditor(popup: PopupWindow) {
        popup.dismiss()
        WindowViewUtils.hideSystemBars(activity as EditActivity)
    }

    /**
     * Fades the list and back button over 250 ms; only alpha changes, and the list must already
     * exist because of the !!.
     */
    private fun setViewsVisible(visible: Boolean) {
        val animator: ViewPropertyAnimator? = getRecyclerView()?.animate()
        animator!!.alpha(if (visible) 1f else 0f).setDuration(250).start()
        binding.backButton.animate().alpha(if (visible) 1f else 0f).setDuration(250).start()
    }

    /**
     * Leaves hiding the panel to the host.
     */
    private fun onBackClick(view: View) {
        callbacks.onPanelHidden()
    }

    /**
     * Every selection in own-images mode reports the picked provider to the host.
     */
    inner class ThumbnailAdapter(context: Context, items: List<ImageProvider>) :
        PickerThumbnailAdapter(context, items) {

        override fun selectPosition(position: Int) {
            super.selectPosition(position)
            callbacks.onProviderPicked(itemAt(position))
        }
    }

    /**
     * Host contract: the context must implement it, since callbacks casts to it lazily.
     */
    interface Callbacks {
        fun getProviders(count: Int): List<ImageProvider>
        fun onProviderPicked(provider: ImageProvider)
        fun onProviderApplied(provider: ImageProvider)
        fun onTypefaceSet(typeface: Typeface)
        fun getCurrentProvider(): ImageProvider?

        fun onTypefaceChanged(typeface: Typeface)
        fun onSourceChanged(sourceType: String?, provider: ImageProvider)
        fun onPanelHidden()
        fun onPanelReset()
    }

    /**
     * Every typeface selection is reported to the host.
     */
    inner class TypefaceAdapter(context: Context) : TypefacePickerAdapter(context) {

        override fun selectPosition(position: Int) {
            super.selectPosition(position)
            callbacks.onTypefaceChanged(itemAt(position))
        }
    }

    /**
     * Every raster selection reports sourceType, as it stands at that moment, together with the
     * picked item; the fragment is passed to the base adapter as its second argument.
     */
    inner class RasterAdapter(activity: FragmentActivity) :
        SourcePickerAdapter(activity, this@ContentListFragment) {

        override fun selectPosition(position: Int) {
            super.selectPosition(position)
            callbacks.onSourceChanged(sourceType, itemAt(position))
        }
    }

    companion object Factory {
        /**
         * The key is stored even when null, so hasSourceExtra treats a null argument as absent.
         */
        fun newInstance(sourceArg: String? = null) = ContentListFragment().apply {
            arguments = bundleOf("source_extra" to sourceArg)
        }
    }
}
