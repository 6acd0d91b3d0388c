package co.classplus.app.ui.tutor.feemanagement.downloadreceipt

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Downloads a payment receipt. Another part of the larger program, not built here: declared so that the
 * screens that start it compile and run; it stops at once.
 */
class DownloadPaymentReceiptService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        stopSelf(startId)
        return START_NOT_STICKY
    }
}
