package belvarel.vitaly.electrotests.classes

import java.io.Serializable

/**
 * A category as a row of the exam list.
 */
class ContentClass(
    val id: Int,
    val guid: String,
    val name: String,
    val questionCount: Int,
    val stringDate: String,
    val isFixed: Boolean
) : Serializable
