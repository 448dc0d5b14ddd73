/*
 * Base for simple screens: fills activity_plain with a toolbar title and a body text supplied by
 * the subclass.
 */
package belvarel.vitaly.electrotests.activities

import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import belvarel.vitaly.electrotests.R
import belvarel.vitaly.electrotests.services.setBackToolbar

/**
 * A screen with a title, a text and a way back.
 */
open class PlainActivity(private val screenTitle: String, private val screenText: String = "") : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plain)
        setBackToolbar(findViewById(R.id.toolBarPlain), screenTitle)
        // The text comes from screenText() rather than the field, so a subclass can compute it
        // from its intent while the activity is being created.
        findViewById<TextView>(R.id.plainText).text = screenText()
    }

    /**
     * Defaults to the constructor text, which is empty when none is given.
     */
    protected open fun screenText(): String = screenText

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar back arrow arrives as android.R.id.home and closes the screen.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
