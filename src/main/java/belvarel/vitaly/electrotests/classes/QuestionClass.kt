/*
 * A question whose answers are filled in after loading and marked with the user's choices as the
 * user answers. trueAnswerCount, isMultipleAnswerQuestion, isQuestionComplete and
 * isQuestionTrueUserAnswer are recomputed from answers on each read, so they follow every change
 * to isUserChoose. For example, with answers right, right, wrong and only the first chosen, the
 * question is multi-answer, needs 2 choices, and is not yet complete.
 */
package belvarel.vitaly.electrotests.classes

import java.io.Serializable

/**
 * A question with its answers. ids is the stable id of list adapters; data names the picture
 * assets/img/<data>.png, or is null.
 */
class QuestionClass(
    val id: Int = 0,
    val ids: Long = 0,
    val guid: String = "",
    val num: Int = 0,
    var name: String = "",
    val data: String? = null,
    val isChange: Boolean = false,
    var isFavorite: Boolean = false,
    val isNoteExist: Boolean = false,
    var answers: MutableList<AnswerClass> = mutableListOf(),
    var listPosition: Int = 0
) : Serializable {
    val trueAnswerCount: Int
        get() = answers.count { it.isTrue }

    val isMultipleAnswerQuestion: Boolean
        get() = trueAnswerCount > 1

    /**
     * A one-answer question is complete with any choice, a multi-answer one when as many answers
     * are chosen as are right.
     */
    val isQuestionComplete: Boolean
        get() = answers.count { it.isUserChoose } >= (if (isMultipleAnswerQuestion) trueAnswerCount else 1)

    /**
     * True when the chosen answers are exactly the right ones.
     */
    val isQuestionTrueUserAnswer: Boolean
        get() = answers.all { it.isUserChoose == it.isTrue }
}
