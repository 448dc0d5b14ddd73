/*
 * Lists the wrong answers of a finished test, lets the user retry them and lets them star
 * questions. The TestClass comes serialized in the intent, and its question list serves three
 * roles: it feeds ErrorAdapter, it is the index space for both click callbacks and it is the
 * source of the retry test. A question tap copies the whole test, resets its choices and opens
 * TestActivity at that question's index. A star tap flips the flag on the listed QuestionClass,
 * saves it and redraws that one row.
 */
package belvarel.vitaly.electrotests.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import belvarel.vitaly.electrotests.R
import belvarel.vitaly.electrotests.adapters.ErrorAdapter
import belvarel.vitaly.electrotests.classes.QuestionClass
import belvarel.vitaly.electrotests.classes.TestClass
import belvarel.vitaly.electrotests.enums.TestType
import belvarel.vitaly.electrotests.listeners.OnFavoriteClickListeners
import belvarel.vitaly.electrotests.listeners.OnQuestionClickListener
import belvarel.vitaly.electrotests.services.setBackToolbar
import belvarel.vitaly.electrotests.services.setFavoriteQuestion

/**
 * The wrong answers of a finished test (TEST_EXTRA holds only those questions, with the user's
 * choices). Tapping one starts an error test of them at that question.
 */
class ErrorActivity : AppCompatActivity() {
    private lateinit var testClass: TestClass
    private lateinit var adapter: ErrorAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        setBackToolbar(findViewById(R.id.toolBarList), "Ошибки")
        findViewById<TextView>(R.id.emptyListText).visibility = View.GONE
        // The cast fails if TEST_EXTRA is absent or is not a TestClass.
        testClass = intent.getSerializableExtra("TEST_EXTRA") as TestClass
        adapter = ErrorAdapter(testClass.questions, this, object : OnQuestionClickListener {
            override fun onClick(questionClass: QuestionClass) {
                // The index in testClass.questions is also the page index in the copy, because the
                // JSON copy keeps the question order.
                startErrorTest(testClass.questions.indexOf(questionClass))
            }
        }, object : OnFavoriteClickListeners {
            override fun onClick(questionClass: QuestionClass, isFavorite: Boolean) {
                // isFavorite is the state before the tap, so both the in-memory flag and the
                // stored flag get its inverse; only that row is redrawn.
                questionClass.isFavorite = !isFavorite
                setFavoriteQuestion(applicationContext, questionClass.guid, !isFavorite)
                adapter.notifyItemChanged(testClass.questions.indexOf(questionClass))
            }
        })
        val list = findViewById<RecyclerView>(R.id.questionList)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
    }

    private fun startErrorTest(position: Int) {
        // A Gson round trip gives a deep copy, so resetting choices below leaves this list, which
        // still shows the user's answers, untouched.
        val errorTest = Gson().fromJson(Gson().toJson(testClass), TestClass::class.java)
        // The copy takes the guid of a newly built TestClass instead of the finished test's guid.
        errorTest.guid = TestClass().guid
        errorTest.testType = TestType.ERROR
        // Every answer is unchosen, so each question starts unanswered in the new test.
        errorTest.questions.forEach { questionClass -> questionClass.answers.forEach { it.isUserChoose = false } }
        errorTest.placesList.add("placeErrorStartTest")
        // POSITION_EXTRA makes TestActivity open on the tapped question.
        startActivity(Intent(this, TestActivity::class.java).putExtra("TEST_EXTRA", errorTest).putExtra("POSITION_EXTRA", position))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
