/*
 * A callback with no arguments, named for an empty event.
 */
package belvarel.vitaly.electrotests.listeners

interface OnEmptyListener {
    fun onEmptyEvent()
}
