/*
 * Text helpers: Russian word forms for counts, rounding, HTML text, styling for text lines built
 * in code, and an in-memory error log.
 */
package belvarel.vitaly.electrotests.services

import android.app.Activity
import android.text.Html
import android.util.Log
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.math.pow

/**
 * Picks the Russian word form for a count: one (1, 21), few (2-4, 22) or many (5-20, 11-14).
 */
private fun wordByNumber(number: Int, one: String, few: String, many: String): String {
    // The remainder mod 100 decides the form. For example, 112 gives 12, which is in 11..14, so
    // "вопросов"; 121 gives 21, which ends in 1, so "вопрос".
    val n = Math.abs(number) % 100
    return when {
        // This is checked before the last digit, because 11 to 14 end in 1 to 4 yet take the many
        // form.
        n in 11..14 -> many
        n % 10 == 1 -> one
        n % 10 in 2..4 -> few
        else -> many
    }
}

fun getQuestionTextByNumber(number: Int): String = wordByNumber(number, "вопрос", "вопроса", "вопросов")

/**
 * The extension and the top-level function share a JVM signature, so the extension needs another
 * JVM name.
 */
@JvmName("getQuestionTextOfNumber")
fun Int.getQuestionTextByNumber(): String = getQuestionTextByNumber(this)

fun getQuestionCountTextByNumber(number: Int): String = getQuestionTextByNumber(number)

fun Int.getErrorTextByNumber(): String = wordByNumber(this, "ошибка", "ошибки", "ошибок")

fun Double.round(decimals: Int): Double {
    val factor = 10.0.pow(decimals)
    // For example, 3.14159.round(2) multiplies by 100 to get 314.159, Math.round gives 314, and
    // 314 / 100 is 3.14.
    return Math.round(this * factor) / factor
}

fun TextView.setTextViewHTML(html: String) {
    text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
}

/**
 * Styles a text line that is added to a panel in code: full width, the text size setting and the
 * activity theme's text colour.
 */
fun TextView.setParams(activity: Activity) {
    layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
    // Converts 4 dp to pixels, rounded. For example, a density of 2.75 gives 11.5, which truncates
    // to 11.
    val padding = (4 * activity.resources.displayMetrics.density + 0.5f).toInt()
    setPadding(padding, padding, padding, padding)
    textSize = getTextSizeSetting(activity)
    val typedValue = TypedValue()
    // The colour is set only when the theme attribute points to a resource. A raw colour value has
    // no resourceId and is skipped.
    if (activity.theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true) && typedValue.resourceId != 0) {
        setTextColor(activity.getColorStateList(typedValue.resourceId))
    }
}

/**
 * The lines that appendLog has recorded since the start, newest last.
 */
val appLog: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf<String>())

/**
 * Writes to Logcat at error level with tag "PNS" and keeps the same "code: text" line in appLog.
 */
fun appendLog(code: Int, text: String) {
    Log.e("PNS", "$code: $text")
    appLog.add("$code: $text")
}
