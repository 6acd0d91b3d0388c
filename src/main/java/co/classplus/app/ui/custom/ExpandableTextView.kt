package co.classplus.app.ui.custom

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view that shows a long text cut to [TRIM_LENGTH] characters until it is expanded.
 */
class ExpandableTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    // set by the TextView constructor before this class's fields are initialised
    private var originalText: CharSequence? = null
    private var trimmed = true

    override fun setText(text: CharSequence?, type: BufferType?) {
        // A null text is kept as "", so the lengths below are 0.
        originalText = text ?: ""
        // Calls super so the full text stays in originalText and only the shown copy is cut.
        super.setText(displayed(), type)
    }

    private fun displayed(): CharSequence {
        val text = originalText ?: ""
        // Text longer than the limit is cut. Example: 200 characters show as the first 150 plus
        // "…", 151 in all. A text of exactly 150 is shown whole.
        return if (trimmed && text.length > TRIM_LENGTH) "${text.subSequence(0, TRIM_LENGTH)}…" else text
    }

    /**
     * Never more than the text itself. Example: an 80-character text gives 80.
     */
    fun getTrimLength(): Int = minOf(TRIM_LENGTH, getOriginalLength())

    fun getOriginalLength(): Int = originalText?.length ?: 0

    fun isTrimmed(): Boolean = trimmed

    /** Shows the whole text, or cuts it again. */
    fun toggle() {
        trimmed = !trimmed
        // Calls super.setText so the override does not store the cut text as the original.
        super.setText(displayed(), BufferType.NORMAL)
    }

    companion object {
        const val TRIM_LENGTH = 150
    }
}
