/*
 * Builds the settings screen in code from two tables: boolean switches in pages, and number
 * pickers in numbers. Each change is written straight to shared preferences. The pager adapter
 * builds a page on demand. For position p it adds the switches of pages[p] and then the pickers of
 * numbers[p], so both tables need one entry per page in the same order. Each control reads its
 * value when built and saves on change, and there is no save button.
 */
package belvarel.vitaly.electrotests.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.viewpager.widget.PagerAdapter
import belvarel.vitaly.electrotests.R
import belvarel.vitaly.electrotests.databinding.ActivitySettingsBinding
import belvarel.vitaly.electrotests.services.getSharedPrefBoolean
import belvarel.vitaly.electrotests.services.getSharedPrefBooleanInvertDefault
import belvarel.vitaly.electrotests.services.getSharedPrefInt
import belvarel.vitaly.electrotests.services.setBackToolbar
import belvarel.vitaly.electrotests.services.setSharedPrefBoolean
import belvarel.vitaly.electrotests.services.setSharedPrefInt

/**
 * A switch for each boolean setting and a picker for each number, on two pages.
 */
class SettingsActivity : AppCompatActivity() {
    private lateinit var binding: ActivitySettingsBinding

    /**
     * Each page's switches: the preference key, its label and whether it is on while unset.
     */
    private val pages = listOf(
        "Тесты" to listOf(
            Triple(R.string.RESULT_SHOW_PREF, "Показывать правильный ответ сразу", false),
            Triple(R.string.CHOOSE_BLOCK_PREF, "Запретить менять выбранный ответ", false),
            Triple(R.string.ANIMATE_TEST_PREF, "Анимация ответов", true),
            Triple(R.string.COLOR_LIGHT_PREF, "Яркие цвета ответов", false),
            Triple(R.string.HIDE_ACCEPT_PREF, "Скрывать правильные ответы в избранном", false)
        ),
        "Экран" to listOf(
            Triple(R.string.FULL_SCREEN_PREF, "Полноэкранный режим", false),
            Triple(R.string.HIDE_CATEGORY_PANEL_PREF, "Скрывать панель категории", false),
            Triple(R.string.EXAM_STATISTIC_PREF, "Число вопросов в списке экзаменов", true),
            Triple(R.string.OLD_CATEGORY_PREF, "Новый список экзаменов", true)
        )
    )

    /**
     * Each page's numbers: the preference key, its label, its range and the value that the code
     * uses while it is unset.
     */
    private val numbers = listOf(
        listOf(NumberSetting(R.string.PERCENT_PREF, "Процент правильных ответов для сдачи теста", 0..100, 80)),
        listOf(
            NumberSetting(R.string.QUESTION_COUNT, "Число вопросов в экзамене", 1..100, 10),
            NumberSetting(R.string.ERROR_COUNT, "Число допустимых ошибок в экзамене", 0..100, 3)
        )
    )

    /**
     * unsetValue also replaces a stored value outside range, so a picker never starts out of
     * bounds; a stored ERROR_COUNT of 150 shows 3.
     */
    private data class NumberSetting(val keyId: Int, val label: String, val range: IntRange, val unsetValue: Int)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setBackToolbar(binding.toolBarSettings, "Настройки")
        binding.settingsPager.adapter = object : PagerAdapter() {
            // The page count comes from pages, and instantiateItem also indexes numbers with the
            // same position.
            override fun getCount(): Int = pages.size
            override fun getPageTitle(position: Int): CharSequence = pages[position].first
            // instantiateItem returns the page view itself, so an identity check is enough.
            override fun isViewFromObject(view: View, item: Any): Boolean = view === item
            // This removes the ScrollView added in instantiateItem. A page that comes back is
            // rebuilt and reads the preferences again.
            override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val panel = LinearLayout(this@SettingsActivity).also { it.orientation = LinearLayout.VERTICAL }
                // This is 16 dp in pixels, truncated: density 2.0 gives 32, and 1.5 gives 24.
                val padding = (16 * resources.displayMetrics.density).toInt()
                for ((keyId, label, isOnWhenUnset) in pages[position].second) {
                    val key = getString(keyId)
                    panel.addView(SwitchCompat(this@SettingsActivity).also {
                        it.text = label
                        it.setPadding(padding, padding, padding, padding)
                        // Switches that are on while unset are read with the inverted-default
                        // reader and the others with the plain one; both kinds save the checked
                        // state as it is.
                        it.isChecked = if (isOnWhenUnset) getSharedPrefBooleanInvertDefault(key, applicationContext)
                        else getSharedPrefBoolean(key, applicationContext)
                        // The listener is attached after isChecked is set, so building the switch
                        // writes nothing.
                        it.setOnCheckedChangeListener { _, isChecked -> setSharedPrefBoolean(key, isChecked, applicationContext) }
                    })
                }
                for ((keyId, label, range, unsetValue) in numbers[position]) {
                    val key = getString(keyId)
                    panel.addView(TextView(this@SettingsActivity).also {
                        it.text = label
                        it.setPadding(padding, padding, padding, 0)
                    })
                    panel.addView(NumberPicker(this@SettingsActivity).also {
                        // The bounds are set before the value, because NumberPicker clamps the
                        // value to its current minimum and maximum.
                        it.minValue = range.first
                        it.maxValue = range.last
                        // PERCENT_PREF unset or stored as 150 shows 80. A stored QUESTION_COUNT of
                        // 0 is outside 1..100 and shows 10, the same fallback ExamModernActivity
                        // uses.
                        it.value = key.getSharedPrefInt(applicationContext).let { value -> if (value in range) value else unsetValue }
                        // Each step of the picker is saved at once.
                        it.setOnValueChangedListener { _, _, value -> setSharedPrefInt(key, value, applicationContext) }
                    })
                }
                // The ScrollView is added to the container and returned as the page key, matching
                // isViewFromObject and destroyItem.
                return ScrollView(this@SettingsActivity).also { it.addView(panel); container.addView(it) }
            }
        }
        // Tab labels come from getPageTitle.
        binding.settingsTab.setupWithViewPager(binding.settingsPager)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
