/*
 * Stand-in for Anko's doAsync (org.jetbrains.anko), which no registry serves: runs the task on a
 * background thread. Only the form that the app calls is here.
 */
package org.jetbrains.anko

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

private val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool()

/**
 * Anko catches a thrown error and hands it to an exception handler; here it stays in the returned
 * Future.
 */
fun <T> T.doAsync(task: T.() -> Unit): Future<*> = backgroundExecutor.submit { task() }
