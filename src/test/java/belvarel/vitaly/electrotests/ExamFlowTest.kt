/*
 * Drives ExamModernActivity, whose ViewPager holds two fragment pages told apart by their INDEX
 * argument. Page 0 lists the actual categories and page 1 the ones fixed with the star image.
 * Helpers build the activity, find a page's fragment, force its RecyclerView to lay out so that
 * rows exist, and read or click rows by name. categoryHeadId is a global that the head filter
 * sets, so it is reset after every test; otherwise it would narrow the lists of later tests in the
 * same process.
 */
package belvarel.vitaly.electrotests

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import belvarel.vitaly.electrotests.activities.ExamModernActivity
import belvarel.vitaly.electrotests.activities.TestActivity
import belvarel.vitaly.electrotests.classes.TestClass
import belvarel.vitaly.electrotests.enums.TestType
import belvarel.vitaly.electrotests.services.categoryHeadId
import belvarel.vitaly.electrotests.services.setSharedPrefInt
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ExamFlowTest {
    private lateinit var controller: ActivityController<ExamModernActivity>
    private lateinit var activity: ExamModernActivity

    @After
    fun clearFilter() {
        categoryHeadId = null
    }

    private fun start(): ExamModernActivity {
        // setup() runs the activity through creation, start and resume; the idle then runs the
        // work it posted.
        controller = Robolectric.buildActivity(ExamModernActivity::class.java).setup()
        activity = controller.get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    /**
     * The page is looked up by its INDEX argument, not by its place in the fragment manager's
     * list.
     */
    private fun page(index: Int): View = activity.supportFragmentManager.fragments
        .first { it.requireArguments().getInt("INDEX") == index }.requireView()

    private fun names(index: Int): List<String> {
        val list = page(index).findViewById<RecyclerView>(R.id.examList)
        // Robolectric does not lay views out by itself. Measuring and laying out at 1000 by 5000
        // makes the RecyclerView bind its rows, and childCount counts only those bound rows.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 5000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.contentNameText).text.toString() }
    }

    private fun row(index: Int, name: String): View {
        val list = page(index).findViewById<RecyclerView>(R.id.examList)
        // Called only for its layout, so that the rows are bound before they are searched.
        names(index)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.contentNameText).text.toString() == name }
    }

    @Test
    fun listsTheActualCategoriesWithTheirStatistic() {
        start()
        assertEquals(listOf("II группа по электробезопасности до 1000 В", "III группа по электробезопасности до 1000 В",
            "IV группа по электробезопасности до и выше 1000 В"), names(0))
        // The statistic holds the question count with its word form, then a date.
        assertEquals("8 вопросов, 01.03.2024", row(0, names(0)[0]).findViewById<TextView>(R.id.contentStatisticText).text.toString())
        assertEquals(listOf<String>(), names(1))
    }

    @Test
    fun fixingMovesACategoryOntoTheSecondPageAndBack() {
        start()
        val name = "III группа по электробезопасности до 1000 В"
        val pager = activity.findViewById<ViewPager>(R.id.examPager)
        // The star on page 0 moves the category onto page 1.
        row(0, name).findViewById<View>(R.id.contentFixImage).performClick()
        ShadowLooper.idleMainLooper()
        // The other page follows as soon as it comes into view.
        pager.currentItem = 1
        assertEquals(listOf(name), names(1))
        row(1, name).findViewById<View>(R.id.contentFixImage).performClick()
        ShadowLooper.idleMainLooper()
        // Removing the last fixed category empties page 1 and shows its empty panel. Back on page
        // 0, the star of that category is grey again.
        assertEquals(listOf<String>(), names(1))
        assertEquals(View.VISIBLE, page(1).findViewById<View>(R.id.nothingExam).visibility)
        pager.currentItem = 0
        assertEquals(R.drawable.svg_star_gray, shadowOf(row(0, name).findViewById<ImageView>(R.id.contentFixImage).drawable).createdFromResId)
    }

    @Test
    fun headFilterNarrowsTheListUntilRemoved() {
        start()
        shadowOf(activity).clickMenuItem(R.id.action_head_filter)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The second item of the head dialog picks a head that holds only the IV group category.
        shadowOf(dialog.listView).performItemClick(1)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("IV группа по электробезопасности до и выше 1000 В"), names(0))
        assertEquals(View.VISIBLE, page(0).findViewById<View>(R.id.categoryHeadPanel).visibility)
        assertEquals("Персонал электросетевых организаций", page(0).findViewById<TextView>(R.id.categoryHeadText).text.toString())
        // Removing the filter restores all three categories and hides the panel.
        page(0).findViewById<View>(R.id.removeHeadFilter).performClick()
        assertEquals(3, names(0).size)
        assertEquals(View.GONE, page(0).findViewById<View>(R.id.categoryHeadPanel).visibility)
    }

    @Test
    fun searchNarrowsTheListAndShowsTheEmptyPanel() {
        start()
        // The lower-case "iv" finds the "IV" name, so the search ignores case.
        activity.findViewById<EditText>(R.id.examSearchText).setText("iv группа")
        assertEquals(listOf("IV группа по электробезопасности до и выше 1000 В"), names(0))
        activity.findViewById<EditText>(R.id.examSearchText).setText("нет такой")
        assertEquals(listOf<String>(), names(0))
        assertEquals(View.VISIBLE, page(0).findViewById<View>(R.id.nothingExam).visibility)
    }

    @Test
    fun topTextFollowsTheCounts() {
        // Each call builds a new activity, so the text reflects the counts stored since the last
        // call. The defaults are 10 questions and 3 errors.
        fun topText() = start().let { page(0).findViewById<TextView>(R.id.topExamText).text.toString() }
        assertEquals("Всего 10 вопросов, допускается 3 ошибки", topText())
        setSharedPrefInt(activity.getString(R.string.ERROR_COUNT), 0, activity)
        // Zero errors switches to a separate phrase rather than a count.
        assertEquals("Всего 10 вопросов, ошибки не допускаются", topText())
        setSharedPrefInt(activity.getString(R.string.QUESTION_COUNT), 21, activity)
        setSharedPrefInt(activity.getString(R.string.ERROR_COUNT), 5, activity)
        assertEquals("Всего 21 вопрос, допускается 5 ошибок", topText())
    }

    @Test
    fun startsAnExamWithTheSetQuestionCount() {
        start()
        // 4 questions with 1 allowed error give percentAccept 75, because (4 − 1) / 4 = 75%.
        setSharedPrefInt(activity.getString(R.string.QUESTION_COUNT), 4, activity)
        setSharedPrefInt(activity.getString(R.string.ERROR_COUNT), 1, activity)
        row(0, names(0)[1]).performClick()
        // The click on the second category is recorded as a started intent whose TEST_EXTRA
        // carries the built TestClass.
        val intent = shadowOf(activity).nextStartedActivity
        val test = intent.getSerializableExtra("TEST_EXTRA") as TestClass
        assertEquals(TestType.EXAM, test.testType)
        assertEquals(4, test.questions.size)
        assertEquals(75, test.percentAccept)
        // Launching TestActivity from the same intent shows that none of the 4 questions has been
        // answered yet.
        val testActivity = Robolectric.buildActivity(TestActivity::class.java, intent).setup().get()
        assertEquals("Отвечено 0 из 4", testActivity.findViewById<TextView>(R.id.testIterationText).text.toString())
    }
}
