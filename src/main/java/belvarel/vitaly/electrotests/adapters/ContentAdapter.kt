/*
 * Shows a filterable list of ContentClass rows in a RecyclerView and reports taps back to its
 * owner. The owner passes the rows at construction and again to swapFilter, which keeps only the
 * names that contain the search text and then redraws every row. onBindViewHolder fills each
 * recycled row from shownContents and hides the statistic line when showStatistic is false. It
 * wires two callbacks: a tap on the row goes to clickListener, and a tap on the star goes to
 * fixListener once setOnFixClickListener has been called.
 */
package belvarel.vitaly.electrotests.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import belvarel.vitaly.electrotests.R
import belvarel.vitaly.electrotests.classes.ContentClass
import belvarel.vitaly.electrotests.listeners.OnContentClickListeners
import belvarel.vitaly.electrotests.listeners.OnFixClickListeners
import belvarel.vitaly.electrotests.services.getQuestionTextByNumber

/**
 * The exam categories: a row each with its name, a fix star and, with showStatistic, its
 * question count and date.
 */
class ContentAdapter(contentClasses: List<ContentClass>,
                     private val context: Context,
                     private val clickListener: OnContentClickListeners,
                     private val showStatistic: Boolean
) : RecyclerView.Adapter<ContentAdapter.ContentViewHolder>() {

    /**
     * Starts as the full, unfiltered list and is replaced as a whole by each swapFilter call.
     */
    private var shownContents: List<ContentClass> = contentClasses
    /**
     * Stays null until setOnFixClickListener is called; until then, star taps do nothing.
     */
    private var fixListener: OnFixClickListeners? = null

    class ContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.contentNameText)
        val statistic: TextView = view.findViewById(R.id.contentStatisticText)
        val fixImage: ImageView = view.findViewById(R.id.contentFixImage)
    }

    fun setOnFixClickListener(value: OnFixClickListeners) {
        this.fixListener = value
    }

    /**
     * Shows the contents whose name holds the search text, ignoring case.
     */
    fun swapFilter(contentClasses: List<ContentClass>, searchText: String) {
        // An empty search text keeps every row, because every string contains "". For example,
        // "эл" keeps both "Электро" and "ЭЛ-1".
        shownContents = contentClasses.filter { it.name.contains(searchText, ignoreCase = true) }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = shownContents.size

    /**
     * The row is inflated with attachToRoot false, because RecyclerView adds it to the list
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentViewHolder =
        ContentViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.content_item, parent, false))

    override fun onBindViewHolder(holder: ContentViewHolder, position: Int) {
        val contentClass = shownContents[position]
        holder.name.text = contentClass.name
        if (showStatistic) {
            // For example, 21 questions give "21 вопрос, " followed by stringDate, with the word
            // form taken from getQuestionTextByNumber.
            holder.statistic.text = "${contentClass.questionCount} ${getQuestionTextByNumber(contentClass.questionCount)}, ${contentClass.stringDate}"
            holder.statistic.visibility = View.VISIBLE
        } else holder.statistic.visibility = View.GONE
        // The null theme loads the drawable without theme attributes.
        holder.fixImage.setImageDrawable(ResourcesCompat.getDrawable(context.resources,
            if (contentClass.isFixed) R.drawable.svg_star else R.drawable.svg_star_gray, null))
        // Hands over isFixed as it was at bind time. The star only changes after the owner passes
        // new rows to swapFilter.
        holder.fixImage.setOnClickListener { fixListener?.onClick(contentClass, contentClass.isFixed) }
        // Both listeners are set on every bind, because a recycled holder must point to its new
        // item.
        holder.itemView.setOnClickListener { clickListener.onClick(contentClass) }
    }
}
