/*
 * A dialog that shows every category, actual ones first, each labelled with its short name, date
 * and name, and marks the categories that are not actual. Tapping a row passes that row's
 * CategoryClass to the listener; Cancel only closes the dialog. The categories are read when the
 * dialog is created, so the list index of a tap matches the same categories list.
 */
package belvarel.vitaly.electrotests.widgets

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import belvarel.vitaly.electrotests.R
import belvarel.vitaly.electrotests.listeners.OnCategoryClickListeners
import belvarel.vitaly.electrotests.services.getAllCategories

/**
 * Lists every category; choosing one hands it to the listener.
 */
class CategoryFilterDialog : DialogFragment() {
    private var listener: OnCategoryClickListeners? = null

    fun setOnChooseCategoryClickListeners(value: OnCategoryClickListeners) {
        listener = value
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Read once per dialog creation; setItems reports a tap by its index in this list.
        val categories = getAllCategories(requireContext())
        return AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle)
            .setTitle("Выбор категории")
            .setItems(categories.map { "${it.shortName} ${it.stringDate}: ${it.name}" + if (it.isActual) "" else " (не актуальна)" }.toTypedArray()) { _, which ->
                listener?.onClick(categories[which])
            }
            .setNegativeButton("Отмена") { _, _ -> }
            .create()
    }

    companion object {
        /**
         * Creates the dialog with no arguments; the listener must be set afterwards through
         * setOnChooseCategoryClickListeners.
         */
        fun newDialog(): CategoryFilterDialog = CategoryFilterDialog()
    }
}
