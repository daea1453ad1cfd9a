package ui.edit.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.tallevan.core.R
import com.tallevan.core.ui.edit.activity.EditActivity
import imageloader.LayoutIds

/**
 * The editor's tool bar, which InitialState puts in the tool container. Each tool goes to
 * EditActivity.onToolSelected, which opens the state for it.
 */
class ToolManager : Fragment(LayoutIds.toolManager), View.OnClickListener {

    private val editActivity: EditActivity
        get() = requireActivity() as EditActivity

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        for (id in intArrayOf(R.id.tool_text, R.id.tool_text_color, R.id.tool_layers, R.id.tool_background)) {
            view.findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View) {
        editActivity.onToolSelected(v)
    }

    /**
     * Opens the text tool as its button does.
     */
    fun showTextTool() {
        requireView().findViewById<View>(R.id.tool_text).performClick()
    }

    /**
     * Opens the sticker (layer) tool as its button does.
     */
    fun showStickerTool() {
        requireView().findViewById<View>(R.id.tool_layers).performClick()
    }
}
