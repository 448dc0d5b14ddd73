/*
 * Sets up a screen's toolbar as the action bar with a back arrow and a title. The tap on the arrow
 * arrives as android.R.id.home.
 */
package belvarel.vitaly.electrotests.services

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import belvarel.vitaly.electrotests.R

/**
 * Installs a screen's toolbar with its title and the back arrow; the screen finishes on
 * android.R.id.home.
 */
fun AppCompatActivity.setBackToolbar(toolbar: Toolbar, title: String) {
    setSupportActionBar(toolbar)
    // setSupportActionBar has just installed the toolbar, so supportActionBar is present here.
    supportActionBar!!.also {
        it.setHomeAsUpIndicator(R.drawable.svg_back_toolbar)
        it.setDisplayHomeAsUpEnabled(true)
        it.title = title
    }
}
