/*
 * Shows the questions the user answered wrongly in a RecyclerView, one card per QuestionClass,
 * with a heading, an optional picture and one row per answer marked as the user's pick or the
 * right one. The adapter works on the list passed in, and clear empties that list and forces a
 * full rebind. Each bind reads the text size setting, hands the item and click listener to
 * QuestionViewHolder.bind, and wires the star to the favourite listener, which can be attached
 * after construction through setOnFavoriteClickListener.
 */
package belvarel.vitaly.electrotests.adapters

import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import belvarel.vitaly.electrotests.R
import belvarel.vitaly.electrotests.classes.QuestionClass
import belvarel.vitaly.electrotests.listeners.OnFavoriteClickListeners
import belvarel.vitaly.electrotests.listeners.OnQuestionClickListener
import belvarel.vitaly.electrotests.services.getTextSizeSetting

class ErrorAdapter(private val questionClasses: MutableList<QuestionClass> = mutableListOf(),
                   private val context: Context,
                   private val clickListener: OnQuestionClickListener,
                   private var favoriteListener: OnFavoriteClickListeners? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stable ids let RecyclerView match views to items across notifyDataSetChanged, which requires
     * each QuestionClass.ids to be unique within the list.
     */
    init {
        setHasStableIds(true)
    }

    fun clear() {
        questionClasses.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return questionClasses.size
    }

    override fun getItemId(position: Int): Long {
        return questionClasses[position].ids
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val qClass = questionClasses[position]
        // Read again on every bind, so a changed text size setting takes effect as rows are
        // rebound.
        val textSize = getTextSizeSetting(context)

        (holder as QuestionViewHolder).bind(qClass, clickListener)

        holder.num.textSize = textSize
        holder.name.textSize = textSize

        holder.num.text = "Ошибка № ${qClass.num}"
        holder.name.text = qClass.name

        // Visibility is set in both branches because holders are reused and would otherwise keep
        // the previous item's state.
        if (qClass.isMultipleAnswerQuestion) {
            holder.isMultiple.text = "${qClass.trueAnswerCount} правильных варианта ответа"
            holder.isMultiple.visibility = View.VISIBLE
        } else {
            holder.isMultiple.visibility = View.GONE
        }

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

        // The listener gets the favourite flag as it stood when this row was bound; with no
        // listener set, the tap does nothing.
        holder.starButton.setOnClickListener {
            favoriteListener?.onClick(qClass, qClass.isFavorite )
        }

        // data names a PNG under assets/img, so data "12" opens img/12.png; use closes the stream
        // after decoding, and null data hides the picture.
        qClass.data?.let {
            context.assets.open("img/${qClass.data}.png").use { imageStream ->
                holder.pic.setImageBitmap(BitmapFactory.decodeStream(imageStream))
            }
            holder.pic.visibility = View.VISIBLE
        } ?: run {
            holder.pic.visibility = View.GONE
        }

        // Recycled holders still carry the previous item's answer rows, so those rows are removed
        // before new ones are added.
        holder.answersLayout.removeAllViews()

        for (i in qClass.answers.indices) {
            val answerRow = RelativeLayout(context)
            val aText = TextView(context)
            val aInfo = TextView(context)
            aInfo.textSize = 14f
            aInfo.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
            aText.setTextColor(holder.name.currentTextColor)
            aText.typeface = ResourcesCompat.getFont(context, R.font.roboto)
            aText.textSize = textSize

            // A wrong pick gets falseColor and a "your answer" label. A right answer gets
            // trueColor and is labelled as the user's own only in multiple-answer questions where
            // they picked it, otherwise as the correct one. Any other answer stays transparent
            // with no label.
            if (qClass.answers[i].isUserChoose && !qClass.answers[i].isTrue) {
                aText.background = ContextCompat.getDrawable(context, R.color.falseColor)
                aInfo.text = "Ваш ответ"
            } else if (qClass.answers[i].isTrue ) {
                aText.background = ContextCompat.getDrawable(context, R.color.trueColor)

                if (qClass.isMultipleAnswerQuestion && qClass.answers[i].isUserChoose) {
                    aInfo.text = "Ваш ответ"
                } else {
                    aInfo.text = "Правильный ответ"
                }
            } else {
                aText.background = ContextCompat.getDrawable(context, R.color.transparentColor)
            }

            val scale: Float = context.resources.displayMetrics.density
            // Converts dp to pixels with rounding: at density 2.625, 16dp gives 42.5 → 42 px and
            // the 1dp row padding gives 3.125 → 3 px.
            val padding = (16 * scale + 0.5f).toInt()
            aText.setPadding(padding, padding, padding, padding)
            val rowPadding = (1 * scale + 0.5f).toInt()
            answerRow.setPadding(0, rowPadding, 0, rowPadding)
            aText.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )

            aText.text = "${qClass.answers[i].num}. ${qClass.answers[i].name}"

            val paramsLayout = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)
            // Both views share one RelativeLayout, so the label overlays the right edge of the
            // full-width answer text.
            paramsLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            aInfo.layoutParams = paramsLayout
            aInfo.setPadding(0, 0, (8 * scale + 0.5f).toInt(), 0)
            aInfo.typeface = ResourcesCompat.getFont(context, R.font.roboto_light)
            answerRow.addView(aText)
            answerRow.addView(aInfo)
            holder.answersLayout.addView(answerRow)
        }
    }

    /**
     * Every row uses the same layout, so viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.question_layout, parent, false)
        return QuestionViewHolder(view)
    }

    fun setOnFavoriteClickListener(value: OnFavoriteClickListeners ){
        this.favoriteListener = value
    }

}
