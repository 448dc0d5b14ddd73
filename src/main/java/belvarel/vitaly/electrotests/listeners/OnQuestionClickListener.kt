/*
 * Receives the QuestionClass of a tapped row in QuestionViewHolder.
 */
package belvarel.vitaly.electrotests.listeners

import belvarel.vitaly.electrotests.classes.QuestionClass

interface OnQuestionClickListener {
    fun onClick(questionClass: QuestionClass)
}
