/*
 * Drives the theme-test flow end to end under Robolectric: choosing themes and categories on
 * ThemeActivity, running and finishing tests in TestActivity, saving and resuming a left test,
 * error work started from ErrorActivity, and the test menu. Each screen is opened through open(),
 * which records its controller so clean() can close it before and after every test. State is
 * seeded through shared preferences and SQL passed to executeHotFixes. Every UI action is followed
 * by idle(), so posted main-thread work has run before asserting, or by idle(ms) where delayed
 * work must fire first.
 */
package belvarel.vitaly.electrotests

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import belvarel.vitaly.electrotests.activities.ErrorActivity
import belvarel.vitaly.electrotests.activities.TestActivity
import belvarel.vitaly.electrotests.activities.ThemeActivity
import belvarel.vitaly.electrotests.classes.TestClass
import belvarel.vitaly.electrotests.services.*
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ThemeTestFlowTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * Controllers of the screens opened in the current test, in opening order.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    // The database and testActivityReference outlive a test; open screens would meet later tests.
    @Before @After
    fun clean() {
        // Screens are closed newest first, and idle() then runs whatever closing posted.
        opened.reversed().forEach { it.close() }
        opened.clear()
        idle()
        testActivityReference = null
        // Ids above 1000 are exactly the rows largeSelectionTravelsThroughPreferences inserts
        // (1001 to 1400), and favourites are cleared because
        // menuResizesOpenPagesAndTogglesTheFavourite toggles them.
        ctx.executeHotFixes(listOf("DELETE FROM question WHERE id > 1000", "DELETE FROM favorite"))
    }

    /**
     * With 0, it runs only the tasks due now; with ms, it advances the looper clock by ms, so
     * tasks posted with a delay up to that long also run.
     */
    private fun idle(ms: Long = 0) =
        if (ms == 0L) ShadowLooper.idleMainLooper() else shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * setup() takes the activity through create, start, postCreate, resume and visible; the looper
     * is then idled so work posted while starting has run.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null) =
        Robolectric.buildActivity(type, intent).setup().also { opened.add(it); idle() }

    private fun pref(id: Int) = ctx.getString(id)
    /**
     * Stores the category guid c-2-1000 followed by the given theme guids, joined by ~; for
     * example, themes("t-1-1~t-1-3") stores c-2-1000~t-1-1~t-1-3.
     */
    private fun themes(value: String) = setSharedPrefString(pref(R.string.THEME_ARRAY_PREF), "c-2-1000~$value", ctx)
    private fun savedThemes() = getSharedPrefString(pref(R.string.THEME_ARRAY_PREF), ctx)
    /**
     * Returns the newest dialog Robolectric recorded, so it must be called after the action that
     * shows it; a dialog that is not an AlertDialog throws ClassCastException.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun message() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.text(id: Int) = window.decorView.text(id)
    /**
     * The finish panel's lines in child order; a child that is not a TextView makes the cast
     * throw.
     */
    private fun ThemeActivity.panel() = findViewById<ViewGroup>(R.id.finishThemePanel).children.map { (it as TextView).text.toString() }.toList()

    /**
     * Robolectric removes each started intent as it is returned, so a second call sees the next
     * one, or null when nothing was started.
     */
    private fun Activity.click(id: Int): Intent? {
        findViewById<View>(id).performClick()
        idle()
        return shadowOf(this).nextStartedActivity
    }

    /**
     * The clicked row is the category's index in getAllCategories, so the dialog must list
     * categories in that order; an unknown guid gives index -1.
     */
    private fun ThemeActivity.chooseCategory(guid: String) {
        shadowOf(this).clickMenuItem(R.id.action_filter_category)
        idle()
        ((supportFragmentManager.findFragmentByTag("FILTER_CATEGORY_TAG") as DialogFragment).dialog as AlertDialog).listView.performItemClick(
            null, getAllCategories(this).indexOfFirst { it.guid == guid }, 0)
        idle(600) // the click block
    }

    private fun themeScreen() = open(ThemeActivity::class.java).get()
    private fun testScreen(intent: Intent?) = open(TestActivity::class.java, intent).get()
    /**
     * Passes the intent the start click produced to TestActivity, as the app's navigation would.
     */
    private fun newTest() = testScreen(themeScreen().click(R.id.startThemeLayout))
    private fun TestActivity.progress() = text(R.id.testIterationText)

    private val TestActivity.pager get() = findViewById<ViewPager>(R.id.testPager)
    /**
     * The shown page is taken to be the first resumed fragment; first() throws if none is resumed.
     */
    private fun TestActivity.page(): View = supportFragmentManager.fragments.first { it.isResumed }.requireView()
    /**
     * Answers are found by tag, which must equal the Int answer id; first() throws if no child has
     * it.
     */
    private fun View.answer(id: Int): View = findViewById<ViewGroup>(R.id.answerPanel).children.first { it.tag == id }
    /**
     * A hidden info label reads as "", so the assertions can tell unmarked answers from marked
     * ones.
     */
    private fun View.info(id: Int) = answer(id).findViewById<TextView>(R.id.infoAnswerText).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" }
    /**
     * Works only while the answer text's background is a ColorDrawable; any other drawable makes
     * the cast throw.
     */
    private fun View.color(id: Int) = (answer(id).findViewById<View>(R.id.answerText).background as ColorDrawable).color
    private fun View.tap(id: Int) = answer(id).performClick().also { idle() }

    @Test
    fun savedThemesAreRestoredAndTheFilterTogglesThem() {
        themes("t-1-2~t-9-9") // an unknown guid is dropped
        val theme = themeScreen()
        // t-9-9 is gone, so only t-1-2 is chosen: 1 of 3 themes, holding all 3 questions, which is
        // 100.0 percent.
        assertEquals("Выбраны темы (1 из 3):", theme.text(R.id.chooseThemeHead))
        assertEquals(listOf("• Средства защиты, 3 (100.0)", "Всего 3 вопроса"), theme.panel())

        shadowOf(theme).clickMenuItem(R.id.action_filter_theme)
        idle()
        val list = dialog().listView
        list.performItemClick(null, 2, 0)
        // Each theme's share is its count over the total: 3 / 5 = 60.0 and 2 / 5 = 40.0.
        assertEquals(listOf("• Средства защиты, 3 (60.0)", "• Первая помощь, 2 (40.0)", "Всего 5 вопросов"), theme.panel())
        // Unticking row 1 removes t-1-2, leaving only t-1-3, and the pref is rewritten while the
        // dialog is still open.
        list.performItemClick(null, 1, 0)
        assertEquals("Выбраны темы (1 из 3):", theme.text(R.id.chooseThemeHead))
        assertEquals("c-2-1000~t-1-3", savedThemes())
        // The neutral button chooses every theme: 3 + 3 + 2 = 8 questions, saved in list order.
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        idle()
        assertEquals("Всего 8 вопросов", theme.panel().last())
        assertEquals("c-2-1000~t-1-1~t-1-2~t-1-3", savedThemes())
    }

    @Test
    fun outdatedCategoryUpdatesToTheActualOfItsShortName() {
        val theme = themeScreen()
        val warning = theme.findViewById<View>(R.id.warningButton)
        // The outdated category shows its one theme as 1 of 1 and keeps the warning button
        // reachable.
        theme.chooseCategory("c-2-1000-old")
        assertEquals("Выбраны темы (1 из 1):", theme.text(R.id.chooseThemeHead))
        warning.performClick()
        assertTrue(message().contains("Обновить на актуальную категорию ЭБ 1257.20 01.03.2024?"))
        // Accepting replaces the category with the current one of the same short name; idle(600)
        // lets the click block pass before the screen is read.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(600)
        assertEquals(listOf("ЭБ 1257.20 01.03.2024", "Выбраны темы (3 из 3):", View.GONE),
            listOf(theme.text(R.id.changeCategoryButton) + " " + theme.text(R.id.categoryDateText), theme.text(R.id.chooseThemeHead), warning.visibility))

        // c-5-old has no themes, so the panel names the categories that have them, and its warning
        // offers no update button.
        theme.chooseCategory("c-5-old")
        assertEquals("Для выбранной категории нет разделения по темам", theme.text(R.id.chooseThemeHead))
        assertEquals(listOf("Разделение на темы есть для следующих категорий: ЭБ 1257.20, ЭБ 1259.21"), theme.panel())
        warning.performClick()
        assertTrue(message().contains("больше не используется"))
        assertEquals(View.GONE, dialog().getButton(AlertDialog.BUTTON_POSITIVE).visibility)
    }

    @Test
    fun startRunsTheChosenThemesAndFinishUsesThePercent() {
        // t-1-1 and t-1-3 together give 3 + 2 = 5 questions.
        themes("t-1-1~t-1-3")
        val test = newTest()
        assertEquals("Тест по темам", test.supportActionBar!!.title)
        assertEquals("Отвечено 0 из 5", test.progress())
        test.page().tap(2)
        // The pager is set back to page 0 and idled so that page() returns the first question
        // again.
        test.pager.currentItem = 0
        idle()
        val first = test.page()
        first.tap(1) // plain mode: a second tap changes the choice
        assertEquals(listOf("Ваш ответ", ""), listOf(first.info(1), first.info(2)))
        // page() is read anew for each tap, since each of these ids belongs to a later page than
        // the one before.
        for (id in listOf(4, 7, 21, 25)) test.page().tap(id)

        // Answer 25 is the one wrong choice, so 4 of 5 are right: 4 / 5 = 80.0%, reported as a
        // pass.
        test.click(R.id.testFloatButton)
        assertEquals("Правильных ответов: 4 из 5 (80.0%). Тест сдан", test.text(R.id.finishTestText))
        // After finishing, the last page marks both the right answer 24 and the chosen 25.
        assertEquals(listOf("Правильный ответ", "Ваш ответ"), listOf(test.page().info(24), test.page().info(25)))
    }

    @Test
    fun largeSelectionTravelsThroughPreferences() {
        // Adds 400 questions under category 1 and theme 1 with ids 1001 to 1400, so clean() can
        // remove them by id; 8 existing + 400 = 408.
        ctx.executeHotFixes((1..400).map { "INSERT INTO question (id, guid, category_id, theme_id, num, name) VALUES (${1000 + it}, 'x-$it', 1, 1, ${100 + it}, 'Вопрос $it')" })
        val theme = themeScreen()
        assertEquals("Всего 408 вопросов", theme.panel().last())
        val intent = theme.click(R.id.startThemeLayout)!!
        // The started intent still carries a TestClass extra with the category guid, while the
        // test screen's counter shows all 408 questions arrived.
        assertEquals("-453-wef2", (intent.getSerializableExtra("TEST_EXTRA") as TestClass).categoryGuid)
        val test = testScreen(intent)
        assertEquals("Отвечено 0 из 408", test.progress())
        // The first page is still q-1-1, ahead of the inserted rows.
        assertEquals(getQuestionText(ctx, "q-1-1"), test.page().text(R.id.textQuestion))
    }

    @Test
    fun leftTestIsSavedBareAndResumedWithAnswersAndTexts() {
        themes("t-1-1")
        // The controllers are kept here, unlike with themeScreen(), so pause, stop and resume can
        // be driven by hand.
        val themeScreen = open(ThemeActivity::class.java)
        val theme = themeScreen.get()
        val left = open(TestActivity::class.java, theme.click(R.id.startThemeLayout))
        left.get().page().tap(2)
        // The test screen is left with one answer given, and the theme screen is brought back
        // before the saved copy is read.
        left.pause().stop()
        themeScreen.pause().resume()
        idle()
        val saved = Gson().fromJson(getSharedPrefString(pref(R.string.JSON_THEME_REMASTER_PREF), ctx), TestClass::class.java)
        // Saved bare: every question and answer name is empty, so the distinct list of all of them
        // holds one empty string.
        assertEquals(listOf(""), (saved.questions.map { it.name } + saved.questions.flatMap { it.answers }.map { it.name }).distinct())
        assertEquals(View.VISIBLE, theme.findViewById<View>(R.id.saveThemeImage).visibility)

        // With a save present, start asks whether to resume instead of starting at once; the
        // positive button then starts TestActivity, read from nextStartedActivity.
        theme.click(R.id.startThemeLayout)
        assertEquals("Возобновить сохраненный тест?", dialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val test = testScreen(shadowOf(theme).nextStartedActivity)
        // The resumed test has 1 of 3 answered, and its texts equal what the database gives for
        // q-1-1 and answer 2, although the save held no texts.
        assertEquals("Отвечено 1 из 3", test.progress())
        val page = test.page()
        assertEquals(listOf(getQuestionText(ctx, "q-1-1"), "2. " + getAnswerText(ctx, 2), "Ваш ответ"),
            listOf(page.text(R.id.textQuestion), page.answer(2).text(R.id.answerText), page.info(2)))
    }

    @Test
    fun resultShowRevealsTheRightAnswerLaterAndLocks() {
        // With RESULT_SHOW_PREF on, the wrong choice 2 first marks only itself. After 800 ms the
        // right answer 1 is shown and the pager moves to page 1, and a further 1200 ms lets the
        // colours settle. A later tap on 1 changes nothing.
        setSharedPrefBoolean(pref(R.string.RESULT_SHOW_PREF), true, ctx)
        themes("t-1-1")
        val test = newTest()
        val page = test.page()
        page.tap(2)
        assertEquals(listOf("", "Ваш ответ", 0), listOf(page.info(1), page.info(2), test.pager.currentItem))
        idle(800)
        assertEquals(listOf("Правильный ответ", "Ваш ответ", 1), listOf(page.info(1), page.info(2), test.pager.currentItem))
        idle(1200) // the colour animation
        assertEquals(listOf(R.color.trueAnswerColor, R.color.falseAnswerColor).map { ctx.getColor(it) }, listOf(page.color(1), page.color(2)))
        page.tap(1)
        assertEquals("Правильный ответ", page.info(1))
    }

    @Test
    fun choiceLockIgnoresTapsOnACompleteQuestion() {
        // With CHOOSE_BLOCK_PREF on, this question needs both 10 and 12. After 10 alone progress
        // stays 0 of 3, after 12 it becomes 1 of 3, and the later tap on 11 is ignored.
        setSharedPrefBoolean(pref(R.string.CHOOSE_BLOCK_PREF), true, ctx)
        themes("t-1-2")
        val test = newTest()
        val page = test.page()
        page.tap(10)
        assertEquals("Отвечено 0 из 3", test.progress())
        page.tap(12)
        assertEquals("Отвечено 1 из 3", test.progress())
        page.tap(11)
        assertEquals(listOf("Ваш ответ", "", "Ваш ответ"), listOf(10, 11, 12).map { page.info(it) })
    }

    @Test
    fun errorTestStoresOnlyRightChoices() {
        // t-1-3 has 2 questions, and choices 22 and 25 are both wrong: 0 / 2 = 0.0%, a fail.
        themes("t-1-3")
        val test = newTest()
        test.page().tap(22)
        test.page().tap(25)
        test.click(R.id.testFloatButton)
        assertEquals("Правильных ответов: 0 из 2 (0.0%). Тест не сдан", test.text(R.id.finishTestText))
        // The errors menu item starts ErrorActivity, whose first list row opens the error test.
        shadowOf(test).clickMenuItem(R.id.action_errors)
        val errors = open(ErrorActivity::class.java, shadowOf(test).nextStartedActivity).get()
        errors.findViewById<RecyclerView>(R.id.questionList).getChildAt(0).performClick()
        val errorTest = testScreen(shadowOf(errors).nextStartedActivity)
        assertEquals("Работа над ошибками", errorTest.supportActionBar!!.title)
        val page = errorTest.page()
        // In error work only a right choice moves on: wrong 22 leaves 0 of 2 on page 0 even after
        // 800 ms, while right 21 gives 1 of 2 and page 1.
        page.tap(22)
        idle(800)
        assertEquals(listOf("Отвечено 0 из 2", 0), listOf(errorTest.progress(), errorTest.pager.currentItem))
        page.tap(21)
        idle(800)
        assertEquals(listOf("Отвечено 1 из 2", 1), listOf(errorTest.progress(), errorTest.pager.currentItem))
    }

    @Test
    fun menuResizesOpenPagesAndTogglesTheFavourite() {
        themes("t-1-1")
        val test = newTest()
        // Every created page fragment is resized at once, not only the shown one; each textSize is
        // 18 sp converted to pixels.
        shadowOf(test).clickMenuItem(R.id.action_text_size)
        idle()
        assertEquals(18f, getTextSizeSetting(ctx))
        val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f, test.resources.displayMetrics)
        assertEquals(listOf(size, size), test.supportFragmentManager.fragments.map { it.requireView().findViewById<TextView>(R.id.textQuestion).textSize })

        // On page 1 the favourite toggle adds q-1-2, and a second toggle removes it again.
        test.pager.currentItem = 1
        shadowOf(test).clickMenuItem(R.id.action_favorite)
        assertEquals(listOf("q-1-2"), getFavoriteQuestionsGuid(ctx))
        shadowOf(test).clickMenuItem(R.id.action_favorite)
        assertEquals(emptyList<String>(), getFavoriteQuestionsGuid(ctx))
    }
}
