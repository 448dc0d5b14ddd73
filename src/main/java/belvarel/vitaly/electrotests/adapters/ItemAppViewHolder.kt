/*
 * Holds the name, short name and image views of one product row, looked up once when the holder is
 * created. bind makes a tap anywhere on the row report its ProductClass to the listener.
 */
package belvarel.vitaly.electrotests.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import belvarel.vitaly.electrotests.R
import belvarel.vitaly.electrotests.classes.ProductClass
import belvarel.vitaly.electrotests.listeners.OnProductClickListeners

class ItemAppViewHolder(view: View): RecyclerView.ViewHolder(view) {
    val nameApp: TextView = view.findViewById(R.id.productText)
    val smallNameApp: TextView = view.findViewById(R.id.smallProductText)
    val appImage: ImageView = view.findViewById(R.id.viewProductPic)
    /**
     * The listener is not nullable here, so every bound row gets a click handler.
     */
    fun bind(item: ProductClass, listener: OnProductClickListeners) {
        itemView.setOnClickListener { listener.onClick(item) }
    }
}
