/*
 * Lists the user's favourite questions in a RecyclerView with fast-scroll section labels, drawing
 * each QuestionClass as a card with a heading, an optional picture and its answers, and optionally
 * highlighting the correct ones. The adapter works on the list passed in and exposes it directly
 * through getQuestions. swapFavorite drops a question by guid and refreshes every row. A star tap
 * goes to a favourite listener that may be attached later.
 */
package belvarel.vitaly.electrotests.adapters

import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView

import belvarel.vitaly.electrotests.R
import belvarel.vitaly.electrotests.classes.QuestionClass
import belvarel.vitaly.electrotests.listeners.OnFavoriteClickListeners
import belvarel.vitaly.electrotests.listeners.OnQuestionClickListener
import belvarel.vitaly.electrotests.services.getSharedPrefBoolean
import belvarel.vitaly.electrotests.services.getTextSizeSetting

class FavoriteAdapter(private val questionClasses: MutableList<QuestionClass> = mutableListOf(),
                      private val context: Context,
                      private val clickListener: OnQuestionClickListener,
                      private var favoriteListener: OnFavoriteClickListeners? = null
): RecyclerView.Adapter<RecyclerView.ViewHolder>(), FastScrollRecyclerView.SectionedAdapter {

    /**
     * Stable ids require each QuestionClass.ids to be unique within the list.
     */
    init {
        setHasStableIds(true)
    }

    fun clear() {
        questionClasses.clear()
        notifyDataSetChanged()
    }

    /**
     * Guids come back in list order, and duplicates are kept.
     */
    fun getGuids(): List<String> {
        return questionClasses.map { x -> x.guid }
    }

    override fun getItemCount(): Int {
        return questionClasses.size
    }

    override fun getItemId(position: Int): Long {
        return questionClasses[position].ids
    }

    /**
     * Returns the backing list itself, so edits made through it change what the adapter shows but
     * appear only after a notify call.
     */
    fun getQuestions() : MutableList<QuestionClass> {
        return questionClasses
    }

    /**
     * FastScrollRecyclerView shows this text in its scroll bubble: question number 57 gives "57".
     */
    override fun getSectionName(position: Int): String {
        return questionClasses[position].num.toString()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val qClass = questionClasses[position]
        val textSize = getTextSizeSetting(context)

        (holder as QuestionViewHolder).bind(qClass, clickListener)

        holder.num.textSize = textSize
        holder.name.textSize = textSize

        // Both branches set visibility because recycled holders keep the previous item's state.
        if (qClass.isMultipleAnswerQuestion) {
            holder.isMultiple.text = "${qClass.trueAnswerCount} правильных варианта ответа"
            holder.isMultiple.visibility = View.VISIBLE
        } else {
            holder.isMultiple.visibility = View.GONE
        }

        holder.num.text = "Вопрос № ${qClass.num}"
        holder.name.text = qClass.name

        if (qClass.isFavorite) {
            holder.starButton.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.svg_star, null))
        } else  {
            holder.starButton.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.svg_star_gray, null))
        }

        holder.changeButton.visibility = View.GONE

        if (qClass.isNoteExist) {
            holder.noteImage.visibility = View.VISIBLE
        } else {
            holder.noteImage.visibility = View.GONE
        }

        if (qClass.isChange) {
            holder.changeImage.visibility = View.VISIBLE
        } else {
            holder.changeImage.visibility = View.GONE
        }

        holder.starButton.setOnClickListener {
            favoriteListener?.onClick(qClass, qClass.isFavorite )
        }

        // Loads assets/img/<data>.png and closes the stream after decoding; null data hides the
        // picture.
        qClass.data?.let {
            context.assets.open("img/${qClass.data}.png").use { imageStream ->
                holder.pic.setImageBitmap(BitmapFactory.decodeStream(imageStream))
            }
            holder.pic.visibility = View.VISIBLE
        } ?: run {
            holder.pic.visibility = View.GONE
        }

        // Read from shared preferences on each bind under the HIDE_ACCEPT_PREF key; when the value
        // is true, no answer gets the trueColor background.
        val isHideTrueAnswers = getSharedPrefBoolean(context.getString(R.string.HIDE_ACCEPT_PREF), context)

        // Clears the answer views left over from the item this holder showed before.
        holder.answersLayout.removeAllViews()

        for (i in qClass.answers.indices) {
            val aText = TextView(context)

            aText.setTextColor(holder.name.currentTextColor)
            aText.typeface = ResourcesCompat.getFont(context, R.font.roboto)
            aText.textSize = textSize

            if (isHideTrueAnswers.not() && qClass.answers[i].isTrue ) {
                aText.background = ContextCompat.getDrawable(context, R.color.trueColor)
            } else {
                aText.background = ContextCompat.getDrawable(context, R.color.transparentColor)
            }

            val scale: Float = context.resources.displayMetrics.density
            // At density 1.5, 16dp becomes 24.5, which truncates to 24 px.
            val padding = (16 * scale + 0.5f).toInt()

            aText.setPadding(padding, padding, padding, padding)
            aText.layoutParams = LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT).apply {
                // These margins are raw pixels, not scaled by density like the padding.
                setMargins(0, 1, 0, 1)
            }
            aText.text = "${qClass.answers[i].num}. ${qClass.answers[i].name}"
            holder.answersLayout.addView(aText)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.question_layout, parent, false)
        return QuestionViewHolder(view)
    }

    fun setOnFavoriteClickListener(value: OnFavoriteClickListeners ){
        this.favoriteListener = value
    }

    /**
     * Removes every entry with that guid; even with no match, the whole list is still refreshed.
     */
    fun swapFavorite(questionGuid: String) {
        questionClasses.removeAll { it.guid == questionGuid }
        this.notifyDataSetChanged()
    }

}
