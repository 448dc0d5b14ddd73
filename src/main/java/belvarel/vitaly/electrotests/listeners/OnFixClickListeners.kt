package belvarel.vitaly.electrotests.listeners

import belvarel.vitaly.electrotests.classes.ContentClass

interface OnFixClickListeners {
    fun onClick(navigationClass: ContentClass, isFixed: Boolean)
}
