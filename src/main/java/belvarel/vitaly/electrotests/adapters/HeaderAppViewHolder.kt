/*
 * Holds a header row's single TextView so an adapter can set its text; the row has no click
 * handling.
 */
package belvarel.vitaly.electrotests.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import belvarel.vitaly.electrotests.R

class HeaderAppViewHolder(view: View): RecyclerView.ViewHolder(view) {
    val headerText: TextView = view.findViewById(R.id.headerProductTextView)
}
