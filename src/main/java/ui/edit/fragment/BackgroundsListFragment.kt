/*
 * Shows a horizontal list of backgrounds in the first recycler and, for catalog view types, a
 * second recycler of resource sets that is kept in step with it. View type 1 fills the list with
 * solid colors read from an asset; any other value syncs the in-app cache on the IO dispatcher and
 * turns each background's resources into provider sources tagged with that background's name.
 * Scrolling the first list highlights and scrolls to the matching set, and picking a thumb in the
 * set list scrolls the first list to that set. onViewCreated must read the arguments and attach
 * the layout manager before onStart calls loadBackgrounds, which runs again on every start.
 */
package ui.edit.fragment

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.image.WindowViewUtils
import app.image.source.ImageSource
import app.image.source.ProviderImageSource
import app.image.source.SolidColorImageSource
import app.picker.BackgroundAdapter
import app.picker.ResourceSetAdapter
import app.ui.binding.DualRecyclerBinding
import app.ui.callback.FragmentCallbacks
import com.tallevan.core.model.InAppsCache
import com.tallevan.core.ui.activity.BackgroundsActivity
import imageloader.Dimens
import imageloader.LayoutIds
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BackgroundsListFragment : Fragment(LayoutIds.DUAL_RECYCLER), FragmentCallbacks {

    companion object {
        /**
         * The values are read back in onViewCreated: view type 1 gives the color list, 0 also adds
         * scroll syncing, and listPosition is the item scrolled to and the one whose set is
         * selected at load.
         */
        fun newInstance(viewType: Int, listPosition: Int): BackgroundsListFragment {
            return BackgroundsListFragment().apply {
                arguments = bundleOf("view_type" to viewType, "list_position" to listPosition)
            }
        }
    }

    /**
     * Resolved on first use from the host context. A host that does not implement
     * SelectionListener gets NoOpListener, whose methods do nothing.
     */
    private val listener: SelectionListener by lazy {
        (context as? SelectionListener) ?: SelectionListener.NoOpListener
    }
    var viewType: Int = 0
    var listPosition: Int = 0
    private var _binding: DualRecyclerBinding? = null
    private val binding: DualRecyclerBinding get() = _binding!!
    private lateinit var itemsListAdapter: BackgroundAdapter
    /**
     * Made once per fragment instance, so every view this fragment inflates shares it; the scroll
     * listener and selectPosition read and move positions through it.
     */
    private val layoutManager = LinearLayoutManager(
        context,
        LinearLayoutManager.HORIZONTAL,
        false,
    )
    private val itemDecoration: RecyclerView.ItemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val spacing = resources.getDimension(Dimens.ITEM_SPACING).toInt()
            val edge = resources.getDimension(Dimens.EDGE_SPACING).toInt()
            val position = parent.getChildAdapterPosition(view)
            // With spacing 8 and edge 4, the first item gets 24 on both sides, the last item gets
            // 24 on the right only, and the rest get 8 on each side. A single item takes the first
            // branch.
            if (position == 0) {
                outRect.left = (spacing + edge) * 2
                outRect.right = outRect.left
            } else if (position == state.itemCount - 1) {
                outRect.right = (spacing + edge) * 2
            } else {
                outRect.left = spacing
                outRect.right = spacing
            }
        }
    }
    private val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Runs on every scroll state change, including when a drag starts. It needs
            // itemsListAdapter and the set adapter to exist, which only the catalog load provides.
            val id = itemsListAdapter.sourceNameAt(layoutManager.findFirstVisibleItemPosition())
            if (id != selectedSetName) {
                selectedSetName = id
                val adapter = getSetAdapter()
                val pos = adapter.indexOfSet(selectedSetName!!)
                binding.secondRecyclerView.smoothScrollToPosition(pos)
                getSetAdapter().setSelectedItem(pos)
            }
        }
    }

    /**
     * Name of the set currently highlighted in the second list; null until the first catalog load
     * or scroll. It is compared before scrolling so the set list moves only when the set changes.
     */
    private var selectedSetName: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout manager outlives the view: it leaves an earlier view's list for the new one.
        _binding?.firstRecyclerView?.layoutManager = null
        _binding = DualRecyclerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments fall back to 0, the catalog view type with scroll syncing.
        viewType = arguments?.getInt("view_type", 0) ?: 0
        listPosition = arguments?.getInt("list_position", 0) ?: 0
        val recycler = binding.firstRecyclerView
        recycler.layoutManager = layoutManager
        recycler.addItemDecoration(itemDecoration)
        // View type 1 never gets a set adapter, so this listener's getSetAdapter cast would throw
        // there.
        if (viewType == 0) {
            recycler.addOnScrollListener(scrollListener)
        }
    }

    override fun onFragmentDetached() {}
    override fun onFragmentAttached() {}

    override fun onStart() {
        super.onStart()
        loadBackgrounds()
    }

    private fun loadBackgrounds(): Job {
        return lifecycleScope.launch {
            val items = ArrayList<ImageSource>()
            if (viewType == 1) {
                withContext(Dispatchers.IO) {
                    // Each line of the asset is a color string
                    requireActivity().assets.open("fill_bg_colors").bufferedReader().useLines { lines ->
                        for (color in lines) {
                            val argb = Color.parseColor(color)
                            // Every color gets a fixed 1080 by 1920 size.
                            val solidColorImageSource = SolidColorImageSource(argb, 1080, 1920)
                            items.add(solidColorImageSource)
                        }
                    }
                }
                // Runs back on the main thread after the IO block returns.
                showItems(items)
            } else {
                val activity = requireActivity() as BackgroundsActivity
                WindowViewUtils.hideView(activity.binding.statusView)
                // If the cache sync fails, the error goes to the listener and nothing is shown for
                // this start. A failed fetch with nothing cached gives an empty set.
                val data = try {
                    // An empty background list goes down the same path as a failed sync: onError
                    // is called and the coroutine stops before anything is shown.
                    withContext(Dispatchers.IO) { InAppsCache.instance.sync().data.backgrounds }
                        .ifEmpty { throw IOException("the catalog could not be fetched") }
                } catch (e: IOException) {
                    listener.onError()
                    return@launch
                }
                // Two backgrounds with three and two resources give five sources; the first three
                // carry the first background's name.
                for (bg in data) {
                    for (provider in bg.resources) {
                        items.add(ProviderImageSource(provider, bg.name))
                    }
                }
                showItems(items)
                val recycler = binding.secondRecyclerView
                recycler.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
                val adapter = ResourceSetAdapter(requireContext(), data, this@BackgroundsListFragment)
                binding.secondRecyclerView.adapter = adapter
                // Only with items: the set of the item at listPosition becomes the selected one,
                // and its index drives both the scroll and the highlight.
                if (itemsListAdapter.itemCount != 0) {
                    selectedSetName = itemsListAdapter.sourceNameAt(listPosition)
                    val index = adapter.indexOfSet(selectedSetName!!)
                    binding.secondRecyclerView.smoothScrollToPosition(index)
                    adapter.setSelectedItem(index)
                }
            }
        }
    }

    /**
     * Storing listPosition lets the next showItems scroll back to this item; the offset of 0 puts
     * it at the list's start edge.
     */
    private fun selectPosition(position: Int) {
        listPosition = position
        getSetAdapter().setSelectedItem(position)
        layoutManager.scrollToPositionWithOffset(position, 0)
    }

    private fun showItems(list: List<ImageSource>) {
        // The adapter is built once per view, so later starts keep its existing list and only
        // restore the scroll position.
        if (binding.firstRecyclerView.adapter == null) {
            itemsListAdapter = BackgroundAdapter(list, viewType, listPosition, listener)
            binding.firstRecyclerView.swapAdapter(itemsListAdapter, true)
        }
        binding.firstRecyclerView.scrollToPosition(listPosition)
    }

    /**
     * Maps the thumb to its set name, then to a position in the first list through indexOfSource.
     */
    override fun onThumbSelected(thumbIdentifier: String) {
        selectedSetName = getSetAdapter().setNameForThumb(thumbIdentifier)
        selectPosition(itemsListAdapter.indexOfSource(selectedSetName!!))
    }

    /**
     * Throws if the second recycler has no adapter yet, that is, before a catalog load or for view
     * type 1.
     */
    private fun getSetAdapter(): ResourceSetAdapter {
        return binding.secondRecyclerView.adapter as ResourceSetAdapter
    }

    /**
     * Throws if read before onCreateView has inflated the binding.
     */
    val recyclerView: RecyclerView get() = binding.firstRecyclerView

    /**
     * Both methods default to doing nothing, so a host overrides only what it handles.
     */
    interface SelectionListener {

        fun onItemSelected(item: ImageSource, position: Int) {}
        fun onError() {}

        object NoOpListener : SelectionListener
    }
}
