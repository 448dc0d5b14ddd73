/*
 * Holds a notes-list header row's TextView, and bind makes the whole row clickable, passing the
 * given NoteClass to the listener.
 */
package belvarel.vitaly.electrotests.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import belvarel.vitaly.electrotests.R
import belvarel.vitaly.electrotests.classes.NoteClass
import belvarel.vitaly.electrotests.listeners.OnNotesClickListeners

class HeaderNotesViewHolder(view: View): RecyclerView.ViewHolder(view) {
    val headerText: TextView = view.findViewById(R.id.headerNotesText)
    /**
     * With a null listener, no click handler is set.
     */
    fun bind(item: NoteClass, listener: OnNotesClickListeners?) {
        listener?.let { clickListener ->
            itemView.setOnClickListener { clickListener.onItemClick(item) }
        }
    }
}
