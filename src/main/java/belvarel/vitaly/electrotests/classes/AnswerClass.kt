/*
 * An answer of a question, carrying the user's choice and a lower-cased search copy.
 */
package belvarel.vitaly.electrotests.classes

import java.io.Serializable

class AnswerClass(
    val id: Int = 0,
    val num: Int = 0,
    var name: String = "",
    val isTrue: Boolean = false,
    var isUserChoose: Boolean = false,
    var searchName: String = ""
) : Serializable
