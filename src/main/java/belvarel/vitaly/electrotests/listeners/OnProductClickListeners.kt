/*
 * Receives a tapped ProductClass item.
 */
package belvarel.vitaly.electrotests.listeners

import belvarel.vitaly.electrotests.classes.ProductClass

interface OnProductClickListeners {
    fun onClick(productClass: ProductClass)
}
