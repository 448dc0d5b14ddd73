/*
 * A theme of a category; toString returns name, so list widgets show the name.
 */
package belvarel.vitaly.electrotests.classes

import java.io.Serializable

class ThemeClass(
    val id: Int,
    val guid: String,
    val num: Int,
    val name: String,
    val questionNum: Int
) : Serializable {
    override fun toString(): String = name
}
