/*
 * Runs a row of five image buttons that restyle an attached NewTextEditText. Three buttons choose
 * one capitalization mode (all upper, sentence start, all lower) and two toggle strike-through and
 * underline, which can combine. A click replaces contentState with a copy, refreshes the icons,
 * and then rewrites the edit text's content, input type and paint flags from that state.
 * setEditText has to be called before the view is created for the first styling and the select-all
 * to take effect. The TextStylePresenter is created with the view, attached on resume, detached on
 * pause and released on destroy. Keyboard height changes move the parent container just above the
 * keyboard.
 */
package ui.edit.fragment

import android.app.Activity
import android.graphics.Paint
import android.os.Bundle
import android.text.InputType
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.core.view.children
import androidx.fragment.app.Fragment
import com.tallevan.core.ui.edit.activity.NewTextEditText
import com.tallevan.core.ui.helpers.TextContentState
import app.ui.binding.ButtonRowBinding
import keyboard.KeyboardHeightListener
import keyboard.TextStylePresenter
import imageloader.Constants
import imageloader.LayoutIds
import java.util.Locale

class TextStyleFragment : Fragment(LayoutIds.textStyle),
    View.OnClickListener, KeyboardHeightListener {

    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: ButtonRowBinding
    private var editText: NewTextEditText? = null
    private var presenter: TextStylePresenter? = null
    /**
     * Replaced, never changed in place. A value set before the view is created is applied to both
     * the icons and the text in onViewCreated.
     */
    var contentState = TextContentState()

    /**
     * Indexed by pickIcon's option: 0 all upper, 1 first upper, 2 all lower, 3 line-through, 4
     * underline. inactiveIcons below follows the same order.
     */
    private val activeIcons = intArrayOf(
        Constants.allUpperOn,
        Constants.firstUpperOn,
        Constants.allLowerOn,
        Constants.lineThroughOn,
        Constants.underlineOn
    )
    private val inactiveIcons = intArrayOf(
        Constants.allUpperOff,
        Constants.firstUpperOff,
        Constants.allLowerOff,
        Constants.lineThroughOff,
        Constants.underlineOff
    )

    /**
     * If this is never called, applyTextStyle does nothing and no text is selected.
     */
    fun setEditText(editText: NewTextEditText?) {
        this.editText = editText
    }

    private fun applyTextStyle() {
        // With no edit text this gives the string "null", but the let block below skips, so the
        // value is never used.
        val text = editText?.text.toString()
        var newText: SpannableStringBuilder? = null
        editText?.let { editText ->
            when (contentState.cap) {
                TextContentState.Capitalization.ALL_UPPER_CASE -> {
                    // Locale.ROOT makes the result independent of the device locale, for example
                    // the Turkish dotted i.
                    newText =
                        SpannableStringBuilder(text.uppercase(Locale.ROOT))
                    // CAP_CHARACTERS keeps the keyboard typing capitals. MULTI_LINE is kept in
                    // every branch.
                    editText.inputType =
                        InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS or InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                }

                // Trace: "hello. WORLD?  ok" is lowercased and then becomes "Hello. World?  Ok".
                // Each '.', '!' or '?' re-arms capitalization, and the next character that is not
                // whitespace takes it.
                TextContentState.Capitalization.FIRST_UPPER_CASE -> {
                    val stringBuilder = StringBuilder(text.lowercase(Locale.ROOT))
                    var capitalize = true
                    for (x in 0 until stringBuilder.length) {
                        if (stringBuilder[x] == '.' || stringBuilder[x] == '!' || stringBuilder[x] == '?' ) {
                            capitalize = true
                        } else if (capitalize && !Character.isWhitespace(stringBuilder[x])) {
                            stringBuilder.setCharAt(x, Character.toUpperCase(stringBuilder[x]))
                            capitalize = false
                        }
                    }
                    newText = SpannableStringBuilder(stringBuilder.toString())
                    editText.inputType =
                        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                }

                TextContentState.Capitalization.ALL_LOWER_CASE -> {
                    newText =
                        SpannableStringBuilder(text.lowercase(Locale.ROOT))
                    editText.inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                }

                else -> {
                    newText = SpannableStringBuilder(text)
                    editText.inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                }
            }

            // Both options on gives STRIKE_THRU | UNDERLINE, and neither gives 0. The value
            // replaces the whole paint flag set.
            var flags: Int
            flags = when (contentState.lineThrough) {
                true -> Paint.STRIKE_THRU_TEXT_FLAG
                else -> 0
            }
            flags = when (contentState.underline) {
                true -> flags or Paint.UNDERLINE_TEXT_FLAG
                else -> flags
            }

            with(editText) {
                paintFlags = flags
                // The cursor is hidden while the text is replaced and shown again in a posted
                // runnable, after the current message.
                isCursorVisible = false
                setText(newText)
            }
            editText.post {
                editText.isCursorVisible = true
            }
        }
    }

    /**
     * option must be 0 to 4, or the array lookup throws.
     */
    private fun pickIcon(option: Int, condition: Boolean): Int {
        return when (condition) {
            true -> activeIcons[option]
            else -> inactiveIcons[option]
        }
    }

    /**
     * Any of the three capitalization buttons refreshes all three icons because the modes exclude
     * each other; for example, switching from upper to lower turns the upper icon off. The second,
     * third and first buttons map to upper, first upper and lower.
     */
    private fun updateIcons(button: ImageButton) {
        when (button) {
            binding.secondButton, binding.thirdButton,
            binding.firstButton -> {
                binding.secondButton.setImageResource(pickIcon(0, contentState.cap == TextContentState.Capitalization.ALL_UPPER_CASE))
                binding.thirdButton.setImageResource(pickIcon(1, contentState.cap == TextContentState.Capitalization.FIRST_UPPER_CASE))
                binding.firstButton.setImageResource(pickIcon(2, contentState.cap == TextContentState.Capitalization.ALL_LOWER_CASE))
            }

            binding.fourthButton -> {
                binding.fourthButton.setImageResource(
                    pickIcon(3, contentState.lineThrough)
                )
            }

            binding.fifthButton -> {
                binding.fifthButton.setImageResource(
                    pickIcon(4, contentState.underline)
                )
            }
        }
    }

    /**
     * Clicking the active capitalization mode returns to NONE; clicking another mode switches to
     * it. "true xor x" is the negation of x, so it toggles the flag.
     */
    private fun onStyleButtonClicked(button: ImageButton) {
        when (button) {
            binding.secondButton -> {
                contentState = contentState.copy(
                    cap = when (contentState.cap == TextContentState.Capitalization.ALL_UPPER_CASE) {
                        true -> TextContentState.Capitalization.NONE
                        else -> TextContentState.Capitalization.ALL_UPPER_CASE
                    }
                )
            }

            binding.thirdButton -> {
                contentState = contentState.copy(
                    cap = when (contentState.cap == TextContentState.Capitalization.FIRST_UPPER_CASE) {
                        true -> TextContentState.Capitalization.NONE
                        else -> TextContentState.Capitalization.FIRST_UPPER_CASE
                    }
                )
            }

            binding.firstButton -> {
                contentState = contentState.copy(
                    cap = when (contentState.cap == TextContentState.Capitalization.ALL_LOWER_CASE) {
                        true -> TextContentState.Capitalization.NONE
                        else -> TextContentState.Capitalization.ALL_LOWER_CASE
                    }
                )
            }

            binding.fourthButton -> {
                contentState = contentState.copy(
                    lineThrough = true xor contentState.lineThrough
                )
            }

            binding.fifthButton -> {
                contentState = contentState.copy(
                    underline = true xor contentState.underline
                )
            }
        }

        // Icons are updated first, and then the text is rewritten from the same state.
        updateIcons(button)
        applyTextStyle()
    }

    //region lifecycle

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ButtonRowBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        presenter?.release()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume, so the presenter has a view only while the fragment is resumed.
        presenter?.attachView(null)
    }

    override fun onResume() {
        super.onResume()
        presenter?.attachView(this)
    }

    //endregion

    //region activity

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (view as ViewGroup).children.forEach {
            it.setOnClickListener(this)
        }

        // Sets the initial icons from contentState.
        updateIcons(binding.secondButton)
        updateIcons(binding.thirdButton)
        updateIcons(binding.firstButton)
        updateIcons(binding.fourthButton)
        updateIcons(binding.fifthButton)

        presenter = TextStylePresenter(activity as Activity)
        // Posted, so onViewReady runs later on the main thread rather than inside onViewCreated.
        view.post {
            presenter?.onViewReady()
        }

        // Brings the text in line with contentState before selecting all of it.
        applyTextStyle()
        editText?.selectAll()
    }

    //endregion

    override fun onKeyboardHeightChanged(height: Int) {
        // A height of zero or less leaves the container where it is.
        if (height > 0) {
            // Example: root height 2000, keyboard 800 and navigation bar 100 give 1100. A
            // container 200 tall then gets y = 1100 − 260 = 840, and at root width 1080 with
            // container width 600 it gets x = 240.
            val editLayoutContainerY =
                view!!.rootView.height - height -
                    context?.resources!!.getDimensionPixelSize(
                            context!!.resources.getIdentifier("navigation_bar_height",
                                    "dimen",
                                    "android"))
            val layoutContainer = view!!.parent as View
            // Places the container 1.3 times its own height above that line, leaving a gap of 0.3
            // of its height.
            layoutContainer.y = editLayoutContainerY - layoutContainer.height* 1.3f
            layoutContainer.x = (view!!.rootView.width - layoutContainer.width)/2.0f
            view?.animate()?.alpha(1f)?.start()
        }
    }

    override fun onClick(view: View?) {
        // The cast is the reason every child has to be an ImageButton.
        onStyleButtonClicked(view as ImageButton)

    }
}
