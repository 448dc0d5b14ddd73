/*
 * A plain screen whose extra button opens ThemeActivity.
 */
package belvarel.vitaly.electrotests.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import belvarel.vitaly.electrotests.R

/**
 * The way into the theme tests.
 */
class QuestionActivity : PlainActivity("Вопросы") {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // super.onCreate must run first so the layout exists. plainButton is made visible only
        // here.
        findViewById<Button>(R.id.plainButton).also {
            it.text = "Тесты по темам"
            it.visibility = View.VISIBLE
            it.setOnClickListener { startActivity(Intent(this, ThemeActivity::class.java)) }
        }
    }
}
