/*
 * Receives a tapped star from ContentAdapter with the row's fixed state at bind time.
 */
package belvarel.vitaly.electrotests.listeners

import belvarel.vitaly.electrotests.classes.ContentClass

interface OnFixClickListeners {
    fun onClick(contentClass: ContentClass, isFixed: Boolean)
}
