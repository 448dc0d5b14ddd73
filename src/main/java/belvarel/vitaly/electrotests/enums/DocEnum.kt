/*
 * PLAY and LINK are the two kinds a DocClass can have.
 */
package belvarel.vitaly.electrotests.enums

enum class DocEnum {
    PLAY, LINK
}
