/*
 * Builds the home screen: navigation buttons that open the app's test and settings activities, an
 * options menu for theme and info screens, a server-fed notice card, and a background download of
 * database fixes. onCreateView wires everything together. Two background tasks read plain-text
 * files over HTTP and post their results back to the main thread with runOnUiThread. The
 * navigation buttons share the blockClick flag, which is set on tap and cleared in onResume. The
 * fix download shares the companion-level blockFixUpdate flag across all instances, and the
 * attached context is kept from onAttach to onDetach for the context helpers.
 */
package belvarel.vitaly.electrotests.fragments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.content.res.AppCompatResources
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

import org.jetbrains.anko.doAsync

import belvarel.vitaly.electrotests.R
import belvarel.vitaly.electrotests.activities.AboutActivity
import belvarel.vitaly.electrotests.activities.ExamActivity
import belvarel.vitaly.electrotests.activities.ExamModernActivity
import belvarel.vitaly.electrotests.activities.FavoriteActivity
import belvarel.vitaly.electrotests.activities.HelpActivity
import belvarel.vitaly.electrotests.activities.MainActivity
import belvarel.vitaly.electrotests.activities.MarathonActivity
import belvarel.vitaly.electrotests.activities.ProductActivity
import belvarel.vitaly.electrotests.activities.QuestionActivity
import belvarel.vitaly.electrotests.activities.SettingsActivity
import belvarel.vitaly.electrotests.activities.TicketActivity
import belvarel.vitaly.electrotests.enums.HelpEnum
import belvarel.vitaly.electrotests.enums.MainFragmentEnum
import belvarel.vitaly.electrotests.services.appendLog
import belvarel.vitaly.electrotests.services.executeHotFixes
import belvarel.vitaly.electrotests.services.getDataSQLiteFix
import belvarel.vitaly.electrotests.services.getDataSQLitePragma
import belvarel.vitaly.electrotests.services.getMainActivityReference
import belvarel.vitaly.electrotests.services.getSharedPrefBoolean
import belvarel.vitaly.electrotests.services.getSharedPrefBooleanInvertDefault
import belvarel.vitaly.electrotests.services.setDataSQLiteFix
import belvarel.vitaly.electrotests.services.setSharedPrefBoolean

class HomeFragment : Fragment() {

    /**
     * Last dialog built by goPddExam; kept so onDestroy can dismiss it rather than leave a window
     * tied to a destroyed fragment.
     */
    private var dialog: AlertDialog? = null
    private var privateContext: Context? = null
    /**
     * True after a navigation button is tapped; every guarded click returns early until onResume
     * clears it, so rapid taps start only one activity.
     */
    private var blockClick = false

    /**
     * Falls back to the helper's main activity reference when the fragment has no activity; the !!
     * throws if that is null too.
     */
    private fun getFragmentActivity(): FragmentActivity = activity ?: getMainActivityReference()!!
    /**
     * Order of preference: the context saved in onAttach, then the activity's application context,
     * then the main activity reference's application context; throws if none of them exists.
     */
    private fun getFragmentContext(): Context = privateContext ?: (activity?.applicationContext
            ?: getMainActivityReference()!!.applicationContext!!)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept until onDetach so getFragmentContext prefers the live attached context over the
        // fallbacks.
        privateContext = context
    }

    override fun onDetach() {
        super.onDetach()
        privateContext = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the fragment's onCreateOptionsMenu is never invoked and the theme,
        // about and apps items do not appear.
        setHasOptionsMenu(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A dialog still on screen would otherwise outlive the fragment that showed it.
        dialog?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        // Coming back to this screen, including returning from an activity opened by a button,
        // re-enables the guarded buttons.
        blockClickable(false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.home_menu, menu)
        val itemMenu = menu.findItem(R.id.action_theme)
        // The icon is chosen from the stored preference each time the menu is built, so it matches
        // the current theme after the activity is recreated.
        setThemeMenuIcon(itemMenu)
    }

    /**
     * Handled items return true to end dispatch; any other item goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_ads -> {
                noAdsLink()
                return true
            }
            R.id.action_about -> {
                startActivity(Intent(getFragmentContext(), AboutActivity::class.java))
                return true
            }
            R.id.action_apps -> {
                startActivity(Intent(getFragmentContext(), ProductActivity::class.java))
                return true
            }
            R.id.action_theme -> {
                setTheme(item)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Reads the dark-theme preference and shows the sun drawable when it is true, the moon
     * drawable otherwise.
     */
    private fun setThemeMenuIcon(item: MenuItem) {
        val isDarkTheme: Boolean =
            getSharedPrefBoolean(getString(R.string.DARK_THEME_PREF), requireContext())
        if (isDarkTheme) {
            item.setIcon(
                AppCompatResources.getDrawable(
                    requireContext(),
                    R.drawable.svg_sun
                )
            )
        } else {
            item.setIcon(
                AppCompatResources.getDrawable(
                    requireContext(),
                    R.drawable.svg_moon
                )
            )
        }
    }

    /**
     * Flips the stored dark-theme flag and the global night mode together. The preference is
     * written before setThemeMenuIcon runs because that method reads it back; calling it first
     * would leave the old icon. Example: stored true gives MODE_NIGHT_NO, stores false, then shows
     * the moon.
     */
    private fun setTheme(item: MenuItem) {
        val isDarkTheme: Boolean =
            getSharedPrefBoolean(getString(R.string.DARK_THEME_PREF), requireContext())
        if (isDarkTheme) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            setSharedPrefBoolean(getString(R.string.DARK_THEME_PREF), false, requireContext())
            this.setThemeMenuIcon(item)
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            setSharedPrefBoolean(getString(R.string.DARK_THEME_PREF), true, requireContext())
            this.setThemeMenuIcon(item)
        }
    }

    private fun noAdsLink() {
        return
    }

    /**
     * Offers either to launch another app or to open its store page, depending on whether the
     * package manager returns a launch intent for the package name. Each branch builds a
     * confirmation dialog, keeps it in dialog and shows it; the negative button only closes it.
     */
    private fun goPddExam() {
        val launchIntent: Intent? =
            getFragmentContext().packageManager.getLaunchIntentForPackage("ru.takeitsoft.pdd")
        if (launchIntent != null) {
            val builder = AlertDialog.Builder(getFragmentContext(), R.style.AppCompatAlertDialogStyle)
            builder.setMessage("Открыть приложение-справочник по ПДД РФ?")
            builder.setPositiveButton("ДА") { _, _ ->
                startActivity(launchIntent)
            }
            builder.setNegativeButton("НЕТ") { _, _ ->
            }
            dialog = builder.create()
            dialog?.show()
        } else {
            val builder = AlertDialog.Builder(getFragmentContext(), R.style.AppCompatAlertDialogStyle)
            builder.setMessage("Открыть страницу приложения-справочника по ПДД РФ в магазине Google Play?")
            builder.setPositiveButton("ДА") { _, _ ->
                val appPackageName = "ru.takeitsoft.pdd"
                val uriString = "market://details?id=$appPackageName"
                val uri = Uri.parse(uriString)
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                // NO_HISTORY keeps the store screen out of the back stack once the user leaves it.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                // If no app handles the market scheme, startActivity throws and the same details
                // page is opened as a web address instead.
                try {
                    startActivity(goToMarket)
                } catch (e: Exception) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=$appPackageName")
                        )
                    )
                }
            }
            builder.setNegativeButton("НЕТ") { _, _ ->
            }
            dialog = builder.create()
            dialog?.show()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        val examTextButton = view.findViewById<TextView>(R.id.examTextButton)
        val listTextButton = view.findViewById<TextView>(R.id.listTextButton)
        val educateTextButton = view.findViewById<TextView>(R.id.educateTextButton)
        val whatsNewButton = view.findViewById<TextView>(R.id.whatsNewButton)
        val pddAdsLayout = view.findViewById<RelativeLayout>(R.id.pddAdsLayout)
        val infoCard = view.findViewById<CardView>(R.id.infoCard)
        val infoText = view.findViewById<TextView>(R.id.infoText)
        // Notice card task: runs off the main thread because the HTTP read blocks, and every view
        // change is posted back with runOnUiThread. Any failure, including requireActivity
        // throwing once the fragment is detached, lands in the outer catch and is only logged.
        doAsync {
            try {
                requireActivity().runOnUiThread {
                    try {
                        // Hidden first so the card shows only when a usable message arrives.
                        infoCard.visibility = View.GONE
                    } catch (e: Exception) {
                        Log.e("PNS", "Error UI #1")
                    }
                }
                val infoUrl = "http://app-server.example/ElectroInfo/electroInfoFree.txt"
                val urlConnection = URL(infoUrl).openConnection() as HttpURLConnection
                // Lines are appended without separators, so a message spread over several lines
                // arrives joined into one string.
                val currentMessage =
                    BufferedReader(InputStreamReader(urlConnection.inputStream)).use {
                        val stringBuilder = StringBuilder()
                        while (true) {
                            val line = it.readLine() ?: break
                            stringBuilder.append(line)
                        }
                        stringBuilder.toString()
                    }
                // Format: "<version>|<message for version>;<message for others>"
                val currentMessageArray = currentMessage.split(";")
                // Worked example: body V|hello;world splits into V|hello and world. If V equals
                // the hard-coded version, hello is shown, otherwise world. A chosen part that is
                // empty or a single dash leaves the card hidden, and a body without exactly one
                // semicolon shows nothing.
                if (currentMessageArray.size == 2) {
                    val versionMessage = currentMessageArray[0].split("|")
                    // If the first part has no vertical bar yet equals the version,
                    // versionMessage[1] throws and the outer catch logs it.
                    if (versionMessage[0] == "3.1.2") {
                        if (versionMessage[1].isNotEmpty() && versionMessage[1] != "-") {
                            requireActivity().runOnUiThread {
                                try {
                                    infoText.text = versionMessage[1]
                                    infoCard.visibility = View.VISIBLE
                                } catch (e: Exception) {
                                    Log.e("PNS", "Error UI #2")
                                }
                            }
                        }
                    } else {
                        if (currentMessageArray[1].isNotEmpty() && currentMessageArray[1] != "-") {
                            requireActivity().runOnUiThread {
                                try {
                                    infoText.text = currentMessageArray[1]
                                    infoCard.visibility = View.VISIBLE
                                } catch (e: Exception) {
                                    Log.e("PNS", "Error UI #2")
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("PNS", "Error connection to server")
            }
        }

        // Skipped while another instance's download is still running; the flag is cleared in
        // finally whether the fixes succeed or fail.
        if (!blockFixUpdate) {
            blockFixUpdate = true
            doAsync {
                try {
                    Log.e("PNS", "Пытаемся выполнить обновление базы")
                    val dataSQLitePragma = requireContext().getDataSQLitePragma()
                    var dataSQLiteFix = requireContext().getDataSQLiteFix()
                    val fixListUrl =
                        "https://app-server.example/ElectroFix/db_$dataSQLitePragma.txt"
                    val urlConnection =
                        URL(fixListUrl).openConnection() as HttpURLConnection
                    val currentMessage =
                        BufferedReader(InputStreamReader(urlConnection.inputStream)).use {
                            val stringBuilder = StringBuilder()
                            while (true) {
                                val line = it.readLine() ?: break
                                stringBuilder.append(line)
                            }
                            stringBuilder.toString()
                        }
                    // Items are separated only by semicolons, since line breaks were dropped while
                    // reading; a trailing semicolon yields an empty last item, which is skipped
                    // below.
                    val currentMessageArray = currentMessage.split(";")
                    if (currentMessageArray.isNotEmpty()) {
                        Log.e("PNS", "Для данной версии базы - " + dataSQLitePragma + " нашли FIX в количестве " + currentMessageArray.size)
                        // Apply every fix newer than the last applied one, in order
                        for (item in currentMessageArray) {
                            if (item != "") {
                                // A non-numeric item throws NumberFormatException, which ends the
                                // loop through the outer catch.
                                val newFix = item.toInt()
                                // Worked example: stored 4 and list 3;5;7; skips 3, applies 5 then
                                // 7, records each only after it succeeds, and skips the empty
                                // tail. The list is not sorted here, so 7;5 applies 7 and then
                                // skips 5.
                                if (dataSQLiteFix < newFix) {
                                    Log.e("PNS", "Есть полезное обновление для текущей версии - " + dataSQLiteFix + ", новое - " + newFix)
                                    val fixUrl =
                                        "https://app-server.example/ElectroFix/fixes/$item.txt"
                                    val fixConnection =
                                        URL(fixUrl).openConnection() as HttpURLConnection
                                    val fixLines =
                                        BufferedReader(InputStreamReader(fixConnection.inputStream)).use {
                                            // Unlike the fix list, the fix file keeps its lines
                                            // apart and passes them to executeHotFixes as a list.
                                            it.lineSequence().toList()
                                        }
                                    val isFixExecuted = requireContext().executeHotFixes(fixLines)
                                    // Throwing stops the remaining fixes; the stored number stays
                                    // at the last successful fix, so the failed one is fetched
                                    // again on the next run.
                                    if (!isFixExecuted) {
                                        throw Exception("Error execute result for PRAGMA $dataSQLitePragma FIX $item")
                                    } else {
                                        requireContext().setDataSQLiteFix(newFix)
                                        Log.e("PNS", "Выполнены обновления из fix - " + newFix)
                                        // Raising the local copy makes later items in the same
                                        // pass compare against the fix just applied.
                                        dataSQLiteFix = newFix
                                    }
                                }
                            }
                        }
                    }
                    Log.e("PNS", "Обновление базы было выполнено / пропущено")
                } catch (e: Exception) {
                    Log.e("PNS", "Error update database by fix procedure: $e")
                    appendLog(1001, "Error update database by fix procedure: $e")
                } finally {
                    blockFixUpdate = false
                }
            }
        }
        val settingsHomeButton = view.findViewById<ImageView>(R.id.settingsHomeButton)
        val starHomeButton = view.findViewById<ImageView>(R.id.starHomeButton)
        val runnerHomeButton = view.findViewById<ImageView>(R.id.runnerHomeButton)
        // Which exam screen opens depends on the preference helper's result for OLD_CATEGORY_PREF:
        // true opens ExamModernActivity, false opens ExamActivity.
        examTextButton.setOnClickListener {
            // Guard pattern shared by the navigation buttons: ignore the tap while blocked, block,
            // then start the activity; onResume unblocks.
            if (blockClick) return@setOnClickListener
            blockClickable()
            if (getSharedPrefBooleanInvertDefault(
                    getFragmentContext().getString(
                        R.string.OLD_CATEGORY_PREF
                    ), getFragmentContext()
                )
            ) {
                startActivity(Intent(getFragmentContext(), ExamModernActivity::class.java))
            } else {
                startActivity(Intent(getFragmentContext(), ExamActivity::class.java))
            }
        }
        listTextButton.setOnClickListener {
            if (blockClick) return@setOnClickListener
            blockClickable()
            startActivity(Intent(getFragmentContext(), QuestionActivity::class.java))
        }
        educateTextButton.setOnClickListener {
            if (blockClick) return@setOnClickListener
            blockClickable()
            startActivity(Intent(getFragmentContext(), TicketActivity::class.java))
        }
        settingsHomeButton.setOnClickListener {
            if (blockClick) return@setOnClickListener
            blockClickable()
            startActivity(Intent(getFragmentContext(), SettingsActivity::class.java))
        }
        starHomeButton.setOnClickListener {
            if (blockClick) return@setOnClickListener
            blockClickable()
            startActivity(Intent(getFragmentContext(), FavoriteActivity::class.java))
        }
        runnerHomeButton.setOnClickListener {
            if (blockClick) return@setOnClickListener
            blockClickable()
            startActivity(Intent(getFragmentContext(), MarathonActivity::class.java))
        }
        pddAdsLayout.setOnClickListener {
            goPddExam()
        }
        (getFragmentActivity() as MainActivity).setSubtitlesBottomImage(MainFragmentEnum.HOME)
        // The label repeats the version string that the notice task compares against; both are
        // hard-coded.
        whatsNewButton.text = "Что нового в 3.1.2"
        // Passes HelpEnum.NEW under HELP_EXTRA; like the store banner, this button is not guarded
        // by blockClick.
        whatsNewButton.setOnClickListener {
            startActivity(
                Intent(
                    requireContext(),
                    HelpActivity::class.java
                ).putExtra("HELP_EXTRA", HelpEnum.NEW)
            )
        }

        return view
    }

    /**
     * The default true blocks the buttons; only onResume passes false.
     */
    private fun blockClickable(block: Boolean = true) {
        blockClick = block
    }

    companion object {
        // One guard for every home screen, set before the update starts, so fixes never run twice at once.
        @Volatile
        private var blockFixUpdate = false

        /**
         * Plain factory with no arguments; the fragment takes all its state from its lifecycle and
         * preferences.
         */
        fun newFragment(): HomeFragment {
            return HomeFragment()
        }
    }
}
