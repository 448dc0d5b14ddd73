/*
 * Two help kinds, THEME and NEW; their use is not shown.
 */
package belvarel.vitaly.electrotests.enums

enum class HelpEnum {
    THEME, NEW
}
