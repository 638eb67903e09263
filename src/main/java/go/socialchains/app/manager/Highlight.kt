package go.socialchains.app.manager

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan

/**
 * Colours the tags of an XML text (such as a preferences file) so that its entries stand out.
 */
fun String.highlight(): CharSequence {
    val text = SpannableStringBuilder(this)
    Regex("</?[\\w.:-]+").findAll(this).forEach {
        text.setSpan(ForegroundColorSpan(Color.BLUE), it.range.first, it.range.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return text
}
