/*
 * Shows an exam screen with only a title, through PlainActivity.
 */
package belvarel.vitaly.electrotests.activities

class ExamActivity : PlainActivity("Экзамен")
