/*
 * Downloads a receipt and reports the outcome. onStartCommand takes the URL from the bundle and
 * runs download on a new thread, keeping the network read off the main thread. The result, a file
 * path or a failure text, goes into one notification on the receipts channel, and
 * stopSelf(startId) then ends that start. Any exception, a missing URL included, turns into the
 * failure text.
 */
package co.classplus.app.ui.tutor.feemanagement.downloadreceipt

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.IBinder
import androidx.core.app.NotificationCompat
import co.tarly.uthly.R
import java.io.File
import java.net.URL

/**
 * Downloads a payment receipt from the URL in its bundle (param_bundle/param_download_url) into the app's
 * files (receipts/), then says so in a notification.
 */
class DownloadPaymentReceiptService : Service() {

    companion object {
        const val PARAM_BUNDLE = "param_bundle"
        const val PARAM_DOWNLOAD_URL = "param_download_url"
        private const val CHANNEL = "receipts"
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val url = intent?.getBundleExtra(PARAM_BUNDLE)?.getString(PARAM_DOWNLOAD_URL)
        Thread {
            val text = try {
                val file = download(url!!)
                getString(R.string.receipt_downloaded, file.absolutePath)
            } catch (e: Exception) {
                getString(R.string.receipt_download_failed)
            }
            notify(text)
            stopSelf(startId)
        }.start()
        // If the process is killed mid-download, the service is not restarted.
        return START_NOT_STICKY
    }

    fun download(url: String): File {
        val dir = File(filesDir, "receipts").apply { mkdirs() }
        // The file is named after the URL's last path segment, or "receipt" when there is none.
        // Another download with the same name overwrites the file.
        val file = File(dir, Uri.parse(url).lastPathSegment ?: "receipt")
        URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
        return file
    }

    private fun notify(text: String) {
        val manager = getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(NotificationChannel(CHANNEL, getString(R.string.download_receipt), NotificationManager.IMPORTANCE_DEFAULT))
        // The notification id is fixed, so each new outcome replaces the previous notification.
        manager.notify(CHANNEL.hashCode(), NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.ic_download)
            .setContentTitle(getString(R.string.download_receipt))
            .setContentText(text)
            .build())
    }
}
