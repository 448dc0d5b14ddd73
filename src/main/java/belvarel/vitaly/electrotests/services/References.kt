/*
 * Process-wide references to the live activities, read by code that has no activity of its own.
 * Each reference is null while no activity of that kind has set it.
 */
package belvarel.vitaly.electrotests.services

import belvarel.vitaly.electrotests.activities.ExamModernActivity
import belvarel.vitaly.electrotests.activities.MainActivity
import belvarel.vitaly.electrotests.activities.TestActivity

/**
 * The screens that fragments fall back on after they are detached. Each activity sets its own
 * while it lives.
 */
var testActivityReference: TestActivity? = null
var examActivityReference: ExamModernActivity? = null
var currentMainActivity: MainActivity? = null

/**
 * Returns null when no MainActivity has set itself.
 */
fun getMainActivityReference(): MainActivity? = currentMainActivity
