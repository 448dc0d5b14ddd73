/*
 * Runs one test session. It shows a page per question, counts elapsed time, records the answers it
 * is told about and, on finishing, scores the test against percentAccept. testActivityReference
 * exposes this instance while it lives; setUserAnswer, updateQuestion, isActiveTest and
 * isErrorTestType are its public hooks. An unfinished theme test is saved to
 * JSON_THEME_REMASTER_PREF in onStop and cleared when finished, with an updateThemeList broadcast
 * each time. The menu stars the current question, cycles the font size and, after finishing, opens
 * ErrorActivity with the wrong answers.
 */
package belvarel.vitaly.electrotests.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import belvarel.vitaly.electrotests.R
import belvarel.vitaly.electrotests.classes.TestClass
import belvarel.vitaly.electrotests.databinding.ActivityTestBinding
import belvarel.vitaly.electrotests.enums.TestType
import belvarel.vitaly.electrotests.fragments.TestFragment
import belvarel.vitaly.electrotests.services.getSharedPrefString
import belvarel.vitaly.electrotests.services.getTextSizeSetting
import belvarel.vitaly.electrotests.services.round
import belvarel.vitaly.electrotests.services.setBackToolbar
import belvarel.vitaly.electrotests.services.setFavoriteQuestion
import belvarel.vitaly.electrotests.services.setSharedPrefString
import belvarel.vitaly.electrotests.services.setTextSizeSetting
import belvarel.vitaly.electrotests.services.testActivityReference

/**
 * Runs a test: one TestFragment page per question of TEST_EXTRA, from POSITION_EXTRA on.
 */
class TestActivity : AppCompatActivity() {
    private lateinit var binding: ActivityTestBinding
    private lateinit var testClass: TestClass
    /**
     * The handler uses the main looper, so the tick runs on the UI thread and can set views.
     */
    private val timeHandler = Handler(Looper.getMainLooper())
    /**
     * Elapsed whole seconds. It starts at 0 for each instance and is not part of the saved test.
     */
    private var seconds = 0

    /**
     * Turns false once in finishTest and never back. It blocks a second finish, the saving in
     * onStop and, while true, the errors item.
     */
    var isActiveTest = true
        private set

    val isErrorTestType: Boolean
        get() = testClass.testType == TestType.ERROR

    fun getTestGuid(): String = testClass.guid

    private val timeTick = object : Runnable {
        override fun run() {
            // Shows minutes and seconds: 125 gives 02:05, and 6000 gives 100:00, since minutes are
            // not capped.
            binding.timeTestText.text = String.format("%02d:%02d", seconds / 60, seconds % 60)
            // The tick reposts itself every second until finishTest or onDestroy removes it.
            seconds++
            timeHandler.postDelayed(this, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        testActivityReference = this
        binding = ActivityTestBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The cast fails if TEST_EXTRA is absent or is not a TestClass.
        testClass = intent.getSerializableExtra("TEST_EXTRA") as TestClass
        // A large test comes as a stub; the whole test waits under JSON_MARATHON_BIG_PREF.
        if (testClass.categoryGuid == "-453-wef2") {
            val bigTest = Gson().fromJson(getSharedPrefString(getString(R.string.JSON_MARATHON_BIG_PREF), applicationContext), TestClass::class.java)
            // The stored test replaces the passed one only when the guids match, so a stored test
            // from another run is ignored.
            if (bigTest.guid == testClass.guid) testClass = bigTest
        }
        // listPosition is renumbered 0..n-1 in the current order for every test, including
        // restored and error tests.
        testClass.questions.forEachIndexed { index, questionClass -> questionClass.listPosition = index }

        // The when over TestType is exhaustive, so a new type needs a title here.
        setBackToolbar(binding.toolBarTest, when (testClass.testType) {
            TestType.THEME -> "Тест по темам"
            TestType.EXAM -> "Экзамен"
            TestType.ERROR -> "Работа над ошибками"
            TestType.FAVORITE -> "Избранное"
        })
        binding.themeTestText.text = testClass.categoryText
        binding.testPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int = testClass.questions.size
            override fun getItem(position: Int) = TestFragment.newFragment(testClass.questions[position])
            override fun getPageTitle(position: Int): CharSequence = "${position + 1}"
            // Pages are rebuilt on notifyDataSetChanged, so a finished test repaints them.
            override fun getItemPosition(item: Any): Int = PagerAdapter.POSITION_NONE
        }
        binding.testTab.setupWithViewPager(binding.testPager)
        // Set after setupWithViewPager; ViewPager clamps an index past the last page.
        binding.testPager.currentItem = intent.getIntExtra("POSITION_EXTRA", 0)
        binding.testPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // The star icon follows the current question, so the menu is rebuilt on every page
                // change.
                invalidateOptionsMenu()
            }
        })
        binding.testFloatButton.setOnClickListener { finishTest() }
        binding.finishTestText.visibility = View.GONE
        updateProgress()
        // The clock starts at once, showing 00:00.
        timeHandler.post(timeTick)
    }

    /**
     * Records a choice: the only one of a one-answer question, one more or one less of a
     * multi-answer one.
     */
    fun setUserAnswer(questionId: Int, answerId: Int, isChoose: Boolean) {
        // A question id that is not in the test is ignored.
        val questionClass = testClass.questions.firstOrNull { it.id == questionId } ?: return
        for (answerClass in questionClass.answers) {
            // Example: in a one-answer question, choosing answer 2 sets only 2 and clears the
            // rest, and unchoosing 2 clears them all. In a multi-answer question only answer 2
            // changes.
            if (questionClass.isMultipleAnswerQuestion) {
                if (answerClass.id == answerId) answerClass.isUserChoose = isChoose
            } else answerClass.isUserChoose = isChoose && answerClass.id == answerId
        }
    }

    /**
     * Updates the progress; a complete question moves the test on to the next one.
     */
    fun updateQuestion(position: Int, isComplete: Boolean) {
        updateProgress()
        // Completing the last question leaves the pager where it is; it neither wraps nor finishes
        // the test.
        if (isComplete && position + 1 < testClass.questions.size) binding.testPager.currentItem = position + 1
    }

    private fun updateProgress() {
        val answered = testClass.questions.count { it.isQuestionComplete }
        binding.testIterationText.text = "Отвечено $answered из ${testClass.questions.size}"
    }

    private fun finishTest() {
        // A second tap, or any call after finishing, does nothing.
        if (!isActiveTest) return
        isActiveTest = false
        timeHandler.removeCallbacks(timeTick)
        val all = testClass.questions.size
        val right = testClass.questions.count { it.isQuestionTrueUserAnswer }
        // Example: 17 right out of 20 is 85.0, which passes at percentAccept 80. An empty test
        // scores 0.0 and passes only when percentAccept is 0.
        val percent = if (all == 0) 0.0 else right * 100.0 / all
        // round(1) affects only the text; the pass check uses the unrounded percent.
        binding.finishTestText.text = "Правильных ответов: $right из $all (${percent.round(1)}%). " +
                if (percent >= testClass.percentAccept) "Тест сдан" else "Тест не сдан"
        binding.finishTestText.visibility = View.VISIBLE
        binding.testFloatButton.visibility = View.GONE
        if (testClass.testType == TestType.THEME) {
            // A finished theme test clears the saved unfinished copy, and the broadcast tells
            // receivers to read it again.
            setSharedPrefString(getString(R.string.JSON_THEME_REMASTER_PREF), null, applicationContext)
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("updateThemeList"))
        }
        // Since getItemPosition returns POSITION_NONE, every page is recreated now that
        // isActiveTest is false.
        binding.testPager.adapter!!.notifyDataSetChanged()
        // The menu is rebuilt so the errors item can appear.
        invalidateOptionsMenu()
    }

    /**
     * An unfinished theme test is saved without its texts when the screen is left.
     */
    override fun onStop() {
        super.onStop()
        // Finished tests and tests that are not theme tests are not saved.
        if (!isActiveTest || testClass.testType != TestType.THEME) return
        // A deep copy keeps the blanking below away from the live test.
        val saveTest = Gson().fromJson(Gson().toJson(testClass), TestClass::class.java)
        for (questionClass in saveTest.questions) {
            // Question and answer texts are blanked, so the stored JSON keeps ids and choices but
            // not the texts.
            questionClass.name = ""
            for (answerClass in questionClass.answers) answerClass.name = ""
        }
        setSharedPrefString(getString(R.string.JSON_THEME_REMASTER_PREF), Gson().toJson(saveTest), applicationContext)
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("updateThemeList"))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.test_menu, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // getOrNull covers a test with no questions.
        val questionClass = testClass.questions.getOrNull(binding.testPager.currentItem)
        menu.findItem(R.id.action_favorite).icon = ResourcesCompat.getDrawable(resources,
            if (questionClass?.isFavorite == true) R.drawable.svg_star else R.drawable.svg_star_gray, null)
        // The errors item shows only after finishing, and only when at least one question was
        // answered wrongly.
        menu.findItem(R.id.action_errors).isVisible = !isActiveTest && testClass.questions.any { !it.isQuestionTrueUserAnswer }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.action_favorite -> {
                // On a test with no questions the tap does nothing.
                val questionClass = testClass.questions.getOrNull(binding.testPager.currentItem) ?: return true
                questionClass.isFavorite = !questionClass.isFavorite
                // The new flag is saved at once, and the menu is rebuilt to show the new star.
                setFavoriteQuestion(applicationContext, questionClass.guid, questionClass.isFavorite)
                invalidateOptionsMenu()
            }
            R.id.action_text_size -> {
                // Steps through 14..24 sp and back to 14.
                val textSize = getTextSizeSetting(applicationContext)
                // 14, 16 and so on up to 24, then back to 14. A stored 15 goes 17, 19, 21, 23, 25,
                // then 14.
                setTextSizeSetting(if (textSize >= 24f) 14f else textSize + 2f, applicationContext)
                // Receivers of updateFragmentFont apply the new size.
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("updateFragmentFont"))
            }
            R.id.action_errors -> {
                // The deep copy keeps the user's choices; only right questions are removed, so
                // ErrorActivity gets the wrong ones with their answers.
                val errorTest = Gson().fromJson(Gson().toJson(testClass), TestClass::class.java)
                errorTest.questions.removeAll { it.isQuestionTrueUserAnswer }
                startActivity(Intent(this, ErrorActivity::class.java).putExtra("TEST_EXTRA", errorTest))
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // This stops the tick if the test was never finished.
        timeHandler.removeCallbacks(timeTick)
        // The reference is cleared only while it is still this instance.
        if (testActivityReference === this) testActivityReference = null
    }
}
