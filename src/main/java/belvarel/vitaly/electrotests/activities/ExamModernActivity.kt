/*
 * Hosts the two exam category pages, relays search, page and filter events to callbacks they
 * register, and builds and launches exams. Callbacks come in through setOnUpdateListeners and
 * setOnFilterListeners. Text edits, page switches and onRestart fire the update list. The head
 * category dialog and setNullFilter first change the global categoryHeadId and then fire the
 * filter list. A category tap comes back into contentClick, which samples questions, derives the
 * pass percentage and starts TestActivity. examActivityReference exposes this instance globally
 * until onDestroy.
 */
package belvarel.vitaly.electrotests.activities

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import belvarel.vitaly.electrotests.R
import belvarel.vitaly.electrotests.classes.ContentClass
import belvarel.vitaly.electrotests.classes.TestClass
import belvarel.vitaly.electrotests.enums.TestType
import belvarel.vitaly.electrotests.fragments.ExamModernFragment
import belvarel.vitaly.electrotests.listeners.OnEmptyListener
import belvarel.vitaly.electrotests.services.categoryHeadId
import belvarel.vitaly.electrotests.services.examActivityReference
import belvarel.vitaly.electrotests.services.getHeadCategories
import belvarel.vitaly.electrotests.services.getSharedPrefInt
import belvarel.vitaly.electrotests.services.getThemeQuestionsByCategoryId
import belvarel.vitaly.electrotests.services.setBackToolbar

/**
 * Exams by category: page 0 the actual categories, page 1 the fixed ones, with a search field
 * and a head category filter.
 */
class ExamModernActivity : AppCompatActivity() {
    /**
     * These callbacks run when page content should be redrawn: after a search edit, a page switch
     * or a return to this screen. Entries are never removed here, so each registration lasts for
     * the activity's life.
     */
    private val updateListeners = mutableListOf<OnEmptyListener>()
    /**
     * These callbacks run right after categoryHeadId has been changed.
     */
    private val filterListeners = mutableListOf<OnEmptyListener>()
    private lateinit var searchText: EditText
    /**
     * The dialog is kept so onDestroy can dismiss it if it is still open.
     */
    private var dialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the layout and pager exist. onDestroy clears it only while it still refers to
        // this instance, so an older screen's teardown cannot unset a newer one.
        examActivityReference = this
        setContentView(R.layout.activity_exam_modern)
        setBackToolbar(findViewById(R.id.toolBarExam), "Экзамен")
        searchText = findViewById(R.id.examSearchText)
        searchText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Fires on every edit; getSearchText gives the text as it stands at that moment.
                updateListeners.forEach { it.onEmptyEvent() }
            }
        })
        val pager = findViewById<ViewPager>(R.id.examPager)
        // The position goes to newInstance and decides which of the two pages it becomes; only the
        // visible page is resumed.
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int = 2
            override fun getItem(position: Int) = ExamModernFragment.newInstance(position)
            override fun getPageTitle(position: Int): CharSequence = if (position == 0) "Категории" else "Закреплённые"
        }
        // The pager keeps the other page alive, so a page that comes into view is refreshed.
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // The callbacks are fired on every page switch.
            override fun onPageSelected(position: Int) {
                updateListeners.forEach { it.onEmptyEvent() }
            }
        })
        findViewById<TabLayout>(R.id.examTab).setupWithViewPager(pager)
    }

    override fun onRestart() {
        super.onRestart()
        // Returning from another activity, such as a started exam, fires every registered update
        // callback.
        updateListeners.forEach { it.onEmptyEvent() }
    }

    fun setOnUpdateListeners(listener: OnEmptyListener) {
        updateListeners.add(listener)
    }

    fun setOnFilterListeners(listener: OnEmptyListener) {
        filterListeners.add(listener)
    }

    /**
     * The field is read live, so the result is empty when nothing is typed.
     */
    fun getSearchText(): String = searchText.text.toString()

    fun setHeadFilter() {
        // Each pair holds an id first and a display name second. The dialog lists the names, and a
        // pick stores the id at the same index.
        val heads = getHeadCategories()
        dialog = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
            .setTitle("Раздел")
            .setItems(heads.map { it.second }.toTypedArray()) { _, which ->
                categoryHeadId = heads[which].first
                // The shared filter is changed first, so the callbacks see the new value.
                filterListeners.forEach { it.onEmptyEvent() }
            }
            .setNeutralButton("Отмена") { _, _ -> }
            .create()
        // The dialog is only shown here; dismissing it falls to the cancel button or to onDestroy.
        dialog?.show()
    }

    fun setNullFilter() {
        // A null value drops the head category filter; the callbacks then refresh the pages.
        categoryHeadId = null
        filterListeners.forEach { it.onEmptyEvent() }
    }

    /**
     * Starts an exam of QUESTION_COUNT random questions of the category (10 when unset), passed
     * with at most ERROR_COUNT wrong answers (3 when unset).
     */
    fun contentClick(contentClass: ContentClass) {
        // A stored count of 0 or less falls back to 10. For the error count only negative values
        // fall back to 3, so a stored 0 means no errors are allowed.
        val questionCount = getString(R.string.QUESTION_COUNT).getSharedPrefInt(applicationContext).let { if (it > 0) it else 10 }
        val errorCount = getString(R.string.ERROR_COUNT).getSharedPrefInt(applicationContext).let { if (it >= 0) it else 3 }
        val testClass = TestClass().also {
            it.testType = TestType.EXAM
            it.categoryId = contentClass.id
            it.categoryGuid = contentClass.guid
            it.categoryText = contentClass.name
            // All questions of the category are shuffled and the first questionCount are kept, so
            // a smaller category gives fewer questions.
            it.questions = getThemeQuestionsByCategoryId(contentClass.id, listOf(), false, applicationContext).shuffled().take(questionCount).toMutableList()
            // Example: 10 questions with 3 errors allowed give (10-3)*100/10 = 70. With 7
            // questions, 400/7 = 57.14 is truncated to 57, and 4 right answers out of 7 still pass
            // the >= check in TestActivity. More errors than questions clamps to 0, and an empty
            // list gives 0.
            it.percentAccept = if (it.questions.isEmpty()) 0 else ((it.questions.size - errorCount) * 100.0 / it.questions.size).toInt().coerceAtLeast(0)
            it.placesList.add("placeExamStartTest")
        }
        startActivity(Intent(this, TestActivity::class.java).putExtra("TEST_EXTRA", testClass))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.exam_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar back arrow closes the screen; the filter item opens the head category
            // dialog.
            android.R.id.home -> finish()
            R.id.action_head_filter -> setHeadFilter()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // An open dialog is dismissed so it does not outlive its activity.
        dialog?.dismiss()
        if (examActivityReference === this) examActivityReference = null
    }
}
