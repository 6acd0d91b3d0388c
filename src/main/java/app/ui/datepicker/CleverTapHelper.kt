package app.ui.datepicker

import android.app.Application
import com.clevertap.android.sdk.CleverTapAPI
import javax.inject.Inject

/**
 * Reaches CleverTap; there is no instance (null) until the manifest gives a CleverTap account.
 */
class CleverTapHelper @Inject constructor() {
    /**
     * Callers have to check for null before use.
     */
    fun getInstance(application: Application): CleverTapAPI? = CleverTapAPI.getDefaultInstance(application)
}
