/*
 * Shows one test question with its answer list, records the user's taps, and colours each answer
 * row to mark chosen, right and wrong options. The question arrives serialized in the fragment
 * arguments through newFragment, and onCreateView inflates one row per answer, tagged with that
 * answer's id. setAnswerPanel repaints every row from the answers' isUserChoose and isTrue flags
 * and the mode it is given. The click handler changes those flags, reports to the hosting
 * TestActivity through setUserAnswer and updateQuestion, and in some modes schedules a second
 * repaint after RESULT_DELAY. A local "updateFragmentFont" broadcast reapplies the text size
 * setting to the question and to every answer.
 */
package belvarel.vitaly.electrotests.fragments

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import belvarel.vitaly.electrotests.R
import belvarel.vitaly.electrotests.activities.TestActivity
import belvarel.vitaly.electrotests.classes.AnswerClass
import belvarel.vitaly.electrotests.classes.QuestionClass
import belvarel.vitaly.electrotests.services.getSharedPrefBoolean
import belvarel.vitaly.electrotests.services.getSharedPrefBooleanInvertDefault
import belvarel.vitaly.electrotests.services.getTextSizeSetting
import belvarel.vitaly.electrotests.services.testActivityReference

class TestFragment : Fragment() {

    /**
     * Read from the arguments in onCreate. The click handler changes the AnswerClass objects in
     * its answers list in place, and setAnswerPanel reads those same flags back when it repaints.
     */
    private lateinit var question: QuestionClass
    /**
     * Null until onCreateView. It then holds one child per answer, each tagged with the answer id.
     * clickableView and setAnswerPanel dereference it with !!, so they must only run after the
     * view exists.
     */
    private var answerPanelLayout: LinearLayout? = null
    private var textQuestionText: TextView? = null
    /**
     * Captured from the question text before any row is recoloured. Rows use it to return to their
     * normal text colour after being painted white in light mode.
     */
    internal var defaultTextColor: ColorStateList? = null

    /**
     * Non-null only between onAttach and onDetach. Deferred callbacks check it together with
     * testActivityReference and stop when both are null.
     */
    internal var privateContext: Context? = null

    /**
     * Registered in onCreateView and unregistered in onDestroy. It reapplies the current text size
     * to the question and to the answerText view inside every answer row.
     */
    private val updateFontReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // fragmentContext would throw through !! when neither source exists, so the update is
            // skipped instead.
            if (privateContext == null && testActivityReference == null) {
                return
            }
            val textSize = getTextSizeSetting(fragmentContext)
            textQuestionText!!.textSize = textSize
            if (answerPanelLayout != null) {
                val childCount = answerPanelLayout!!.childCount
                for (i in 0 until childCount) {
                    val child: View = answerPanelLayout!!.getChildAt(i)
                    val answerText: TextView = child.findViewById(R.id.answerText)
                    answerText.textSize = textSize
                }
            }
        }
    }

    /**
     * Toggles clickability on every answer row. The click handler turns it off before it changes
     * any state and turns it back on when its work is done, which stops a second tap from landing
     * mid-update.
     */
    private fun clickableView(isClickable: Boolean) {

        for (index in 0 until answerPanelLayout!!.childCount) {
            val view: View = answerPanelLayout!!.getChildAt(index)
            view.isClickable = isClickable
        }
    }

    /**
     * The cast throws ClassCastException if the host is not a TestActivity.
     */
    private val testActivity: TestActivity
        get() {
            return (fragmentActivity as TestActivity)
        }

    private val fragmentActivity: FragmentActivity
        get() {
            // Falls back to testActivityReference when the fragment has no activity. The !! throws
            // if that is null too.
            return activity ?: testActivityReference!!
        }

    internal val fragmentContext: Context
        get() {
            // Tries the attached context first, then the activity's application context, then the
            // application context of testActivityReference.
            return privateContext ?: activity?.applicationContext ?: testActivityReference!!.applicationContext!!
        }

    /**
     * Repaints every answer row. The when takes the first matching case: error-show mode, then a
     * chosen row before results or the row forced by chooseAnswerId, then a wrong chosen row in
     * result mode, then a correct row in result mode, and otherwise neutral grey. chooseAnswerId
     * defaults to -1 when no row is forced. Example: with isResultShow true and a chosen, true
     * answer, the second case fails, the third fails on isTrue and the fourth paints it with the
     * true colour.
     */
    private fun setAnswerPanel(isResultShow: Boolean, isAnimate: Boolean = false, isErrorShowType: Boolean = false, chooseAnswerId: Int = -1) {

        // Animation runs only when the caller asks for it and the preference, read through
        // getSharedPrefBooleanInvertDefault rather than getSharedPrefBoolean, allows it.
        val isAnimateEnabled: Boolean = if (isAnimate) {
            val prefName: String =
                fragmentContext.getString(R.string.ANIMATE_TEST_PREF)
            getSharedPrefBooleanInvertDefault(
                prefName,
                fragmentContext
            )
        }
        else {
            false
        }

        // Light mode switches every highlight to its light colour variant and highlighted text to
        // white.
        val isLightMode: Boolean = getSharedPrefBoolean(
            fragmentContext.getString(R.string.COLOR_LIGHT_PREF),
            fragmentContext
        )

        for (index in 0 until answerPanelLayout!!.childCount) {

            val answerBlock: View = answerPanelLayout!!.getChildAt(index)
            // The tag set in onCreateView maps the row back to its answer. first throws
            // NoSuchElementException if no answer has that id.
            val answerId: Int = answerBlock.tag as Int
            val answerClass: AnswerClass = question.answers.first { answer -> answer.id == answerId }

            val answerText: TextView = answerBlock.findViewById(R.id.answerText)
            val infoAnswerText: TextView = answerBlock.findViewById(R.id.infoAnswerText)

            when {
                // Error-show mode highlights only the tapped row and, in multiple-answer
                // questions, rows already chosen and correct. Every other row is reset to grey.
                // Example: answer 1 is correct and was chosen earlier, and answer 2 was just
                // tapped, so both rows pass the check below.
                isErrorShowType -> {

                    if (answerId == chooseAnswerId ||
                        (question.isMultipleAnswerQuestion && answerClass.isUserChoose && answerClass.isTrue)
                    ) {

                        infoAnswerText.visibility = View.VISIBLE
                        infoAnswerText.text = "Ваш ответ"

                        if (isAnimateEnabled) {

                            // Fades from the right or wrong animation colour to the final answer
                            // colour.
                            val valueAnimator: ValueAnimator = ValueAnimator.ofObject(
                                ArgbEvaluator(),
                                if (answerClass.isTrue) {
                                    ResourcesCompat.getColor(fragmentContext.resources, R.color.trueAnimTestColor, null)
                                }
                                else {
                                    ResourcesCompat.getColor(fragmentContext.resources, R.color.falseAnimTestColor, null)
                                },
                                ResourcesCompat.getColor(
                                    fragmentContext.resources,
                                    if (isLightMode) {
                                        if (answerClass.isTrue) {
                                            R.color.trueLightAnswerColor
                                        } else {
                                            R.color.falseLightAnswerColor
                                        }
                                    }
                                    else {
                                        if (answerClass.isTrue) {
                                            R.color.trueAnswerColor
                                        } else {
                                            R.color.falseAnswerColor
                                        }
                                    }, null)
                            )
                            valueAnimator.duration = ANIMATE_DURATION
                            // repeatCount 2 gives three runs of 350 ms, about 1050 ms in all.
                            // Under ValueAnimator's default restart mode, each run jumps back to
                            // the start colour, so the row flashes.
                            valueAnimator.repeatCount = 2
                            valueAnimator.addUpdateListener { animator ->
                                answerText.setBackgroundColor(
                                    animator.animatedValue as Int
                                )
                            }
                            valueAnimator.addListener(object: Animator.AnimatorListener {

                                // Only a wrong answer is cleared when the animation ends, so the
                                // error flashes and then disappears while a correct answer stays
                                // coloured.
                                override fun onAnimationEnd(animation: Animator) {

                                    if(!answerClass.isTrue) {

                                        // The animator can finish after the fragment has lost its
                                        // context, so the reset is skipped then.
                                        if (privateContext == null && testActivityReference == null) {
                                            return
                                        }

                                        answerText.setBackgroundColor(
                                            ResourcesCompat.getColor(
                                                fragmentContext.resources, R.color.backgroundGray, null
                                            )
                                        )
                                        answerText.setTextColor(defaultTextColor)
                                        infoAnswerText.visibility = View.GONE
                                    }

                                }
                                override fun onAnimationRepeat(animation: Animator) {
                                }
                                override fun onAnimationCancel(animation: Animator) {
                                }
                                override fun onAnimationStart(animation: Animator) {
                                }
                            })

                            valueAnimator.start()
                        }
                        else {
                            // Without animation, the final colour is painted at once. A wrong
                            // answer is cleared later, RESULT_DELAY after this repaint.
                            answerText.setBackgroundColor(
                                ResourcesCompat.getColor(
                                    fragmentContext.resources,
                                    if (isLightMode) {
                                        if (answerClass.isTrue) {
                                            R.color.trueLightAnswerColor
                                        }
                                        else {
                                            R.color.falseLightAnswerColor
                                        }
                                    }
                                    else {
                                        if (answerClass.isTrue) {
                                            R.color.trueAnswerColor
                                        }
                                        else {
                                            R.color.falseAnswerColor
                                        }
                                    }, null
                                )
                            )

                            if (!answerClass.isTrue) {

                                Handler().postDelayed({

                                    if (privateContext == null && testActivityReference == null) {
                                        return@postDelayed
                                    }

                                    answerText.setBackgroundColor(
                                        ResourcesCompat.getColor(
                                            fragmentContext.resources, R.color.backgroundGray, null
                                        )
                                    )
                                    answerText.setTextColor(defaultTextColor)
                                    infoAnswerText.visibility = View.GONE

                                }, RESULT_DELAY)
                            }
                        }
                        // This runs right away in both the animated and the plain path. In light
                        // mode a wrong answer therefore shows white text until the delayed reset
                        // restores defaultTextColor.
                        if (isLightMode) {
                            answerText.setTextColor(
                                ResourcesCompat.getColor(
                                    fragmentContext.resources, R.color.colorWhite, null
                                )
                            )
                        } else {
                            answerText.setTextColor(defaultTextColor)
                        }
                    }
                    else {

                        // Rows are reused across repaints, so untouched rows must be reset
                        // explicitly, or colours from an earlier repaint would remain.
                        answerText.setBackgroundColor(
                            ResourcesCompat.getColor(
                                fragmentContext.resources, R.color.backgroundGray, null
                            )
                        )
                        answerText.setTextColor(defaultTextColor)
                        infoAnswerText.visibility = View.GONE
                    }
                }
                (answerClass.isUserChoose && !isResultShow) || answerId == chooseAnswerId  -> {

                    // Marks a pending choice before results are shown, or the row forced by
                    // chooseAnswerId, with the choose colour and the label.
                    answerText.setBackgroundColor(
                        ResourcesCompat.getColor(
                            fragmentContext.resources,
                            if (isLightMode) {
                                R.color.chooseLightAnswerColor
                            }
                            else {
                                R.color.chooseAnswerColor
                            }, null
                        )
                    )

                    if (isLightMode) {
                        answerText.setTextColor(
                            ResourcesCompat.getColor(
                                fragmentContext.resources, R.color.colorWhite, null
                            )
                        )
                    } else {
                        answerText.setTextColor(defaultTextColor)
                    }

                    infoAnswerText.visibility = View.VISIBLE
                    infoAnswerText.text = "Ваш ответ"
                }
                // In result mode, a row the user picked that is not correct gets the wrong colour
                // and keeps its label.
                answerClass.isUserChoose && !answerClass.isTrue && isResultShow -> {

                    answerText.setBackgroundColor(
                        ResourcesCompat.getColor(
                            fragmentContext.resources,
                            if (isLightMode) {
                                R.color.falseLightAnswerColor
                            }
                            else {
                                R.color.falseAnswerColor
                            }, null
                        )
                    )

                    if (isLightMode) {
                        answerText.setTextColor(
                            ResourcesCompat.getColor(
                                fragmentContext.resources, R.color.colorWhite, null
                            )
                        )
                    } else {
                        answerText.setTextColor(defaultTextColor)
                    }

                    infoAnswerText.visibility = View.VISIBLE
                    infoAnswerText.text = "Ваш ответ"
                }
                // In result mode, every correct row is highlighted. The label separates a correct
                // answer the user chose from one they missed.
                answerClass.isTrue && isResultShow -> {

                    infoAnswerText.visibility = View.VISIBLE
                    if (answerClass.isUserChoose) {
                        infoAnswerText.text = "Ваш ответ"
                    }
                    else {
                        infoAnswerText.text = "Правильный ответ"
                    }

                    if (isAnimateEnabled) {

                        // There is no end listener here, so the row stays at the final true colour
                        // after the animation.
                        val valueAnimator: ValueAnimator = ValueAnimator.ofObject(
                            ArgbEvaluator(),
                            ResourcesCompat.getColor(fragmentContext.resources, R.color.trueAnimTestColor, null),
                            ResourcesCompat.getColor(
                                fragmentContext.resources,
                                if(isLightMode) {
                                    R.color.trueLightAnswerColor
                                }
                                else {
                                    R.color.trueAnswerColor
                                }, null
                            )
                        )
                        valueAnimator.duration = ANIMATE_DURATION
                        valueAnimator.repeatCount = 2
                        valueAnimator.addUpdateListener { animator ->
                            answerText.setBackgroundColor(
                                animator.animatedValue as Int
                            )
                        }
                        valueAnimator.start()
                    }
                    else {
                        answerText.setBackgroundColor(
                            ResourcesCompat.getColor(
                                fragmentContext.resources,
                                if (isLightMode) {
                                    R.color.trueLightAnswerColor
                                }
                                else {
                                    R.color.trueAnswerColor
                                }, null
                            )
                        )
                    }

                    if (isLightMode) {
                        answerText.setTextColor(
                            ResourcesCompat.getColor(
                                fragmentContext.resources, R.color.colorWhite, null
                            )
                        )
                    } else {
                        answerText.setTextColor(defaultTextColor)
                    }
                }
                else -> {

                    // Neutral case: grey background, default text colour, label hidden.
                    answerText.setBackgroundColor(
                        ResourcesCompat.getColor(
                            fragmentContext.resources, R.color.backgroundGray, null
                        )
                    )
                    answerText.setTextColor(defaultTextColor)
                    infoAnswerText.visibility = View.GONE
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept so that fragmentContext and the deferred guards have a context while the fragment
        // is attached.
        privateContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws when the fragment was created without the Bundle that
        // newFragment builds.
        question = requireArguments().getSerializable(QUESTION) as QuestionClass
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val rootView: View = inflater.inflate(R.layout.fragment_test, container, false)

        // The receiver starts listening once the view exists, so the font update always finds
        // textQuestionText set.
        LocalBroadcastManager.getInstance(fragmentContext).registerReceiver(
            updateFontReceiver, IntentFilter("updateFragmentFont")
        )

        textQuestionText = rootView.findViewById(R.id.textQuestion)
        val isMultipleQuestionText: TextView = rootView.findViewById(R.id.isMultipleQuestionText)
        val changeQuestion: ImageView = rootView.findViewById(R.id.changeQuestionTest)
        val picQuestion: ImageView = rootView.findViewById(R.id.picQuestion)
        // Read from the question text before any answer row is painted, so it holds the layout's
        // own colours.
        defaultTextColor = textQuestionText!!.textColors
        answerPanelLayout = rootView.findViewById(R.id.answerPanel)
        val textSize: Float = getTextSizeSetting(fragmentContext)
        textQuestionText!!.textSize = textSize
        textQuestionText!!.text = question.name
        if (question.isChange) {
            changeQuestion.visibility = View.VISIBLE
        }
        else {
            changeQuestion.visibility = View.GONE
        }
        if (question.isMultipleAnswerQuestion) {
            // Builds the hint from the count, for example 2 gives "2 правильных варианта ответа".
            isMultipleQuestionText.text = question.trueAnswerCount.toString() + " правильных варианта ответа"
            isMultipleQuestionText.visibility = View.VISIBLE
        }
        else {
            isMultipleQuestionText.visibility = View.GONE
        }

        // Вывод изображения, если есть.
        if (question.data != null) {

            // Loads "img/<data>.png" from assets. use closes the stream even if decoding fails,
            // and open throws IOException when the asset is missing.
            fragmentContext.assets.open("img/" + question.data + ".png").use { imageStream ->
                picQuestion.setImageBitmap(BitmapFactory.decodeStream(imageStream))
            }
            picQuestion.visibility = View.VISIBLE
        }
        else {
            picQuestion.visibility = View.GONE
        }

        for (answerClass in question.answers) {

            // Inflated without a parent, so the layout params are built by hand below.
            val layout: View = LayoutInflater.from(fragmentActivity).inflate(
                R.layout.answer_layout, null, false
            )

            val answerText: TextView = layout.findViewById(R.id.answerText)
            answerText.textSize = textSize

            answerText.text = answerClass.num.toString() + ". " + answerClass.name

            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            val scale = fragmentContext.resources.displayMetrics.density
            // Converts 4 dp to pixels, and the +0.5f rounds to the nearest pixel. For example,
            // density 2.0 gives 8.5, which becomes 8 px.
            val marginInPx = (4 * scale + 0.5f).toInt()
            params.setMargins(0, marginInPx, 0, marginInPx)
            layout.layoutParams = params

            // setAnswerPanel and the click handler both rely on this tag to find the row's answer.
            layout.tag = answerClass.id

            layout.setOnClickListener {

                // Once the question is complete, taps are ignored if the choose-block preference
                // is on, the result-show preference is on, or the test is the error type.
                val isAnswerCompleteBlock = question.isQuestionComplete

                if (isAnswerCompleteBlock &&
                    (getSharedPrefBoolean(fragmentContext.getString(R.string.CHOOSE_BLOCK_PREF), fragmentContext) ||
                            getSharedPrefBoolean(fragmentContext.getString(R.string.RESULT_SHOW_PREF), fragmentContext) ||
                            testActivity.isErrorTestType)) {
                    return@setOnClickListener
                }

                // Taps are ignored entirely while the test is not active.
                if (!testActivity.isActiveTest) {
                    return@setOnClickListener
                }

                // Rows stay unclickable until the matching clickableView(true) call in the branch
                // taken below.
                clickableView(false)

                val viewAnswerId: Int = it.tag as Int

                // Becomes false only when a tap in a multiple-answer question deselects an answer
                // that was already chosen. setUserAnswer receives this flag.
                var isChooseUserAnswer: Boolean = true

                // In the error test type nothing is selected here. A choice is recorded only after
                // the delay, and only when it is correct.
                if(!testActivity.isErrorTestType) {
                    // Multiple-answer questions toggle the tapped answer. Single-answer questions
                    // make the tapped answer the only chosen one.
                    if (question.isMultipleAnswerQuestion) {
                        for (currentAnswerClass in question.answers) {
                            if (currentAnswerClass.id == viewAnswerId) {
                                if (currentAnswerClass.isUserChoose) {
                                    isChooseUserAnswer = false
                                    currentAnswerClass.isUserChoose = false
                                }
                                else {
                                    currentAnswerClass.isUserChoose = true
                                }
                            }
                        }
                    }
                    else {
                        for (currentAnswerClass in question.answers) {
                            currentAnswerClass.isUserChoose = (currentAnswerClass.id == viewAnswerId)
                        }
                    }
                }

                if (testActivity.isErrorTestType) {

                    // Captured so the delayed callback can tell whether a different test has
                    // started in the meantime.
                    val testGuid: String = testActivity.getTestGuid()

                    // The first repaint shows the tapped row in the choose colour through the
                    // chooseAnswerId case.
                    setAnswerPanel(false, chooseAnswerId = viewAnswerId)

                    Handler().postDelayed({

                        if (privateContext == null && testActivityReference == null) {
                            return@postDelayed
                        }

                        if (testGuid != testActivity.getTestGuid()) {
                            return@postDelayed
                        }

                        // After the delay, the panel is repainted in error-show mode with
                        // animation, revealing whether the tap was right.
                        setAnswerPanel(false, isAnimate = true, isErrorShowType = true, chooseAnswerId = viewAnswerId)

                        // Only a correct choice is stored; a wrong one is just shown.
                        if (question.answers.first { answer -> answer.id == viewAnswerId }.isTrue) {

                            // A multiple-answer question adds the tapped answer to the earlier
                            // choices. A single-answer question makes it the only choice.
                            for (currentAnswerClass in question.answers) {
                                if (question.isMultipleAnswerQuestion) {
                                    if (currentAnswerClass.id == viewAnswerId) {
                                        currentAnswerClass.isUserChoose = true
                                    }
                                }
                                else {
                                    currentAnswerClass.isUserChoose = (currentAnswerClass.id == viewAnswerId)
                                }
                            }

                            // Calls setAnswerPanel without animation once for every other chosen
                            // answer. Each call repaints the whole panel with that answer as
                            // chooseAnswerId.
                            if (question.isMultipleAnswerQuestion) {
                                for (currentAnswerClass in question.answers) {
                                    if (currentAnswerClass.isUserChoose && currentAnswerClass.id != viewAnswerId) {
                                        setAnswerPanel(true, false, true, currentAnswerClass.id)
                                    }
                                }
                            }

                            testActivity.setUserAnswer(question.id, viewAnswerId, isChooseUserAnswer)

                            // A single-answer question counts as complete after one correct
                            // answer. A multiple-answer question passes its own completion flag.
                            testActivity.updateQuestion(
                                question.listPosition, if (question.isMultipleAnswerQuestion) {
                                    question.isQuestionComplete
                                }
                                else {
                                    true
                                }
                            )
                        }
                        // In this mode the rows become clickable again only now, RESULT_DELAY
                        // after the tap.
                        clickableView(true)

                    }, RESULT_DELAY)
                }
                else {

                    // With results enabled, the result is revealed after a delay for single-answer
                    // questions and for multiple-answer questions that are complete. Other cases
                    // take the immediate path below.
                    if (getSharedPrefBoolean(fragmentContext.getString(R.string.RESULT_SHOW_PREF), fragmentContext) &&
                        (!question.isMultipleAnswerQuestion ||
                                (question.isMultipleAnswerQuestion &&
                                        question.isQuestionComplete))
                    ) {

                        val testGuid: String = testActivity.getTestGuid()

                        // The answer is recorded before the delay, so the activity has it even if
                        // the callback later returns early.
                        testActivity.setUserAnswer(question.id, viewAnswerId, isChooseUserAnswer)

                        // The chosen row is shown at once, then the right and wrong colours
                        // replace it after the delay.
                        setAnswerPanel(false)

                        Handler().postDelayed({

                            if (privateContext == null && testActivityReference == null) {
                                return@postDelayed
                            }

                            if (testGuid != testActivity.getTestGuid()) {
                                return@postDelayed
                            }

                            // Repaints in result mode with animation enabled, still subject to the
                            // animation preference.
                            setAnswerPanel(true, true)

                            testActivity.updateQuestion(
                                question.listPosition, if (question.isMultipleAnswerQuestion) {
                                    question.isQuestionComplete
                                }
                                else {
                                    true
                                }
                            )

                        }, RESULT_DELAY)

                        // Runs right away rather than inside the callback. Later taps on this
                        // question are caught by the completion check at the top of the handler.
                        clickableView(true)
                    }
                    else {
                        // Without delayed results, the choice is recorded, shown and reported to
                        // the activity in one step.
                        testActivity.setUserAnswer(question.id, viewAnswerId, isChooseUserAnswer)
                        setAnswerPanel(false)

                        testActivity.updateQuestion(
                            question.listPosition, if (question.isMultipleAnswerQuestion) {
                                question.isQuestionComplete
                            }
                            else {
                                true
                            }
                        )
                        clickableView(true)
                    }
                }
            }
            answerPanelLayout!!.addView(layout)
        }

        val resultShow: Boolean

        // The first paint depends on test state. An active test with results enabled and a
        // complete question shows results immediately and returns.
        if (testActivity.isActiveTest) {
            if (getSharedPrefBoolean(fragmentContext.getString(R.string.RESULT_SHOW_PREF), fragmentContext)) {
                if (question.isQuestionComplete) {
                    setAnswerPanel(true)
                    return rootView
                }
            }
            // In the error test type, results show only when the stored user answer is correct.
            // Otherwise the question shows no results.
            resultShow = if (testActivity.isErrorTestType) {
                question.isQuestionTrueUserAnswer
            }
            else {
                false
            }
        }
        else {
            // An inactive test always shows full results.
            resultShow = true
        }

        setAnswerPanel(resultShow)
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreateView. fragmentContext still resolves here,
        // because onDetach, which clears privateContext, comes later.
        LocalBroadcastManager.getInstance(fragmentContext).unregisterReceiver(updateFontReceiver)
    }

    override fun onDetach() {
        super.onDetach()
        // After this, the deferred guards depend only on testActivityReference.
        privateContext = null
    }

    companion object {

        private const val QUESTION = "QUESTION"

        /**
         * Pause, in milliseconds, before a result is revealed or a wrong highlight is cleared.
         */
        private const val RESULT_DELAY: Long = 750L
        /**
         * Length of one colour run in milliseconds. Each animation plays it three times.
         */
        private const val ANIMATE_DURATION: Long = 350L

        /**
         * Stores the question as a Serializable under QUESTION, which is the only way onCreate
         * finds it.
         */
        fun newFragment(questionClass: QuestionClass): TestFragment {
            val fragment = TestFragment()
            val args = Bundle()
            args.putSerializable(QUESTION, questionClass)
            fragment.arguments = args
            return fragment
        }
    }
}
