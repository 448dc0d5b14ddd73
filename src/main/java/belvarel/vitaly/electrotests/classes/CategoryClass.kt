package belvarel.vitaly.electrotests.classes

import java.io.Serializable

/**
 * An exam category. An id of 0 stands for "no category".
 */
class CategoryClass(
    val id: Int = 0,
    val guid: String = "",
    val name: String = "",
    val shortName: String = "",
    val stringDate: String = "",
    val isActual: Boolean = false,
    val isThemeExist: Boolean = false
) : Serializable
