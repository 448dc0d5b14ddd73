/*
 * Receives the category chosen in CategoryFilterDialog's list.
 */
package belvarel.vitaly.electrotests.listeners

import belvarel.vitaly.electrotests.classes.CategoryClass

interface OnCategoryClickListeners {
    fun onClick(categoryClass: CategoryClass)
}
