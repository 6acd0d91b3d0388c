package app.ui.base

import co.classplus.app.ClassplusApplication

/**
 * Deletes the files the signed-out user left in the app's cache, off the main thread.
 */
class BackgroundCleanupThread : Thread() {
    override fun run() {
        // listFiles gives null when the directory can't be listed, and then nothing is deleted.
        // The cache directory itself is kept.
        ClassplusApplication.context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }
}
