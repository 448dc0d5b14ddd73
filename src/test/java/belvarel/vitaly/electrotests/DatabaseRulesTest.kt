/*
 * Calls the database query helpers directly, with no screen, on the database the app builds under
 * Robolectric. The tests cover question counts per category and per theme, choosing questions by
 * theme, finding the actual category for a short name, saving the current category only when its
 * guid exists, and picking the word form for a number.
 */
package belvarel.vitaly.electrotests

import belvarel.vitaly.electrotests.services.getAllThemesByCategoryId
import belvarel.vitaly.electrotests.services.getChoosenActualCategory
import belvarel.vitaly.electrotests.services.getCurrentCategory
import belvarel.vitaly.electrotests.services.getErrorTextByNumber
import belvarel.vitaly.electrotests.services.getMaxQuestionCountByCategoryId
import belvarel.vitaly.electrotests.services.getQuestionTextByNumber
import belvarel.vitaly.electrotests.services.getThemeQuestionsByCategoryId
import belvarel.vitaly.electrotests.services.updateSaveCategory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseRulesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun countsQuestionsByCategoryAndTheme() {
        // The default current category is c-2-1000, with 8 questions in three themes of 3, 3 and
        // 2.
        val category = getCurrentCategory(context)
        assertEquals("c-2-1000", category.guid)
        assertEquals(8, getMaxQuestionCountByCategoryId(category.id, context))
        val themes = getAllThemesByCategoryId(context, category.id)
        assertEquals(listOf(3, 3, 2), themes.map { it.questionNum })
        // The second and third themes give 3 + 2 = 5 questions; the list holds each question's
        // count of right answers.
        val chosen = getThemeQuestionsByCategoryId(category.id, listOf(themes[1].id, themes[2].id), true, context)
        assertEquals(listOf(2, 1, 2, 1, 1), chosen.map { it.trueAnswerCount })
        // With the flag true, an empty theme list yields nothing. With it false, category 3
        // returns all 6 of its questions without any list.
        val all = getThemeQuestionsByCategoryId(category.id, listOf(), true, context)
        assertTrue(all.isEmpty())
        assertEquals(6, getThemeQuestionsByCategoryId(3, listOf(), false, context).size)
    }

    @Test
    fun findsTheActualCategoryOfAShortNameOrNone() {
        assertEquals("c-2-1000", getChoosenActualCategory(context, "ЭБ 1257.20").guid)
        // A short name with no actual match gives a category whose id is 0, not null.
        assertEquals(0, getChoosenActualCategory(context, "ЭБ 1100.10").id)
    }

    @Test
    fun savesOnlyAKnownCategory() {
        // An unknown guid is refused and the current category stays as it was. A known but
        // non-actual guid is saved, and its isActual is false.
        assertFalse(updateSaveCategory(context, "no-such-guid"))
        assertEquals("c-2-1000", getCurrentCategory(context).guid)
        assertTrue(updateSaveCategory(context, "c-2-1000-old"))
        val old = getCurrentCategory(context)
        assertEquals("c-2-1000-old", old.guid)
        assertFalse(old.isActual)
    }

    @Test
    fun choosesTheWordFormForTheNumber() {
        val numbers = listOf(1, 2, 5, 11, 21, 22)
        // 1 and 21 take one form, 2 and 22 a second, and 5 and 11 a third. 11 goes with 5 although
        // it ends in 1, so the choice looks at the last two digits, not just the last one.
        assertEquals(listOf("вопрос", "вопроса", "вопросов", "вопросов", "вопрос", "вопроса"), numbers.map { getQuestionTextByNumber(it) })
        assertEquals(listOf("ошибка", "ошибки", "ошибок", "ошибок", "ошибка", "ошибки"), numbers.map { it.getErrorTextByNumber() })
    }
}
