/*
 * Exercises MainActivity's home and documents tabs, the buttons that open other screens, the
 * document dialogs, the reference-app dialog and the options menu. The controller is made once per
 * test instance and set up by start(). click performs a click, runs the posted work and returns
 * the next started intent. Robolectric records started activities instead of showing them, so a
 * test builds the target activity from the returned intent when it must check that screen's
 * contents. The night-mode test puts the default mode back so that later tests do not start dark.
 */
package belvarel.vitaly.electrotests

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import belvarel.vitaly.electrotests.activities.AboutActivity
import belvarel.vitaly.electrotests.activities.ExamActivity
import belvarel.vitaly.electrotests.activities.ExamModernActivity
import belvarel.vitaly.electrotests.activities.FavoriteActivity
import belvarel.vitaly.electrotests.activities.HelpActivity
import belvarel.vitaly.electrotests.activities.MainActivity
import belvarel.vitaly.electrotests.activities.MarathonActivity
import belvarel.vitaly.electrotests.activities.ProductActivity
import belvarel.vitaly.electrotests.activities.QuestionActivity
import belvarel.vitaly.electrotests.activities.SettingsActivity
import belvarel.vitaly.electrotests.activities.TestActivity
import belvarel.vitaly.electrotests.activities.ThemeActivity
import belvarel.vitaly.electrotests.activities.TicketActivity
import belvarel.vitaly.electrotests.classes.TestClass
import belvarel.vitaly.electrotests.enums.HelpEnum
import belvarel.vitaly.electrotests.enums.TestType
import belvarel.vitaly.electrotests.services.getSharedPrefBoolean
import belvarel.vitaly.electrotests.services.setSharedPrefBoolean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * Built but not created here; start() sets it up, and the button test later pauses and resumes
     * it.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java)

    private fun start(): MainActivity {
        controller.setup()
        ShadowLooper.idleMainLooper()
        return controller.get()
    }

    /**
     * nextStartedActivity removes the intent it returns, so each call sees only new starts; it
     * gives null when the click started nothing.
     */
    private fun Activity.click(id: Int): Intent? {
        findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun startsOnHomeAndSwitchesToDocumentsAndBack() {
        val activity = start()
        assertEquals("Главная", activity.supportActionBar!!.subtitle)
        assertTrue(activity.findViewById<View>(R.id.homeBottomButton).isSelected)
        // The app's version appears in the what's-new button label.
        assertEquals("Что нового в 3.1.2", activity.findViewById<TextView>(R.id.whatsNewButton).text.toString())

        activity.click(R.id.docsBottomButton)
        assertEquals("Документы", activity.supportActionBar!!.subtitle)
        assertTrue(activity.findViewById<View>(R.id.docsBottomButton).isSelected)
        val panel = activity.findViewById<android.widget.LinearLayout>(R.id.docLinearPanel)
        // The panel holds five documents, and each one shows its viewing picture.
        assertEquals(5, panel.childCount)
        for (i in 0 until panel.childCount) {
            assertEquals(View.VISIBLE, panel.getChildAt(i).findViewById<View>(R.id.viewDocPic).visibility)
        }
        assertTrue(panel.getChildAt(2).findViewById<TextView>(R.id.docText).text.startsWith("3. Правила по охране труда"))

        activity.click(R.id.homeBottomButton)
        assertEquals("Главная", activity.supportActionBar!!.subtitle)
        assertTrue(activity.findViewById<View>(R.id.homeBottomButton).isSelected)
    }

    @Test
    fun aDocumentAsksAndOpensItsOwnAddress() {
        val activity = start()
        activity.click(R.id.docsBottomButton)
        val panel = activity.findViewById<LinearLayout>(R.id.docLinearPanel)
        // Taps a document and checks that the dialog names it by its one-based number, then
        // presses the given button and returns whatever was started.
        fun tap(index: Int, button: Int): Intent? {
            panel.getChildAt(index).performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.startsWith("Открыть документ «${index + 1}."))
            dialog.getButton(button).performClick()
            ShadowLooper.idleMainLooper()
            return shadowOf(activity).nextStartedActivity
        }
        // The negative button starts nothing.
        assertNull(tap(0, AlertDialog.BUTTON_NEGATIVE))
        // The positive button opens ACTION_VIEW on the document's own link; this is checked for
        // the first and third documents.
        for ((index, link) in listOf(0 to "https://www.consultant.ru/document/cons_doc_LAW_98464/", 2 to "https://docs.cntd.ru/document/573264184")) {
            val intent = tap(index, AlertDialog.BUTTON_POSITIVE)!!
            assertEquals(Intent.ACTION_VIEW to link, intent.action to intent.data.toString())
        }
    }

    @Test
    fun questionsLeadToTheThemeTests() {
        val activity = start()
        val questions = Robolectric.buildActivity(QuestionActivity::class.java, activity.click(R.id.listTextButton)).setup().get()
        val themeButton = questions.findViewById<Button>(R.id.plainButton)
        assertEquals("Тесты по темам", themeButton.text.toString())
        themeButton.performClick()
        val theme = Robolectric.buildActivity(ThemeActivity::class.java, shadowOf(questions).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        // All three themes are chosen by default. The test that follows has 8 questions, the same
        // count DatabaseRulesTest finds for the current category.
        assertEquals("Выбраны темы (3 из 3):", theme.findViewById<TextView>(R.id.chooseThemeHead).text.toString())
        val test = theme.click(R.id.startThemeLayout)!!
        assertEquals(TestActivity::class.java.name, test.component!!.className)
        assertEquals(TestType.THEME to 8, (test.getSerializableExtra("TEST_EXTRA") as TestClass).let { it.testType to it.questions.size })
    }

    @Test
    fun homeButtonsOpenTheirScreens() {
        val activity = start()
        val expected = mapOf(
            R.id.examTextButton to ExamModernActivity::class.java,
            R.id.listTextButton to QuestionActivity::class.java,
            R.id.educateTextButton to TicketActivity::class.java,
            R.id.settingsHomeButton to SettingsActivity::class.java,
            R.id.starHomeButton to FavoriteActivity::class.java,
            R.id.runnerHomeButton to MarathonActivity::class.java
        )
        for ((id, screen) in expected) {
            assertEquals(screen.name, activity.click(id)!!.component!!.className)
            // The click block is released when the home screen comes back.
            controller.pause().resume()
        }
        // With OLD_CATEGORY_PREF false, the exam button opens ExamActivity instead of
        // ExamModernActivity.
        setSharedPrefBoolean(activity.getString(R.string.OLD_CATEGORY_PREF), false, activity)
        assertEquals(ExamActivity::class.java.name, activity.click(R.id.examTextButton)!!.component!!.className)
        controller.pause().resume()

        // The what's-new button passes HelpEnum.NEW, and the help screen's text starts with the
        // same heading as the button.
        val help = activity.click(R.id.whatsNewButton)!!
        assertEquals(HelpActivity::class.java.name, help.component!!.className)
        assertEquals(HelpEnum.NEW, help.getSerializableExtra("HELP_EXTRA"))
        val helpScreen = Robolectric.buildActivity(HelpActivity::class.java, help).setup().get()
        assertTrue(helpScreen.findViewById<TextView>(R.id.plainText).text.startsWith("Что нового в 3.1.2"))
    }

    @Test
    fun referenceAppButtonLeadsToTheStorePageWhenTheAppIsAbsent() {
        val activity = start()
        // The reference app is not installed under Robolectric, so the tap asks whether to open
        // its store page. The positive button then opens ACTION_VIEW on a market URI.
        activity.click(R.id.pddAdsLayout)
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Открыть страницу приложения-справочника по ПДД РФ в магазине Google Play?", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("market://details?id=ru.takeitsoft.pdd", intent.data.toString())
    }

    @Test
    fun menuFlipsTheDarkThemeAndOpensAboutAndApps() {
        val activity = start()
        // The moon icon shows while the theme is light. The item is taken from the options menu so
        // that the same item's icon can be checked after the switch.
        val theme = shadowOf(activity).optionsMenu.findItem(R.id.action_theme)
        assertEquals(R.drawable.svg_moon, shadowOf(theme.icon).createdFromResId)
        // Selecting the item stores the dark flag as true, sets the default night mode to yes and
        // swaps the icon to the sun.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, theme)
        assertTrue(getSharedPrefBoolean(activity.getString(R.string.DARK_THEME_PREF), activity))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals(R.drawable.svg_sun, shadowOf(theme.icon).createdFromResId)

        shadowOf(activity).clickMenuItem(R.id.action_about)
        assertEquals(AboutActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        shadowOf(activity).clickMenuItem(R.id.action_apps)
        assertEquals(ProductActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The screens that the night mode would recreate stay as they are for the next tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }
}
