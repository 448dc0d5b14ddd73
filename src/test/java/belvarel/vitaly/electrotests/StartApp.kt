/*
 * Runs the whole app on the JVM under Robolectric. The file server is started before MainActivity
 * is built with setup(). The main looper is then polled until the info card shows. After that, the
 * action bar and the visible texts are printed, and only then is the server stopped.
 */
package belvarel.vitaly.electrotests

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import appserver.AppServer
import belvarel.vitaly.electrotests.activities.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.nio.file.Paths

/**
 * Starts the app: the stand-in server on stubs/appserver/sample, then MainActivity, and prints
 * what the home screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = AppServer.start(Paths.get("stubs/appserver/sample"))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 5000
        // Checks every 100 ms for at most 5 s. Idling the main looper runs main-thread tasks
        // posted since the last check, which is what lets the card's visibility change. On timeout
        // the loop just ends and whatever is visible is printed.
        while (System.currentTimeMillis() < end && activity.findViewById<View>(R.id.infoCard).visibility != View.VISIBLE) {
            Thread.sleep(100)
            ShadowLooper.idleMainLooper()
        }
        println("${activity.supportActionBar!!.title} — ${activity.supportActionBar!!.subtitle}")
        printTexts(activity.window.decorView)
        server.stop()
    }

    private fun printTexts(view: View) {
        // A view that is not VISIBLE (GONE or INVISIBLE) hides its whole subtree, so the
        // depth-first walk prunes it here.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
