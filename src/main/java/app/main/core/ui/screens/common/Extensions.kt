/*
 * Null-tolerant conversions for view code: null or blank strings are invalid, null booleans count
 * as false, and true becomes VISIBLE or 1.
 */
package app.main.core.ui.screens.common

import android.view.View
import app.ui.datepicker.AppConstants

fun String?.isValidString(): Boolean = !this.isNullOrBlank()

fun Boolean?.orFalse(): Boolean = this ?: false

/** A YES flag (1). */
fun Int?.orFalse(): Boolean = this == AppConstants.YesNo.YES.value

fun Boolean.toVisibility(): Int = if (this) View.VISIBLE else View.GONE

fun Boolean?.toInt(): Int = if (this == true) 1 else 0
