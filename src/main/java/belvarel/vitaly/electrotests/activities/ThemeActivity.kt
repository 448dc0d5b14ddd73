/*
 * Shows the theme screen for the chosen exam category and starts a test on the themes the user has
 * picked. The selected themes live in themeList and are saved after every change by setThemePanel
 * as a "~"-joined string under THEME_ARRAY_PREF; updateThemes reads that string back. Changing the
 * category runs the same refresh sequence wherever it happens: reload currentCategory, then
 * setInfoText, updateThemes and checkSaveTest. A test is either built fresh or rebuilt from saved
 * JSON, then handed to TestActivity. Past 400 questions the test goes through preferences instead
 * of the intent. blockClick works as a debounce flag shared by every click handler. onResume
 * clears it again.
 */
package belvarel.vitaly.electrotests.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import belvarel.vitaly.electrotests.R
import belvarel.vitaly.electrotests.classes.CategoryClass
import belvarel.vitaly.electrotests.classes.TestClass
import belvarel.vitaly.electrotests.classes.ThemeClass
import belvarel.vitaly.electrotests.databinding.ActivityThemeBinding
import belvarel.vitaly.electrotests.enums.HelpEnum
import belvarel.vitaly.electrotests.enums.TestType
import belvarel.vitaly.electrotests.listeners.OnCategoryClickListeners
import belvarel.vitaly.electrotests.services.checkOldSaveTest
import belvarel.vitaly.electrotests.services.getAllEmptyAnswersByQuestionId
import belvarel.vitaly.electrotests.services.getAllThemesByCategoryId
import belvarel.vitaly.electrotests.services.getAnswerText
import belvarel.vitaly.electrotests.services.getChoosenActualCategory
import belvarel.vitaly.electrotests.services.getCurrentCategory
import belvarel.vitaly.electrotests.services.getFavoriteQuestionsGuid
import belvarel.vitaly.electrotests.services.getMaxQuestionCountByCategoryId
import belvarel.vitaly.electrotests.services.getPercentSettings
import belvarel.vitaly.electrotests.services.getQuestionCountTextByNumber
import belvarel.vitaly.electrotests.services.getQuestionText
import belvarel.vitaly.electrotests.services.getQuestionTextByNumber
import belvarel.vitaly.electrotests.services.getSharedPrefBoolean
import belvarel.vitaly.electrotests.services.getSharedPrefString
import belvarel.vitaly.electrotests.services.getThemeNameList
import belvarel.vitaly.electrotests.services.getThemeQuestionsByCategoryId
import belvarel.vitaly.electrotests.services.round
import belvarel.vitaly.electrotests.services.setParams
import belvarel.vitaly.electrotests.services.setSharedPrefInt
import belvarel.vitaly.electrotests.services.setSharedPrefString
import belvarel.vitaly.electrotests.services.setTextViewHTML
import belvarel.vitaly.electrotests.services.updateSaveCategory
import belvarel.vitaly.electrotests.widgets.CategoryFilterDialog

/**
 * currentCategory is lateinit and is first set in onCreate, so no helper that reads it may run
 * before that assignment.
 */
class ThemeActivity : AppCompatActivity() {
    private lateinit var binding: ActivityThemeBinding
    private lateinit var currentCategory: CategoryClass
    /**
     * Holds the most recently shown AlertDialog so that onResume and onDestroy can dismiss it;
     * each new dialog replaces the reference to the one before.
     */
    private var dialog: AlertDialog? = null
    /**
     * The themes currently selected for the test, in the same category as currentCategory; by
     * default it holds every theme of that category.
     */
    private var themeList: MutableList<ThemeClass> = mutableListOf()
    /**
     * Set when a handler starts and cleared either after BLOCK_DEFAULT_DELAY or in onResume, so
     * repeated taps during that window are ignored.
     */
    private var blockClick = false
    /**
     * Mirrors whether JSON_THEME_REMASTER_PREF holds a saved test; the start button reads it to
     * decide whether to offer resuming.
     */
    private var saveTestExist = false

    private fun blockClickable(block: Boolean = true) {
        blockClick = block
    }

    private fun checkSaveTest() {
        // The result of checkOldSaveTest is not used; it runs before the preference read so any
        // handling it does for THEME tests happens first.
        checkOldSaveTest(applicationContext, TestType.THEME)
        val savedTestJson = getSharedPrefString(applicationContext.getString(R.string.JSON_THEME_REMASTER_PREF), applicationContext)
        // Any non-null string counts as a saved test here; its content is not parsed until the
        // user chooses to resume it.
        savedTestJson?.let { _ ->
            binding.saveThemeImage.visibility = View.VISIBLE
            saveTestExist = true
        } ?: run {
            binding.saveThemeImage.visibility = View.GONE
            saveTestExist = false
        }
    }

    private fun openFilterCategory() {
        if (blockClick) return
        blockClickable()

        // The choose listener is attached after show(); it fires only when the user picks a
        // category, so the order has no effect on the first callback.
        val categoryFilterDialog = CategoryFilterDialog.newDialog()
        categoryFilterDialog.show(supportFragmentManager, "FILTER_CATEGORY_TAG")
        categoryFilterDialog.setOnChooseCategoryClickListeners(object : OnCategoryClickListeners {
            override fun onClick(categoryClass: CategoryClass) {
                // Picking the category that is already active does nothing, so the stored question
                // position and theme selection stay as they are.
                if (currentCategory.guid == categoryClass.guid) return
                if (updateSaveCategory(applicationContext, categoryClass.guid)) {
                    // currentCategory is reloaded from storage instead of using categoryClass
                    // directly, so the screen reflects what updateSaveCategory actually persisted.
                    currentCategory = getCurrentCategory(applicationContext)
                    // Resets the stored question position to -1 because positions from the
                    // previous category do not apply to the new one.
                    setSharedPrefInt(getString(R.string.LAST_QUESTION_POSITION_PREF), -1, applicationContext)
                    setInfoText()
                    // The stored theme string still begins with the old category guid, so
                    // updateThemes falls back to selecting every theme of the new category.
                    updateThemes()
                    checkSaveTest()
                } else Toast.makeText(this@ThemeActivity, "Ошибка загрузки категории", Toast.LENGTH_SHORT).show()
            }
        })

        // Releases the click block after BLOCK_DEFAULT_DELAY milliseconds, whether or not a
        // category was chosen.
        Handler().postDelayed({
            blockClickable(false)
        }, resources.getInteger(R.integer.BLOCK_DEFAULT_DELAY).toLong())
    }

    private fun setInfoText() {
        binding.topThemeText.setTextViewHTML("<b>" + currentCategory.name + "</b>")
        binding.bottomIncludeLayout.fullCategoryText.text = currentCategory.name
        binding.bottomIncludeLayout.changeCategoryButton.text = currentCategory.shortName
        // The count shown is the maximum for the whole category, not for the selected themes;
        // setThemePanel shows the selected total.
        val questionCount = getMaxQuestionCountByCategoryId(currentCategory.id, applicationContext)
        binding.bottomIncludeLayout.questionsCountText.text = "$questionCount ${getQuestionCountTextByNumber(questionCount)}"
        binding.bottomIncludeLayout.categoryDateText.text = currentCategory.stringDate

        // The warning button appears only for a category whose isActual flag is false; it opens
        // updateWarningCategory.
        if (!currentCategory.isActual) binding.bottomIncludeLayout.warningButton.visibility = View.VISIBLE
        else binding.bottomIncludeLayout.warningButton.visibility = View.GONE
    }

    /**
     * Restores the default selection: every theme of the current category, which setThemePanel
     * then persists.
     */
    private fun setStartTheme() {
        this.themeList.clear()
        // The list is replaced, not filled, so the clear() on the line before only affects the old
        // list object.
        this.themeList = getAllThemesByCategoryId(applicationContext, this.currentCategory.id)
        setThemePanel(themeList.size)
    }

    /**
     * themeCount is the number of themes in the whole category, and themeList.size is the number
     * selected, so the heading reads "selected of total".
     */
    private fun setThemePanel(themeCount: Int) {
        // Rebuilds the panel from scratch on every call so lines never pile up after a change in
        // the filter dialog.
        binding.finishThemePanel.removeAllViews()

        var allQuestions = 0
        for (elem in themeList) {
            allQuestions += elem.questionNum
        }
        if (themeList.size > 1) themeList.sortBy { it.num }

        for (elem in themeList) {
            // Percent of the selected total: themes with 15 and 45 questions give allQuestions 60,
            // so the first shows 15 / 0.6 = 25.0 and the second 75.0.
            val percent = elem.questionNum / (allQuestions.toDouble() / 100)
            val textView = TextView(applicationContext)
            textView.setParams(this)
            textView.setTextViewHTML("• $elem, ${elem.questionNum} (${percent.round(2)})")
            binding.finishThemePanel.addView(textView)
        }

        val textView = TextView(applicationContext)
        textView.setParams(this)
        // With themeCount 0 the category has no themes, so the panel lists the categories that do
        // have them instead of a question total.
        val text = if (themeCount==0) {
            "Разделение на темы есть для следующих категорий: ${getThemeNameList(applicationContext).joinToString(", ")}"
        } else "Всего $allQuestions ${getQuestionTextByNumber(allQuestions)}"
        textView.setTextViewHTML(text)
        binding.finishThemePanel.addView(textView)

        binding.chooseThemeHead.text = if (themeCount == 0) "Для выбранной категории нет разделения по темам"
        else "Выбраны темы (${themeList.size} из $themeCount):"

        // Stored as "<category guid>~<theme guid>~<theme guid>..."
        setSharedPrefString(getString(R.string.THEME_ARRAY_PREF), currentCategory.guid + "~" + themeList.joinToString("~") { it.guid }, applicationContext)
    }

    private fun updateWarningCategory() {
        if (blockClick) return
        blockClickable()

        val actualCategory = getChoosenActualCategory(applicationContext, currentCategory.shortName)

        AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle).also {
            it.setTitle(if (actualCategory.id == 0) "Категория не актуальна" else "Обновление категории")
            val text = if (actualCategory.id == 0) {
                "<div>Категория <b>" + currentCategory.shortName + " " + currentCategory.stringDate + "</b> больше не используется на тестировании</div> "
            } else "<div>Категория <b>" + currentCategory.shortName + " " + currentCategory.stringDate + "</b> устарела</div> " +
                "<div>Обновить на актуальную категорию <b>" + actualCategory.shortName + " " + actualCategory.stringDate + "</b>?</div>"

            it.setMessage(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
            else Html.fromHtml(text))

            if (actualCategory.id != 0) it.setPositiveButton("Обновить") { _, _ ->
                if (currentCategory.guid == actualCategory.guid) return@setPositiveButton
                if (updateSaveCategory(applicationContext, actualCategory.guid)) {
                    currentCategory = getCurrentCategory(applicationContext)
                    setSharedPrefInt(getString(R.string.LAST_QUESTION_POSITION_PREF), -1, applicationContext)
                    setInfoText()
                    updateThemes()
                    checkSaveTest()
                } else Toast.makeText(this, "Ошибка загрузки категории", Toast.LENGTH_SHORT).show()
            }

            it.setNeutralButton("Отмена") { _, _ -> }

            dialog = it.create()
            dialog?.show()

            Handler().postDelayed({
                blockClickable(false)
            }, resources.getInteger(R.integer.BLOCK_DEFAULT_DELAY).toLong())
        }
    }

    private fun startNewTest() {
        if (blockClick) return
        if (themeList.size == 0) {
            Toast.makeText(this, "Не выбраны темы", Toast.LENGTH_SHORT).show()
            return
        }

        blockClickable()

        binding.viewPic.visibility = View.GONE
        binding.themeEmptyProgress.visibility = View.VISIBLE
        val testClass = TestClass().also {
            it.testType = TestType.THEME
            it.categoryId = currentCategory.id
            it.categoryGuid = currentCategory.guid
            it.categoryText = currentCategory.name
            it.isThemeExist = currentCategory.isThemeExist
            it.questions = getThemeQuestionsByCategoryId(it.categoryId, themeList.map { item -> item.id }, it.isThemeExist, applicationContext)
            it.percentAccept = getPercentSettings(applicationContext)
            it.placesList.add("placeThemeStartNewTest")

            // A large test goes through preferences; the intent carries only a stub with its guid
            if (it.questions.size > 400) {
                val testClassStub = TestClass().also { testStub -> testStub.guid = it.guid; testStub.categoryGuid = "-453-wef2" }
                val testJson = Gson().toJson(it)
                setSharedPrefString(applicationContext.getString(R.string.JSON_MARATHON_BIG_PREF), testJson, applicationContext)
                startActivity(Intent(applicationContext, TestActivity::class.java).putExtra("TEST_EXTRA", testClassStub))
            } else startActivity(Intent(applicationContext, TestActivity::class.java).putExtra("TEST_EXTRA", it))
        }
    }

    private fun updateThemes() {
        // A null string means no selection was ever saved; in that case every theme is selected.
        val themes = getSharedPrefString(getString(R.string.THEME_ARRAY_PREF), applicationContext)
        this.themeList.clear()
        // Fetched before the branch because saved guids are matched against it and its size is the
        // total passed to setThemePanel.
        val allThemeList = getAllThemesByCategoryId(applicationContext, currentCategory.id)

        if (themes == null) {
            setStartTheme()
        } else {
            val themeArray = themes.split("~").toMutableList()
            if (themeArray.size == 0) setStartTheme()
            else if (themeArray[0] == currentCategory.guid) {
                themeArray.removeAt(0)

                for (item in themeArray) {
                    val filter = allThemeList.filter { it.guid == item }
                    // Only a guid that matches exactly one theme of the category is kept, so guids
                    // of themes that no longer exist are dropped.
                    if (filter.size == 1) themeList.add(filter.first())
                }

                // If nothing survives matching, for example after storing "<guid>~" with no
                // themes, every theme is selected again.
                if (themeList.size == 0) setStartTheme()
                else setThemePanel(allThemeList.size)
            } else setStartTheme()
        }

        // updateWarningPanel follows the same isActual rule as the warning button in setInfoText.
        if (currentCategory.isActual) binding.bottomIncludeLayout.updateWarningPanel.visibility = View.GONE
        else binding.bottomIncludeLayout.updateWarningPanel.visibility = View.VISIBLE
    }

    /**
     * Listens for the local "updateThemeList" broadcast registered in onCreate and only refreshes
     * the saved-test indicator.
     */
    private val updateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            checkSaveTest()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Edge-to-edge and the inset listener below are applied only from API 35 upward; older
        // versions keep the default window layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) enableEdgeToEdge()
        binding = ActivityThemeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Turns the system bar insets into margins on mainLayout and returns CONSUMED, so
            // child views do not apply the same insets a second time.
            ViewCompat.setOnApplyWindowInsetsListener(binding.mainLayout) { v, insets ->
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                val lp = v.layoutParams as ViewGroup.MarginLayoutParams
                lp.topMargin = systemBars.top
                lp.leftMargin = systemBars.left
                lp.bottomMargin = systemBars.bottom
                lp.rightMargin = systemBars.right
                v.layoutParams = lp
                WindowInsetsCompat.CONSUMED
            }
        }

        // Full-screen mode is chosen from a saved preference and applied after setContentView in
        // this method.
        if (getSharedPrefBoolean(getString(R.string.FULL_SCREEN_PREF), applicationContext)) {
            supportRequestWindowFeature(Window.FEATURE_ACTION_BAR)
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }

        // Must come first: setInfoText, updateThemes and checkSaveTest all read currentCategory.
        this.currentCategory = getCurrentCategory(applicationContext)
        setInfoText()
        updateThemes()
        checkSaveTest()

        setSupportActionBar(binding.toolBarTheme)
        // The action bar setup is posted to the toolbar's queue, so it runs after the toolbar has
        // been attached.
        binding.toolBarTheme.post {
            supportActionBar!!.also {
                it.setHomeAsUpIndicator(R.drawable.svg_back_toolbar)
                it.setDisplayHomeAsUpEnabled(true)
                it.setTitle("Темы")
            }
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, IntentFilter("updateThemeList"))

        binding.bottomIncludeLayout.changeCategoryButton.setOnClickListener { openFilterCategory() }
        binding.bottomIncludeLayout.warningButton.setOnClickListener { updateWarningCategory() }
        binding.bottomIncludeLayout.warningHelpButton.setOnClickListener { updateWarningCategory() }
        binding.bottomIncludeLayout.changeCategoryHelpButton.setOnClickListener { openFilterCategory() }

        // Read once here and captured by the scroll listener below, so a change to this preference
        // takes effect only when the activity is created again.
        val hideCategoryPanel = getSharedPrefBoolean(applicationContext.getString(R.string.HIDE_CATEGORY_PANEL_PREF), applicationContext)
        if (hideCategoryPanel) {
            val bottomSheetBehavior = BottomSheetBehavior.from(binding.bottomIncludeLayout.bottomSheet)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }
        binding.themesScroll.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            val bottomSheetBehavior = BottomSheetBehavior.from(binding.bottomIncludeLayout.bottomSheet)
            // deltaY is positive when the content scrolls back toward the top: oldScrollY 120 and
            // scrollY 80 give 40, which shows the sheet collapsed, or keeps it hidden if the
            // preference says so.
            val deltaY = oldScrollY - scrollY
            when {
                deltaY > 0 -> {
                    if (hideCategoryPanel) bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
                    else bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
                }
                // Any downward scroll hides the sheet; a deltaY of 0 leaves it as it is.
                deltaY < 0 ->  bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
            }
        })

        binding.startThemeLayout.setOnClickListener {
            if (blockClick) return@setOnClickListener
            // When a saved test exists the user chooses between resuming it ("Да") and starting
            // fresh ("Нет"); otherwise a new test starts at once.
            if (saveTestExist) {
                AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle).also {
                    it.setTitle("Возобновить сохраненный тест?")

                    it.setPositiveButton("Да") { _, _ ->
                        if (blockClick) return@setPositiveButton
                        binding.viewPic.visibility = View.GONE
                        binding.themeEmptyProgress.visibility = View.VISIBLE
                        // The JSON is read again here instead of trusting saveTestExist, because
                        // the preference may have changed since the last check.
                        val savedTestJson = getSharedPrefString(applicationContext.getString(R.string.JSON_THEME_REMASTER_PREF), applicationContext)
                        savedTestJson?.let { jsonString ->
                            blockClickable()
                            val testClass = Gson().fromJson(jsonString, TestClass::class.java)

                            // Favorite flags are refreshed from current storage because a question
                            // may have been favorited or unfavorited since the test was saved.
                            val listFavorite = getFavoriteQuestionsGuid(applicationContext)
                            for (questionClass in testClass.questions) {
                                questionClass.isFavorite = listFavorite.contains(questionClass.guid)
                            }

                            testClass.placesList.add("placeThemeContinueTest")
                            // Saved tests may omit texts; restore them from the database
                            for (questionClass in testClass.questions) {
                                // Only questions saved with an empty name are refilled. Empty or
                                // null answer lists are rebuilt by question id; otherwise each
                                // answer's text is looked up by its own id.
                                if (questionClass.name == "") {
                                    questionClass.name = getQuestionText(applicationContext, questionClass.guid)
                                    if (questionClass.answers == null || questionClass.answers.isEmpty()) {
                                        questionClass.answers = getAllEmptyAnswersByQuestionId(applicationContext, questionClass.id)
                                    } else for (answerClass in questionClass.answers) answerClass.name = getAnswerText(applicationContext, answerClass.id)
                                }
                            }
                            // Above 250 questions every answer's searchName is set to the empty
                            // string before the test is passed on.
                            if (testClass.questions.size > 250) {
                                for (questionClass in testClass.questions) {
                                    for (answerClass in questionClass.answers) {
                                        answerClass.searchName = ""
                                    }
                                }
                            }
                            // Uses the same 400-question split as startNewTest: the full JSON goes
                            // to JSON_MARATHON_BIG_PREF, and the intent carries a stub with only
                            // the guid and a fixed categoryGuid.
                            if (testClass.questions.size > 400) {
                                val testClassStub = TestClass().also { testStub -> testStub.guid = testClass.guid; testStub.categoryGuid = "-453-wef2" }
                                val testJson = Gson().toJson(testClass)
                                setSharedPrefString(applicationContext.getString(R.string.JSON_MARATHON_BIG_PREF), testJson, applicationContext)
                                startActivity(Intent(applicationContext, TestActivity::class.java).putExtra("TEST_EXTRA", testClassStub))
                            } else startActivity(Intent(applicationContext, TestActivity::class.java).putExtra("TEST_EXTRA", testClass))
                        }
                    }

                    // Declining the resume starts a new test; the saved JSON is not removed here.
                    it.setNegativeButton("Нет") { _, _ -> startNewTest() }
                    dialog = it.create()
                    dialog?.show()
                }
            } else startNewTest()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.theme_menu, menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate; the open dialog is dismissed too, so it is not
        // left attached to a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver)
        dialog?.dismiss()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            R.id.action_filter_category -> {
                openFilterCategory()
                true
            }
            R.id.action_filter_theme -> {
                if (blockClick) return true
                blockClickable()
                // The full theme list is fetched again so the dialog always matches the current
                // category, not a cached copy.
                val allThemeList = getAllThemesByCategoryId(applicationContext, currentCategory.id)

                val themeNames = allThemeList.map { it.name }.toTypedArray()
                // A theme starts checked only if exactly one entry in themeList has its guid.
                val checkedThemes = allThemeList.map { themeList.filter { elem -> elem.guid == it.guid }.size == 1 }.toBooleanArray()

                AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle).also {
                    it.setTitle(if (themeNames.isEmpty()) "Нет разделения по темам" else "Фильтр тем")

                    // Each tap changes themeList and calls setThemePanel at once, which also saves
                    // the selection, so the "Установить" button only closes the dialog.
                    if (themeNames.isNotEmpty()) it.setMultiChoiceItems(themeNames, checkedThemes) { _, which, isChecked ->
                        if (isChecked) themeList.add(allThemeList[which])
                        else themeList.removeAll { it.guid == allThemeList[which].guid }
                        setThemePanel(allThemeList.size)
                    }

                    it.setPositiveButton(if (themeNames.isEmpty()) "Закрыть" else "Установить") { _, _ -> }
                    // "Выбрать все" replaces the selection with every theme of the category, then
                    // redraws and saves it.
                    if (themeNames.isNotEmpty()) it.setNeutralButton("Выбрать все") { _, _ ->
                        themeList.clear()
                        themeList.addAll(allThemeList)
                        setThemePanel(allThemeList.size)
                    }

                    dialog = it.create()
                    dialog?.show()

                    Handler().postDelayed({
                        blockClickable(false)
                    }, resources.getInteger(R.integer.BLOCK_DEFAULT_DELAY).toLong())
                }
                true
            }
            R.id.action_show_bottom_panel -> {
                val bottomSheetBehavior = BottomSheetBehavior.from(binding.bottomIncludeLayout.bottomSheet)
                val hideCategoryPanel = getSharedPrefBoolean(applicationContext.getString(R.string.HIDE_CATEGORY_PANEL_PREF), applicationContext)
                // Toggles the sheet: anything other than expanded becomes expanded; expanded goes
                // back to hidden or collapsed, following the same preference as the scroll
                // listener.
                if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                else if (hideCategoryPanel) bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
                else bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
                true
            }
            R.id.action_theme_help -> {
                startActivity(Intent(applicationContext, HelpActivity::class.java).putExtra("HELP_EXTRA", HelpEnum.THEME))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        // Runs when TestActivity returns. startNewTest and the resume path never release the block
        // themselves, so it is released here, and the loading view they showed is swapped back.
        super.onResume()
        blockClickable(false)
        dialog?.dismiss()
        binding.themeEmptyProgress.visibility = View.GONE
        binding.viewPic.visibility = View.VISIBLE
    }
}
