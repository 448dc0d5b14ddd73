/*
 * Receives the ContentClass row tapped in ContentAdapter.
 */
package belvarel.vitaly.electrotests.listeners

import belvarel.vitaly.electrotests.classes.ContentClass

interface OnContentClickListeners {
    fun onClick(contentClass: ContentClass)
}
