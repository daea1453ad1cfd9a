/*
 * Shows typefaces in TextViews built in code, each name drawn in its own typeface. The names and
 * the typefaces are two parallel arrays that setData replaces together.
 */
package picker

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.picker.BaseThumbnailAdapter
import imageloader.Dimens

/**
 * The typefaces by name, each name drawn in its typeface. A tap on a row calls selectPosition,
 * which subclasses extend to report the pick.
 */
open class TypefacePickerAdapter(context: Context) :
    BaseThumbnailAdapter<TypefacePickerAdapter.TypefaceHolder>(context) {

    private var names: Array<String> = emptyArray()
    private var typefaces: Array<Typeface> = emptyArray()

    /**
     * The two arrays must be in the same order, and names must be at least as long as typefaces.
     * The row count comes from typefaces, and each bind reads names at the same position.
     */
    fun setData(names: Array<String>, typefaces: Array<Typeface>) {
        this.names = names
        this.typefaces = typefaces
        notifyDataSetChanged()
    }

    fun itemAt(position: Int): Typeface = typefaces[position]

    /**
     * The match uses equals and gives -1 when the typeface is not in the list.
     */
    fun indexOf(typeface: Typeface) = typefaces.indexOf(typeface)

    override fun getItemCount() = typefaces.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypefaceHolder {
        // A single dimension sets the fixed height and the minimum width, so a short name still
        // gets a row at least itemSize wide.
        val size = parent.resources.getDimensionPixelSize(Dimens.itemSize)
        val view = TextView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size)
            minWidth = size
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
        }
        return TypefaceHolder(view)
    }

    override fun onBindViewHolder(holder: TypefaceHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.name.text = names[position]
        holder.name.typeface = typefaces[position]
    }

    inner class TypefaceHolder(val name: TextView) : RecyclerView.ViewHolder(name) {
        init {
            // The position is read when the row is tapped, not when the holder is created, so it
            // stays correct after the row is rebound.
            name.setOnClickListener { selectPosition(bindingAdapterPosition) }
        }
    }
}
