/*
 * Shows the stored favourite questions, lets the user unstar them and starts a favourites test
 * from them. The list is loaded once from the saved guids in onCreate, and returning from a
 * started test does not reload it. Unstarring saves the change, updates the adapter through
 * swapFavorite and re-checks the empty text. A tap builds a TestClass from the guids still in the
 * adapter, takes the pass percentage from settings and opens TestActivity at the tapped question.
 */
package belvarel.vitaly.electrotests.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView
import belvarel.vitaly.electrotests.R
import belvarel.vitaly.electrotests.adapters.FavoriteAdapter
import belvarel.vitaly.electrotests.classes.QuestionClass
import belvarel.vitaly.electrotests.classes.TestClass
import belvarel.vitaly.electrotests.enums.TestType
import belvarel.vitaly.electrotests.listeners.OnFavoriteClickListeners
import belvarel.vitaly.electrotests.listeners.OnQuestionClickListener
import belvarel.vitaly.electrotests.services.getFavoriteQuestionsGuid
import belvarel.vitaly.electrotests.services.getPercentSettings
import belvarel.vitaly.electrotests.services.getQuestionsByGuids
import belvarel.vitaly.electrotests.services.setBackToolbar
import belvarel.vitaly.electrotests.services.setFavoriteQuestion

/**
 * The favourite questions with their right answers. Tapping one opens a test of the listed
 * questions at that question.
 */
class FavoriteActivity : AppCompatActivity() {
    private lateinit var adapter: FavoriteAdapter
    private lateinit var emptyListText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        setBackToolbar(findViewById(R.id.toolBarList), "Избранное")
        emptyListText = findViewById(R.id.emptyListText)
        emptyListText.text = "Нет избранных вопросов"
        // The question list is read only here, from the guids saved as favourite.
        adapter = FavoriteAdapter(getQuestionsByGuids(applicationContext, getFavoriteQuestionsGuid(applicationContext)), this,
            object : OnQuestionClickListener {
                override fun onClick(questionClass: QuestionClass) {
                    val testClass = TestClass().also {
                        it.testType = TestType.FAVORITE
                        it.categoryText = "Избранные вопросы"
                        // Questions are reloaded by the guids still held in the adapter, so rows
                        // already unstarred are left out of the test.
                        it.questions = getQuestionsByGuids(applicationContext, adapter.getGuids())
                        // The pass mark comes from the percentage setting, not from the exam error
                        // count.
                        it.percentAccept = getPercentSettings(applicationContext)
                        it.placesList.add("placeFavoriteStartTest")
                    }
                    // The tapped question's index in the adapter's list becomes the start page.
                    startActivity(Intent(this@FavoriteActivity, TestActivity::class.java).putExtra("TEST_EXTRA", testClass)
                        .putExtra("POSITION_EXTRA", adapter.getQuestions().indexOf(questionClass)))
                }
            },
            object : OnFavoriteClickListeners {
                override fun onClick(questionClass: QuestionClass, isFavorite: Boolean) {
                    // Storage is always set to not favourite, whatever isFavorite holds;
                    // swapFavorite then updates the adapter for that guid.
                    setFavoriteQuestion(applicationContext, questionClass.guid, false)
                    adapter.swapFavorite(questionClass.guid)
                    // The empty text appears once the last row is gone.
                    checkEmpty()
                }
            })
        val list = findViewById<FastScrollRecyclerView>(R.id.questionList)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        // This call covers the case where no favourites are stored at start.
        checkEmpty()
    }

    private fun checkEmpty() {
        // itemCount is read after each change, so the text follows the adapter.
        emptyListText.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
