/*
 * Shows one page of exam content cards in a RecyclerView, loaded by getContents for the page index
 * stored in the fragment arguments, above a header built from the saved question and error limits.
 * Card clicks, filter clicks and the remove-filter icon are handed to the hosting
 * ExamModernActivity. Favourite toggles update storage, show a toast and reload the list. The
 * fragment registers two listeners with the activity: one reloads the list, the other reloads it
 * and then redraws the head-category panel. Creation must go through newInstance, because onCreate
 * requires the INDEX argument.
 */
package belvarel.vitaly.electrotests.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import belvarel.vitaly.electrotests.R
import belvarel.vitaly.electrotests.activities.ExamModernActivity
import belvarel.vitaly.electrotests.adapters.ContentAdapter
import belvarel.vitaly.electrotests.classes.ContentClass
import belvarel.vitaly.electrotests.listeners.OnContentClickListeners
import belvarel.vitaly.electrotests.listeners.OnEmptyListener
import belvarel.vitaly.electrotests.listeners.OnFixClickListeners
import belvarel.vitaly.electrotests.services.addFixContent
import belvarel.vitaly.electrotests.services.categoryHeadId
import belvarel.vitaly.electrotests.services.examActivityReference
import belvarel.vitaly.electrotests.services.getContents
import belvarel.vitaly.electrotests.services.getErrorTextByNumber
import belvarel.vitaly.electrotests.services.getHeadCategory
import belvarel.vitaly.electrotests.services.getQuestionTextByNumber
import belvarel.vitaly.electrotests.services.getSharedPrefBooleanInvertDefault
import belvarel.vitaly.electrotests.services.getSharedPrefInt
import belvarel.vitaly.electrotests.services.removeFromFixContent
import belvarel.vitaly.electrotests.services.setTextViewHTML

class ExamModernFragment : Fragment() {

    /**
     * Page whose contents are loaded; read once in onCreate and reused on every reload in setList.
     */
    private var pagerIndex: Int = 0
    /**
     * Kept only between onAttach and onDetach; fragmentContext uses it first.
     */
    private var privateContext: Context? = null
    private var adapter: ContentAdapter? = null
    /**
     * Only the initial list given to the adapter; later reloads go through swapFilter and leave
     * this field unchanged.
     */
    private var contentClasses: List<ContentClass> = mutableListOf()
    private var nothingPanelFragment: ScrollView? = null
    private var filterTextPanel: CardView? = null
    private var filterText: TextView? = null

    companion object {
        private const val INDEX = "INDEX"
        /**
         * The index goes into the arguments Bundle, which Android restores when it recreates the
         * fragment.
         */
        fun newInstance(index: Int): ExamModernFragment {
            val fragment = ExamModernFragment()
            val args = Bundle()
            args.putInt(INDEX, index)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onAttach(inputContext: Context) {
        super.onAttach(inputContext)
        privateContext = inputContext
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was created without arguments.
        pagerIndex = requireArguments().getInt(INDEX)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.fragment_exam, container, false)
        val examList = v.findViewById<RecyclerView>(R.id.examList)
        val topExamText = v.findViewById<TextView>(R.id.topExamText)

        nothingPanelFragment = v.findViewById(R.id.nothingExam)
        filterTextPanel = v.findViewById(R.id.categoryHeadPanel)
        filterText = v.findViewById(R.id.categoryHeadText)

        examList.setHasFixedSize(true)
        examList.layoutManager = LinearLayoutManager(fragmentContext())
        val removeHeadFilter = v.findViewById<ImageView>(R.id.removeHeadFilter)
        removeHeadFilter.setOnClickListener {
            (fragmentActivity() as ExamModernActivity).setNullFilter()
        }
        filterTextPanel!!.setOnClickListener {
            (fragmentActivity() as ExamModernActivity).setHeadFilter()
        }
        // Both limits come from shared preferences, keyed by string resources.
        val questionCount = getString(R.string.QUESTION_COUNT).getSharedPrefInt(fragmentContext())
        val errorCount = getString(R.string.ERROR_COUNT).getSharedPrefInt(fragmentContext())

        // Values that are not positive fall back to fixed text. For example, a question count of 0
        // shows 10 questions, and an error count of -1 shows 3 allowed errors. An error count of
        // exactly 0 means no errors are allowed.
        topExamText.setTextViewHTML(
            "Всего ${
                if (questionCount > 0) "<b>${questionCount}</b> ${questionCount.getQuestionTextByNumber()}"
                else "<b>10</b> вопросов"
            }, ${
                if (errorCount == 0) "ошибки не допускаются"
                else if (errorCount > 0) "допускается <b>${errorCount}</b> ${errorCount.getErrorTextByNumber()}"
                else "допускается <b>3</b> ошибки"
            }"
        )

        contentClasses = fragmentContext().getContents(pagerIndex)
        adapter = ContentAdapter(
            contentClasses,
            fragmentContext(),
            object : OnContentClickListeners {
                override fun onClick(contentClass: ContentClass) {
                    (fragmentActivity() as ExamModernActivity).contentClick(contentClass)
                }
            },
            getString(R.string.EXAM_STATISTIC_PREF).getSharedPrefBooleanInvertDefault(
                fragmentContext()
            )
        )
        // The adapter reports whether the clicked card is currently fixed, which decides the
        // direction of the toggle.
        adapter!!.setOnFixClickListener(object : OnFixClickListeners {
            override fun onClick(contentClass: ContentClass, isFixed: Boolean) {
                if (isFixed) {
                    // The toast appears only when the storage call returns true, but the list is
                    // reloaded in either case so the card reflects the stored state.
                    if (fragmentContext().removeFromFixContent(contentClass.guid)) {
                        Toast.makeText(
                            requireActivity(),
                            "Категория убрана из избранного",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    if (fragmentContext().addFixContent(contentClass.guid)) {
                        Toast.makeText(
                            requireActivity(),
                            "Категория добавлена в избранное",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                setList()
            }
        })
        (fragmentActivity() as ExamModernActivity).setOnUpdateListeners(object : OnEmptyListener {
            override fun onEmptyEvent() {
                setList()
            }
        })
        (fragmentActivity() as ExamModernActivity).setOnFilterListeners(object : OnEmptyListener {
            // The list is reloaded before setFilter, so the empty check inside setFilter sees the
            // new item count.
            override fun onEmptyEvent() {
                setList()
                setFilter()
            }
        })
        examList.adapter = adapter

        // The filter panel is set up at creation only when a head category is active; the empty
        // panel follows the list either way.
        if (categoryHeadId != null) setFilter() else checkNothingShow()
        return v
    }

    /**
     * Falls back to the global examActivityReference when the fragment is not attached; throws if
     * both are null.
     */
    private fun fragmentActivity(): FragmentActivity = activity ?: examActivityReference!!

    /**
     * Tries the attached context first, then the activity's application context, then the
     * application context of the global activity reference.
     */
    private fun fragmentContext(): Context =
        privateContext ?: (activity?.applicationContext ?: examActivityReference!!.applicationContext!!)

    /**
     * Shows the empty panel exactly when the adapter has zero items.
     */
    private fun checkNothingShow() {
        if (adapter!!.itemCount == 0)
            nothingPanelFragment!!.visibility = View.VISIBLE
        else
            nothingPanelFragment!!.visibility = View.GONE
    }

    private fun setFilter() {
        // A local copy lets Kotlin smart-cast the mutable global to non-null for getHeadCategory.
        val categoryId = categoryHeadId
        if (categoryId != null) {
            filterTextPanel!!.visibility = View.VISIBLE
            filterText!!.text = fragmentContext().getHeadCategory(categoryId).second
            checkNothingShow()
        }
        // Reads the global again, so the panel is hidden whenever no head category is set.
        if (categoryHeadId == null) filterTextPanel!!.visibility = View.GONE
    }

    private fun setList() {
        // Reloads the page from storage and reapplies the activity's current search text before
        // updating the empty panel.
        adapter!!.swapFilter(fragmentContext().getContents(pagerIndex), (fragmentActivity() as ExamModernActivity).getSearchText())
        checkNothingShow()
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so fragmentContext falls back to the activity or the global reference once the
        // fragment is detached.
        privateContext = null
    }

}
