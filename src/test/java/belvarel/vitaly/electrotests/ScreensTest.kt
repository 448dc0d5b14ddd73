/*
 * Checks the favourites list, the error list of a finished test and the settings screen under
 * Robolectric. rows lays a RecyclerView out by hand and returns its bound rows; answers reads each
 * answer view of a question row as text, label and background colour. Favourites are stored
 * through setFavoriteQuestion, so a test builds FavoriteActivity again after changing them to see
 * the new list. settingsViews walks the whole view tree of a fresh SettingsActivity and collects
 * the views of one type in tree order, and the tests rely on that order to tell the pickers apart.
 */
package belvarel.vitaly.electrotests

import android.content.res.AssetManager
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import belvarel.vitaly.electrotests.activities.ErrorActivity
import belvarel.vitaly.electrotests.activities.ExamModernActivity
import belvarel.vitaly.electrotests.activities.FavoriteActivity
import belvarel.vitaly.electrotests.activities.SettingsActivity
import belvarel.vitaly.electrotests.activities.TestActivity
import belvarel.vitaly.electrotests.classes.TestClass
import belvarel.vitaly.electrotests.enums.TestType
import belvarel.vitaly.electrotests.services.getFavoriteQuestionsGuid
import belvarel.vitaly.electrotests.services.getQuestionsByGuids
import belvarel.vitaly.electrotests.services.setFavoriteQuestion
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun rows(list: RecyclerView): List<View> {
        // Without the animator, a removed row leaves the children at once instead of being counted
        // while it animates out.
        list.itemAnimator = null
        list.measure(0, 0)
        // A height of 10000 is enough to bind every row of these short lists.
        list.layout(0, 0, 1000, 10000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Each answer row of a question row: its text, label (or null) and background colour. */
    private fun answers(row: View): List<Triple<String, String?, Int>> {
        val layout = row.findViewById<ViewGroup>(R.id.answersLayout)
        return (0 until layout.childCount).map { layout.getChildAt(it) }.map { answer ->
            val text = (answer as? ViewGroup)?.getChildAt(0) as? TextView ?: answer as TextView
            val info = ((answer as? ViewGroup)?.getChildAt(1) as? TextView)?.text?.toString()?.ifEmpty { null }
            // The cast requires the background to be a ColorDrawable; any other drawable makes it
            // throw.
            Triple(text.text.toString(), info, (text.background as ColorDrawable).color)
        }
    }

    private fun color(id: Int) = ContextCompat.getColor(context, id)

    private fun favorites(): Pair<FavoriteActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(FavoriteActivity::class.java).setup().get()
        return activity to activity.findViewById(R.id.questionList)
    }

    @Test
    fun favouritesAreListedAndTheStarRemovesOne() {
        // Declared with var so that the later rebuilds can reassign both values.
        var (activity, list) = favorites()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyListText).visibility)
        setFavoriteQuestion(context, "q-1-1", true)
        setFavoriteQuestion(context, "q-1-4", true)
        favorites().let { activity = it.first; list = it.second }
        assertEquals(2, rows(list).size)
        // By default the right answer of a favourite is coloured and the others are left
        // transparent.
        assertEquals(color(R.color.trueColor), answers(rows(list)[0])[0].third)
        assertEquals(color(R.color.transparentColor), answers(rows(list)[0])[1].third)

        // The second row passes position 1 along with every favourite's guid, so the test opens on
        // that question within the full list.
        rows(list)[1].performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(1, intent.getIntExtra("POSITION_EXTRA", 0))
        assertEquals(listOf("q-1-1", "q-1-4"), (intent.getSerializableExtra("TEST_EXTRA") as TestClass).questions.map { it.guid })

        // The star removes the first favourite in place, leaving only question 4 both in the list
        // and in storage.
        rows(list)[0].findViewById<View>(R.id.starButton).performClick()
        assertEquals(listOf("Вопрос № 4"), rows(list).map { it.findViewById<TextView>(R.id.num).text.toString() })
        assertEquals(listOf("q-1-4"), getFavoriteQuestionsGuid(context))

        // Rebinding a row with a picture, as scrolling does, leaves no asset stream open.
        setFavoriteQuestion(context, "q-1-8", true)
        favorites().let { activity = it.first; list = it.second }
        // Reads AssetManager's private mNumRefs field by reflection. If it is unchanged across a
        // rebind of the row with a picture (q-1-8), loading the picture closed every stream it
        // opened.
        val openAssets = { AssetManager::class.java.getDeclaredField("mNumRefs").apply { isAccessible = true }.getInt(activity.assets) }
        val before = openAssets()
        list.adapter!!.notifyDataSetChanged()
        assertEquals(View.VISIBLE, rows(list)[1].findViewById<View>(R.id.pic).visibility)
        assertEquals(before, openAssets())
    }

    @Test
    fun errorsOfAFinishedTestAreListedAndStartAnErrorTest() {
        // q-1-4 and q-1-6 have two right answers (1 and 2), q-1-5 one (1).
        val test = TestClass().also {
            it.testType = TestType.EXAM
            it.percentAccept = 50
            it.questions = getQuestionsByGuids(context, listOf("q-1-4", "q-1-5", "q-1-6"))
        }
        // q-1-4: answer 1 is right and answer 3 is wrong, and the right answer 2 is missed.
        test.questions[0].answers.filter { it.num == 1 || it.num == 3 }.forEach { it.isUserChoose = true }
        // q-1-5: only answer 2, which is wrong, is chosen.
        test.questions[1].answers[1].isUserChoose = true
        // q-1-6 is answered fully right, so it stays out of the error list.
        test.questions[2].answers.filter { it.isTrue }.forEach { it.isUserChoose = true }
        val testActivity = Robolectric.buildActivity(TestActivity::class.java,
            android.content.Intent(context, TestActivity::class.java).putExtra("TEST_EXTRA", test)).setup().get()
        // The button ends the test: 1 right out of 3 is 33.3%, below the pass mark of 50, so the
        // test is failed.
        testActivity.findViewById<View>(R.id.testFloatButton).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("Правильных ответов: 1 из 3 (33.3%). Тест не сдан", testActivity.findViewById<TextView>(R.id.finishTestText).text.toString())
        assertTrue(shadowOf(testActivity).clickMenuItem(R.id.action_errors))
        val errors = Robolectric.buildActivity(ErrorActivity::class.java, shadowOf(testActivity).nextStartedActivity).setup().get()
        val list = errors.findViewById<RecyclerView>(R.id.questionList)
        assertEquals(2, rows(list).size)

        val (multi, single) = rows(list).map { answers(it) }
        // A chosen right answer is green and labelled as the user's answer. A missed right answer
        // is green and labelled as the right one. A chosen wrong answer is red, and an untouched
        // wrong answer has no label and stays transparent.
        assertEquals(Triple("1. Диэлектрические перчатки", "Ваш ответ", color(R.color.trueColor)), multi[0])
        assertEquals(Triple("2. Указатели напряжения", "Правильный ответ", color(R.color.trueColor)), multi[1])
        assertEquals("Ваш ответ" to color(R.color.falseColor), multi[2].second to multi[2].third)
        assertEquals(null to color(R.color.transparentColor), multi[3].second to multi[3].third)
        assertEquals("Правильный ответ", single[0].second)
        assertEquals("Ваш ответ" to color(R.color.falseColor), single[1].second to single[1].third)

        // Starring the second error row saves q-1-5 as a favourite and swaps the icon to the
        // filled star.
        rows(list)[1].findViewById<View>(R.id.starButton).performClick()
        assertEquals(listOf("q-1-5"), getFavoriteQuestionsGuid(context))
        assertEquals(R.drawable.svg_star, shadowOf(rows(list)[1].findViewById<ImageView>(R.id.starButton).drawable).createdFromResId)

        // The row click starts an error test over the 2 missed questions, opened at position 1.
        rows(list)[1].performClick()
        val errorTest = Robolectric.buildActivity(TestActivity::class.java, shadowOf(errors).nextStartedActivity).setup().get()
        assertTrue(errorTest.isErrorTestType)
        assertEquals(1, errorTest.findViewById<androidx.viewpager.widget.ViewPager>(R.id.testPager).currentItem)
        assertEquals("Отвечено 0 из 2", errorTest.findViewById<TextView>(R.id.testIterationText).text.toString())
    }

    /** The settings screen's views of a type, in order. */
    private fun <T : View> settingsViews(type: Class<T>): List<T> = Robolectric.buildActivity(SettingsActivity::class.java).setup().get().let { settings ->
        ShadowLooper.idleMainLooper()
        val views = mutableListOf<T>()
        // Depth-first: a view is added before its children, so the views come in layout order.
        fun collect(view: View) {
            if (type.isInstance(view)) views.add(type.cast(view))
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(settings.window.decorView)
        views
    }

    @Test
    fun settingsAreStoredShownAgainAndFollowed() {
        // Each call builds a new SettingsActivity, so the checked state read after the click comes
        // back from storage.
        fun hideSwitch() = settingsViews(SwitchCompat::class.java).first { it.text == "Скрывать правильные ответы в избранном" }
        val switch = hideSwitch()
        assertTrue(!switch.isChecked)
        switch.performClick()
        assertTrue(hideSwitch().isChecked)

        setFavoriteQuestion(context, "q-1-1", true)
        val (_, list) = favorites()
        // With hiding on, every answer is transparent, including the right one.
        assertEquals(listOf(color(R.color.transparentColor)), answers(rows(list)[0]).map { it.third }.distinct())

        // The numbers, on the same pages: the pass mark, then the exam's question and error counts.
        val (percent, questions, errors) = settingsViews(NumberPicker::class.java)
        // The defaults are a pass mark of 80, 10 questions and 3 errors.
        assertEquals(listOf(80, 10, 3), listOf(percent.value, questions.value, errors.value))
        questions.value = 5
        // Setting value from code does not fire the change listener, so the test calls it with old
        // 10 and new 5 to make the screen store the value.
        shadowOf(questions).onValueChangeListener.onValueChange(questions, 10, 5)
        assertEquals(5, settingsViews(NumberPicker::class.java)[1].value)

        // A new exam screen reads the stored question count of 5, while the error count keeps its
        // default of 3.
        val exam = Robolectric.buildActivity(ExamModernActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        assertEquals("Всего 5 вопросов, допускается 3 ошибки", exam.findViewById<TextView>(R.id.topExamText).text.toString())
    }
}
