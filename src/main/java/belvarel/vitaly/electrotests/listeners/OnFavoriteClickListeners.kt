/*
 * Receives a question together with a favorite flag.
 */
package belvarel.vitaly.electrotests.listeners

import belvarel.vitaly.electrotests.classes.QuestionClass

interface OnFavoriteClickListeners {
    fun onClick(questionClass: QuestionClass, isFavorite: Boolean)
}
