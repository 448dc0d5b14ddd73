/*
 * The four kinds of test run that TestClass.testType can hold.
 */
package belvarel.vitaly.electrotests.enums

enum class TestType {
    THEME, EXAM, ERROR, FAVORITE
}
