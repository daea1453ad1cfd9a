package ui.edit.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.tallevan.core.R
import com.tallevan.core.ui.edit.activity.EditActivity
import imageloader.LayoutIds

/**
 * The focused layer's tool row, which EditActivity shows in the fragment container while a
 * layer has the focus. The layer states hide it under their own panel. Each tool goes to
 * EditActivity.onToolSelected, which opens the state for it.
 */
class LayerToolsFragment : Fragment(LayoutIds.layerTools), View.OnClickListener {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        for (id in intArrayOf(R.id.tool_eraser, R.id.tool_adjust, R.id.tool_color, R.id.tool_shadow)) {
            view.findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View) {
        (requireActivity() as EditActivity).onToolSelected(v)
    }
}
