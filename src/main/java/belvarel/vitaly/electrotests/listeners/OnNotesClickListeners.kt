/*
 * Receives a tapped NoteClass item through onItemClick.
 */
package belvarel.vitaly.electrotests.listeners

import belvarel.vitaly.electrotests.classes.NoteClass

interface OnNotesClickListeners {
    fun onItemClick(noteClass: NoteClass)
}
