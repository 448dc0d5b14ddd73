/*
 * Runs the home screen under Robolectric against a local AppServer rooted at a temporary folder.
 * Each test writes the files it wants answered, then checks what the screen and the database did
 * with them. Before each test the server starts and the hot fixes run with an empty list; after
 * each test the server stops. startHome clears the record of served paths, builds MainActivity and
 * idles the main looper until the expected paths have been requested and an optional condition
 * holds.
 */
package belvarel.vitaly.electrotests

import android.view.View
import android.widget.TextView
import appserver.AppServer
import belvarel.vitaly.electrotests.activities.MainActivity
import belvarel.vitaly.electrotests.services.appLog
import belvarel.vitaly.electrotests.services.executeHotFixes
import belvarel.vitaly.electrotests.services.getDataSQLiteFix
import belvarel.vitaly.electrotests.services.getQuestionText
import belvarel.vitaly.electrotests.services.setDataSQLiteFix
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.nio.file.Files

/**
 * HomeFragment against the stand-in app server, serving files that each test writes.
 */
@RunWith(RobolectricTestRunner::class)
class AppServerTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own empty folder. A
     * file written under it is served at the same relative path with a leading slash, as the
     * served paths asserted below show.
     */
    private val folder = Files.createTempDirectory("app-server").toFile()
    private lateinit var server: AppServer
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = AppServer.start(folder.toPath())
        // The database is built before the home screen asks for its version.
        context.executeHotFixes(listOf())
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /**
     * Parent folders are created so that nested paths such as the fix files can be written.
     * Writing the same path again replaces the answer, which lets one test change the response
     * between launches.
     */
    private fun serve(path: String, text: String) {
        File(folder, path).also { it.parentFile.mkdirs() }.writeText(text)
    }

    /** Starts the home screen and waits until the server has answered every path and the screen has drawn it. */
    private fun startHome(vararg paths: String, done: () -> Boolean = { true }): MainActivity {
        // Cleared so that the containsAll wait and the ordered path checks see only the requests
        // of this launch.
        server.served.clear()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A ten-second deadline: if a path never arrives, the loop ends and the assertions fail
        // rather than the test hanging.
        val end = System.currentTimeMillis() + 10000
        // Answers arrive off the main thread, so each pass idles the main looper to run the UI
        // work they post. The loop stops only when every path has been served and done() is true.
        while (System.currentTimeMillis() < end && !(server.served.containsAll(paths.toList()) && done())) {
            Thread.sleep(50)
            ShadowLooper.idleMainLooper()
        }
        // After the condition holds, a further pause and idle give the work that follows the last
        // request time to reach the views.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        return activity
    }

    private fun MainActivity.infoCard(): View = findViewById(R.id.infoCard)

    @Test
    fun showsTheMessageForThisVersionOrForTheOthersAndHidesADash() {
        // The first text is shown when the version before the bar equals the app's version, which
        // the what's-new button elsewhere shows as 3.1.2.
        serve("ElectroInfo/electroInfoFree.txt", "3.1.2|Для этой версии;Для других версий")
        var activity = startHome("/ElectroInfo/electroInfoFree.txt")
        assertEquals(View.VISIBLE, activity.infoCard().visibility)
        assertEquals("Для этой версии", activity.findViewById<TextView>(R.id.infoText).text.toString())

        // Any other version picks the text after the semicolon.
        serve("ElectroInfo/electroInfoFree.txt", "3.0.0|Для старой версии;Для других версий")
        activity = startHome("/ElectroInfo/electroInfoFree.txt")
        assertEquals("Для других версий", activity.findViewById<TextView>(R.id.infoText).text.toString())

        // A dash in the chosen slot hides the card.
        serve("ElectroInfo/electroInfoFree.txt", "3.1.2|-;-")
        activity = startHome("/ElectroInfo/electroInfoFree.txt")
        assertEquals(View.GONE, activity.infoCard().visibility)
    }

    @Test
    fun appliesNewFixesInOrderAndRecordsTheLast() {
        serve("ElectroFix/db_1.txt", "1;2;3")
        serve("ElectroFix/fixes/1.txt", "UPDATE question SET name = 'Исправлено 1' WHERE guid = 'q-1-1';")
        serve("ElectroFix/fixes/2.txt", "UPDATE question SET name = 'Исправлено 2' WHERE guid = 'q-1-2';")
        // Fix 3 appends to q-1-1's name. If fix 1 had run as well, that name would start with fix
        // 1's text, and the last assertion checks that it does not.
        serve("ElectroFix/fixes/3.txt", "UPDATE question SET name = name || ', третий' WHERE guid = 'q-1-1';")
        // Fix 1 is applied already, so only 2 and 3 are fetched.
        context.setDataSQLiteFix(1)
        // The wait is on the recorded number as well as on the request, because recording happens
        // only after fix 3 has been downloaded and applied.
        startHome("/ElectroFix/fixes/3.txt") { context.getDataSQLiteFix() == 3 }
        assertEquals(3, context.getDataSQLiteFix())
        assertEquals(listOf("/ElectroFix/db_1.txt", "/ElectroFix/fixes/2.txt", "/ElectroFix/fixes/3.txt"),
            server.served.filter { it.startsWith("/ElectroFix") })
        assertEquals("Исправлено 2", getQuestionText(context, "q-1-2"))
        assertTrue(getQuestionText(context, "q-1-1").endsWith(", третий"))
        assertTrue(!getQuestionText(context, "q-1-1").startsWith("Исправлено 1"))
    }

    @Test
    fun aFailingFixIsRolledBackAndNotRecorded() {
        serve("ElectroFix/db_1.txt", "1;2")
        // The second statement names a missing table, so the first statement's change must be
        // undone with it.
        serve("ElectroFix/fixes/1.txt", "UPDATE question SET name = 'Наполовину' WHERE guid = 'q-1-1';\nUPDATE no_such_table SET x = 1;")
        serve("ElectroFix/fixes/2.txt", "UPDATE question SET name = 'Второй' WHERE guid = 'q-1-2';")
        val before = getQuestionText(context, "q-1-1")
        // Nothing after fix 1 is requested, so the wait is on the log line the failure writes
        // rather than on a later path.
        startHome("/ElectroFix/fixes/1.txt") { appLog.any { it.startsWith("1001") && it.contains("PRAGMA 1 FIX 1") } }
        assertEquals(before, getQuestionText(context, "q-1-1"))
        // Still 0, because the failed fix is not recorded.
        assertEquals(0, context.getDataSQLiteFix())
        assertTrue(appLog.any { it.startsWith("1001") && it.contains("PRAGMA 1 FIX 1") })
        // The loop stopped at the failing fix.
        assertTrue("/ElectroFix/fixes/2.txt" !in server.served)
    }
}
