/*
 * Stores small app settings in one private SharedPreferences file and wraps each kind of value
 * with its default. Strings and booleans default to null and false, the inverted booleans to true,
 * ints to -1, the text size to 16 and the pass percentage to 80. Writes use apply, which updates
 * memory at once and saves to disk in the background.
 */
package belvarel.vitaly.electrotests.services

import android.content.Context
import android.content.SharedPreferences
import belvarel.vitaly.electrotests.R

private const val PREFERENCES_NAME = "electrotests_preferences"

/**
 * getSharedPreferences returns the same cached object for the same name, so calling it on every
 * access does not reopen the file.
 */
private fun preferences(context: Context): SharedPreferences =
    context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

/**
 * A null value removes the key.
 */
fun setSharedPrefString(key: String, value: String?, context: Context) {
    preferences(context).edit().putString(key, value).apply()
}

fun getSharedPrefString(key: String, context: Context): String? = preferences(context).getString(key, null)

fun setSharedPrefBoolean(key: String, value: Boolean, context: Context) {
    preferences(context).edit().putBoolean(key, value).apply()
}

fun getSharedPrefBoolean(key: String, context: Context): Boolean = preferences(context).getBoolean(key, false)

/**
 * For switches that are on until the user turns them off.
 */
fun getSharedPrefBooleanInvertDefault(key: String, context: Context): Boolean = preferences(context).getBoolean(key, true)

/**
 * The extension and the top-level function would compile to the same static JVM signature (String,
 * Context), so this one gets its own JVM name.
 */
@JvmName("getSharedPrefBooleanInvertDefaultOf")
fun String.getSharedPrefBooleanInvertDefault(context: Context): Boolean = getSharedPrefBooleanInvertDefault(this, context)

fun setSharedPrefInt(key: String, value: Int, context: Context) {
    preferences(context).edit().putInt(key, value).apply()
}

/**
 * -1 when the key was never set.
 */
fun String.getSharedPrefInt(context: Context): Int = preferences(context).getInt(this, -1)

private const val TEXT_SIZE_PREF = "TEXT_SIZE_PREF"
/**
 * TextView.textSize treats this value as scaled pixels.
 */
private const val DEFAULT_TEXT_SIZE = 16f

fun getTextSizeSetting(context: Context): Float = preferences(context).getFloat(TEXT_SIZE_PREF, DEFAULT_TEXT_SIZE)

fun setTextSizeSetting(size: Float, context: Context) {
    preferences(context).edit().putFloat(TEXT_SIZE_PREF, size).apply()
}

/**
 * The share of right answers, in percent, that a theme test needs to pass.
 */
fun getPercentSettings(context: Context): Int = preferences(context).getInt(context.getString(R.string.PERCENT_PREF), 80)
