package app.course.overview

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.tarly.uthly.R

/**
 * Watches the coupon code field: while it holds the applied code the action stays as the server gave
 * it; once the code is changed, the action becomes "apply".
 */
class CouponCodeTextWatcher(
    private val appliedCode: String,
    private val actionView: TextView,
    private val couponsModel: CourseCouponsModel,
    private val fragment: CourseOverviewFragment,
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // Compared ignoring case, so "save10" matches "SAVE10". A null link text leaves the action
        // blank.
        actionView.text = if (s.toString().equals(appliedCode, true)) couponsModel.data?.label?.linkText
        else fragment.getString(R.string.apply_caps)
    }
}
