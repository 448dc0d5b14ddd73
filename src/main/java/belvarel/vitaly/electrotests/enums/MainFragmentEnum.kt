/*
 * Two values of MainFragmentEnum, HOME and DOCS.
 */
package belvarel.vitaly.electrotests.enums

enum class MainFragmentEnum {
    HOME, DOCS
}
