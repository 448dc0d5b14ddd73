/*
 * Holds the views of one question row, looked up once when the holder is created. Adapters fill
 * these views themselves; bind only makes a tap on the whole row call the listener with its
 * question.
 */
package belvarel.vitaly.electrotests.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView

import belvarel.vitaly.electrotests.R
import belvarel.vitaly.electrotests.classes.QuestionClass
import belvarel.vitaly.electrotests.listeners.OnQuestionClickListener

/**
 * Views of R.layout.question_layout, shared by ErrorAdapter and FavoriteAdapter.
 */
class QuestionViewHolder(view: View): RecyclerView.ViewHolder(view) {
    val num: TextView = view.findViewById(R.id.num)
    val name: TextView = view.findViewById(R.id.name)
    val isMultiple: TextView = view.findViewById(R.id.isMultiple)
    val starButton: ImageView = view.findViewById(R.id.starButton)
    val changeButton: ImageView = view.findViewById(R.id.changeButton)
    val noteImage: ImageView = view.findViewById(R.id.noteImage)
    val changeImage: ImageView = view.findViewById(R.id.changeImage)
    val pic: ImageView = view.findViewById(R.id.pic)
    val answersLayout: LinearLayoutCompat = view.findViewById(R.id.answersLayout)

    /**
     * Runs on every bind so that a recycled row reports its current item and not the one it showed
     * before.
     */
    fun bind(item: QuestionClass, listener: OnQuestionClickListener) {
        itemView.setOnClickListener { listener.onClick(item) }
    }
}
