/*
 * Launches the app, applies the night mode setting and switches the home and documents fragments
 * in one container. Each bottom button replaces the container with a new fragment.
 * setSubtitlesBottomImage then sets the toolbar subtitle and the selected button.
 * currentMainActivity exposes this instance globally until it is destroyed.
 */
package belvarel.vitaly.electrotests.activities

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import belvarel.vitaly.electrotests.R
import belvarel.vitaly.electrotests.enums.MainFragmentEnum
import belvarel.vitaly.electrotests.fragments.DocsFragment
import belvarel.vitaly.electrotests.fragments.HomeFragment
import belvarel.vitaly.electrotests.services.getSharedPrefBoolean
import belvarel.vitaly.electrotests.services.currentMainActivity

/**
 * The launcher: the home screen, and the documents from the bottom panel.
 */
class MainActivity : AppCompatActivity() {
    private lateinit var homeBottomButton: TextView
    private lateinit var docsBottomButton: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        // The night mode is set before super.onCreate, so this activity is created with the chosen
        // theme from the start.
        AppCompatDelegate.setDefaultNightMode(
            if (getSharedPrefBoolean(getString(R.string.DARK_THEME_PREF), applicationContext)) AppCompatDelegate.MODE_NIGHT_YES
            else AppCompatDelegate.MODE_NIGHT_NO
        )
        super.onCreate(savedInstanceState)
        currentMainActivity = this
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolBarMain))
        homeBottomButton = findViewById(R.id.homeBottomButton)
        docsBottomButton = findViewById(R.id.docsBottomButton)
        // Every tap builds a new fragment, even for the one already shown.
        homeBottomButton.setOnClickListener { showFragment(HomeFragment.newFragment()) }
        docsBottomButton.setOnClickListener { showFragment(DocsFragment.newFragment()) }
        // This runs only on a first start; after recreation the fragment manager restores the
        // shown fragment itself.
        if (savedInstanceState == null) showFragment(HomeFragment.newFragment())
    }

    private fun showFragment(fragment: Fragment) {
        // replace drops the old fragment, and without a back stack entry the back button leaves
        // the activity.
        supportFragmentManager.beginTransaction().replace(R.id.mainFragmentContainer, fragment).commit()
    }

    /**
     * Called by the shown fragment: names it in the toolbar and marks its button.
     */
    fun setSubtitlesBottomImage(fragment: MainFragmentEnum) {
        // Any value other than HOME gets the documents subtitle.
        supportActionBar?.subtitle = if (fragment == MainFragmentEnum.HOME) "Главная" else "Документы"
        homeBottomButton.isSelected = fragment == MainFragmentEnum.HOME
        docsBottomButton.isSelected = fragment == MainFragmentEnum.DOCS
    }

    override fun onDestroy() {
        super.onDestroy()
        // The reference is cleared only if it is still this instance, so a newer MainActivity
        // keeps it.
        if (currentMainActivity === this) currentMainActivity = null
    }
}
