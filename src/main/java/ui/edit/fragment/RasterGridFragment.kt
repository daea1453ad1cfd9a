/*
 * Shows a dialog with a horizontal grid of eight rows. The grid's adapter depends on a source
 * string: fonts for the text sources, image providers for "custom", and packs for all other
 * sources. Factory.newInstance stores the source in the arguments, onViewCreated reads it, and
 * onStart picks the adapter. selectSource can later switch the adapter and scroll the grid. Each
 * show method clears the other two adapter fields before building its own. Item clicks go through
 * the inner adapters to the hosting activity as RasterGridFragmentCallbacks, and pack lists come
 * back in through showProviders.
 */
package ui.edit.fragment

import adapter.CustomAdapter
import adapter.ImageProviderAdapter
import adapter.TypefaceAdapter
import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tallevan.core.ui.edit.utils.ImageProvider
import app.image.FontRegistry
import app.editor.raster.RasterPresenter
import raster.RasterView
import imageloader.LayoutIds
import imageloader.ResourceIds

class RasterGridFragment : DialogFragment(), RasterView {

    /**
     * Assigned in onViewCreated, so every non-null assertion on it assumes the view already
     * exists.
     */
    private var recyclerView: RecyclerView? = null

    private var customAdapter: CustomAdapter? = null
    private var typefaceAdapter: TypefaceAdapter? = null
    private var imageAdapter: ImageProviderAdapter? = null

    /**
     * With horizontal orientation the span count of 8 sets the number of rows, so items fill
     * columns of eight. It is a val and outlives each view, which is why onViewCreated detaches it
     * first.
     */
    private val gridLayoutManager = GridLayoutManager(
            context, 8, RecyclerView.HORIZONTAL, false)

    /**
     * Built on first use, which requires the activity to be an AppCompatActivity; in this class
     * that first use is the refreshPacks call in showCustomAdapter.
     */
    private val presenter: RasterPresenter by lazy { RasterPresenter(activity as AppCompatActivity, this) }

    /**
     * The cast runs on first access, so a host activity that does not implement
     * RasterGridFragmentCallbacks fails at the first callback.
     */
    private val callbacks: RasterGridFragmentCallbacks by lazy { activity as RasterGridFragmentCallbacks }

    private var source: String? = null
    /**
     * Only withTypeface sets this, and selectedIndex asserts it for the two text sources.
     */
    private var typeface: Typeface? = null

    /**
     * When the scroll state changes, it maps the first fully visible item to its source and
     * reports it only if it differs from the stored source, so repeated states with the same item
     * produce one callback.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (customAdapter == null) {
                customAdapter = newCustomAdapter()
            }
            val itemPosition = gridLayoutManager.findFirstCompletelyVisibleItemPosition()
            customAdapter!!.run {
                val newSource = getSource(itemPosition)
                if (newSource != source) {
                    source = newSource
                    callbacks.onSourceSelected(newSource)
                }
            }
        }
    }

    /**
     * The early return keeps an existing image adapter and its items. Clearing the other two
     * fields makes their next show call build a fresh adapter.
     */
    private fun showImageAdapter() {
        if (imageAdapter != null) return

        customAdapter = null
        typefaceAdapter = null
        imageAdapter = createImageAdapter()

        recyclerView!!.run {
            // Removes every scroll listener before the adapter is swapped.
            clearOnScrollListeners()
            setAdapter(imageAdapter)
        }
    }

    private fun showTypefaceAdapter() {
        if (typefaceAdapter != null) {
            return
        }

        customAdapter = null
        imageAdapter = null
        typefaceAdapter = createTypefaceAdapter()

        recyclerView!!.clearOnScrollListeners()
        // Fills the adapter with the registry's names and typefaces before it is attached.
        typefaceAdapter!!.apply {
            FontRegistry.instance.let {
                setItems(it.fontNames, it.typefaces)
            }
        }
        recyclerView!!.setAdapter(typefaceAdapter)
    }

    private fun showCustomAdapter() {
        if (customAdapter != null) {
            return
        }

        typefaceAdapter = null
        imageAdapter = null
        // Always a new adapter at this point, because the early return above handles the case
        // where one already exists.
        customAdapter = newCustomAdapter()

        recyclerView!!.run {
            setAdapter(customAdapter)
        }


        // An empty adapter triggers a pack refresh. showProviders, below, is where this adapter
        // receives its items.
        if (customAdapter!!.itemCount == 0) {
            presenter.refreshPacks()
        }
    }

    /**
     * For example, "text_tattoo" shows the typeface grid, "custom" shows the image grid, and
     * "saved" or any other value shows the custom grid.
     */
    private fun showAdapterFor(source: String) {
        when (source) {
            "text_creation",
            "text_tattoo" -> showTypefaceAdapter()
            "custom" ->  showImageAdapter()
            else -> showCustomAdapter()
        }
    }

    /**
     * Returns the position to scroll to. For "text_creation" and "text_tattoo" a typeface must
     * already be set through withTypeface, or the non-null assertion throws. "saved" and "custom"
     * always start at 0.
     */
    private fun selectedIndex(source: String): Int {
        showAdapterFor(source)
        return when (source) {
            "text_creation", "text_tattoo" -> typefaceAdapter!!.indexOfTypeface(typeface!!).also { typefaceAdapter!!.setSelectedPosition(it) }
            "saved", "custom" -> 0
            else -> customAdapter!!.indexOfSource(source)
        }
    }

    /**
     * Asks the host for 32 providers to fill the image grid.
     */
    private fun createImageAdapter(): ImageProviderAdapter {
        return ImageProviderGridAdapter(
                requireContext(),
                callbacks.getProviders(32)
        )
    }

    private fun createTypefaceAdapter(): TypefaceAdapter {
        return TypefaceGridAdapter(requireContext())
    }

    private fun newCustomAdapter(): CustomAdapter {
        return CustomGridAdapter(requireContext())
    }

    // Public --------------------------------------------------------------------------------------

    fun selectSource(source: String?) {
        this.source = source
        // selectedIndex switches the adapter before computing the index. An offset of 0 puts that
        // item at the grid's start edge. A null source throws at the assertion.
        gridLayoutManager.scrollToPositionWithOffset(selectedIndex(source!!), 0)
    }

    /**
     * Returns this so it can be chained. It must run before selectSource for "text_creation" or
     * "text_tattoo".
     */
    fun withTypeface(typeface: Typeface): RasterGridFragment {
        this.typeface = typeface
        return this
    }

    // Inflater ------------------------------------------------------------------------------------

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment's view is attached by the fragment machinery,
        // not here.
        return inflater.inflate(LayoutIds.rasterGrid, container, false)
    }

    override fun onStart() {
        super.onStart()

        // onViewCreated has already read the source from the arguments; if the key is missing, the
        // assertion throws.
        showAdapterFor(source!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The layout manager outlives the view: it leaves an earlier view's list for the new one.
        recyclerView?.setLayoutManager(null)
        recyclerView = view.findViewById(ResourceIds.gridRecyclerView)
        recyclerView!!.setLayoutManager(gridLayoutManager)

        // The key must match the one written in Factory.newInstance.
        source = requireArguments().getString("com.tallevan.collage.ui.edit.fragment.RasterGridFragment.SOURCE_EXTRA")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Removes the title bar. It is requested here, before the fragment's view is placed into
        // the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        return dialog
    }

    // RasterView ----------------------------------------------------------------------------------

    override fun showProviders(providers: List<Pair<ImageProvider, String?>>) {
        // An empty list is ignored, so the current items stay.
        if (providers.isNotEmpty()) {
            if (customAdapter == null) {
                customAdapter = newCustomAdapter()
            }
            customAdapter!!.setItems(providers)
            // Posting delays the scroll until after the current message, so the new items are in
            // the adapter when their position is looked up for the stored source.
            recyclerView!!.post { recyclerView!!.smoothScrollToPosition(customAdapter!!.indexOfSource(source!!)) }
        }
    }

    // Inner ---------------------------------------------------------------------------------------

    interface RasterGridFragmentCallbacks {

        fun onCustomSelected(source: String, provider: ImageProvider)
        fun onProviderSelected(provider: ImageProvider)
        fun onTypefaceSelected(typeface: Typeface)
        fun onSourceSelected(source: String)

        fun getProviders(count: Int): MutableList<ImageProvider>

    }

    inner class TypefaceGridAdapter(context: Context) : TypefaceAdapter(context) {

        override fun onItemClick(position: Int) {
            super.onItemClick(position)

            callbacks.onTypefaceSelected(getItem(position))
        }

    }

    inner class ImageProviderGridAdapter(
            context: Context,
            items: MutableList<ImageProvider>
    ) : ImageProviderAdapter(context, items) {

        override fun onItemClick(position: Int) {
            super.onItemClick(position)

            // Sends a copy made by copy() instead of the adapter's own item.
            callbacks.onProviderSelected(getItem(position).copy())
        }

    }

    inner class CustomGridAdapter(context: Context) : CustomAdapter(context, null) {

        override fun onItemClick(position: Int) {
            super.onItemClick(position)

            // Reports the clicked row's source together with a copy of its provider.
            callbacks.onCustomSelected(getSource(position), getProvider(position).copy())
        }

    }

    /**
     * Puts the source under the same key that onViewCreated reads back.
     */
    companion object Factory {
        fun newInstance(source: String) = RasterGridFragment().apply {
            arguments = bundleOf(
                    "com.tallevan.collage.ui.edit.fragment.RasterGridFragment.SOURCE_EXTRA" to source
            )
        }
    }

}
