/*
 * Caches the views of one note row, including a delete icon and a separator line, each looked up
 * once at creation. bind sends taps on the whole row to the notes listener along with that row's
 * NoteClass.
 */
package belvarel.vitaly.electrotests.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import belvarel.vitaly.electrotests.R
import belvarel.vitaly.electrotests.classes.NoteClass
import belvarel.vitaly.electrotests.listeners.OnNotesClickListeners

class ItemNotesViewHolder(view: View): RecyclerView.ViewHolder(view) {
    val noteData: TextView = view.findViewById(R.id.noteDataText)
    val noteSmallText: TextView = view.findViewById(R.id.smallUnderNoteText)
    val deleteImage: ImageView = view.findViewById(R.id.deleteView)
    val line: TextView = view.findViewById(R.id.lineContentView)
    /**
     * Only the row itself is made clickable, and a null listener means no new handler is set.
     */
    fun bind(item: NoteClass, listener: OnNotesClickListeners?) {
        listener?.let { clickListener ->
            itemView.setOnClickListener { clickListener.onItemClick(item) }
        }
    }
}
