/*
 * Adds an onItemClick hook for subclasses on top of TypefacePickerAdapter, and exposes the base
 * class's data, lookup and selection calls under list-style names such as setItems and getItem.
 */
package adapter

import android.content.Context
import android.graphics.Typeface
import picker.TypefacePickerAdapter

/**
 * The typefaces over the whole screen (RasterGridFragment). A tap reports the typeface through
 * onItemClick.
 */
open class TypefaceAdapter(context: Context) : TypefacePickerAdapter(context) {

    open fun onItemClick(position: Int) {
    }

    /**
     * super runs before the hook, so an onItemClick override sees the base class's handling
     * already done.
     */
    override fun selectPosition(position: Int) {
        super.selectPosition(position)
        onItemClick(position)
    }

    fun setItems(names: Array<String>, typefaces: Array<Typeface>) = setData(names, typefaces)

    fun getItem(position: Int) = itemAt(position)

    fun indexOfTypeface(typeface: Typeface) = indexOf(typeface)

    fun setSelectedPosition(position: Int) = setSelectedItem(position)
}
