package co.classplus.app.ui.tutor.smsrecharge

import androidx.appcompat.app.AppCompatActivity

/**
 * Recharge of SMS or (extra live = true) live-class credits. Its screen is not part of this app.
 */
class SmsRechargeActivity : AppCompatActivity()
