/*
 * Picks the help text from the HelpEnum passed in HELP_EXTRA and shows it on a plain screen.
 */
package belvarel.vitaly.electrotests.activities

import belvarel.vitaly.electrotests.enums.HelpEnum

/**
 * Shows the help text of the HelpEnum in HELP_EXTRA.
 */
class HelpActivity : PlainActivity("Помощь") {
    /**
     * Runs from PlainActivity.onCreate. A missing extra casts to null and shows an empty text. The
     * when is exhaustive, so a new HelpEnum value needs its own branch.
     */
    override fun screenText(): String = when (intent.getSerializableExtra("HELP_EXTRA") as HelpEnum?) {
        HelpEnum.THEME -> "Выберите темы в фильтре тем и нажмите «Начать тест». В тест войдут все вопросы выбранных тем. " +
                "Незавершённый тест сохраняется, и его можно продолжить."
        HelpEnum.NEW -> "Что нового в 3.1.2: тесты по темам, экзамены по категориям, избранные вопросы и список документов."
        null -> ""
    }
}
