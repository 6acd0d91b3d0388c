package app.ui.datepicker

import android.app.Application
import javax.inject.Inject

class CleverTapHelper @Inject constructor() {
    fun getInstance(application: Application): Client? = null

    class Client {
        fun W(token: String?, register: Boolean) {}
    }
}
