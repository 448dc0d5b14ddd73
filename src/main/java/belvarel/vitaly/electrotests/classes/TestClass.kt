/*
 * A test run as saved and restored with Gson. Each new instance gets a fresh random guid, which
 * Gson overwrites with the stored value when reading.
 */
package belvarel.vitaly.electrotests.classes

import belvarel.vitaly.electrotests.enums.TestType
import java.io.Serializable
import java.util.UUID

class TestClass : Serializable {
    var guid: String = UUID.randomUUID().toString()
    var testType: TestType = TestType.THEME
    var categoryId: Int = 0
    var categoryGuid: String = ""
    var categoryText: String = ""
    var isThemeExist: Boolean = false
    var questions: MutableList<QuestionClass> = mutableListOf()
    /**
     * The share of right answers, in percent, that passes the test.
     */
    var percentAccept: Int = 0
    var placesList: MutableList<String> = mutableListOf()
}
