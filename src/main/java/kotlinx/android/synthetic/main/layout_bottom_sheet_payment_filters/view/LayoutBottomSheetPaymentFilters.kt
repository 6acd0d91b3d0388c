/*
 * Each property searches the view it is called on and that view's descendants, so it works on the
 * inflated sheet root or any parent of it. The lookup repeats on every read, and when an id
 * repeats, findViewById's first match wins.
 */
package kotlinx.android.synthetic.main.layout_bottom_sheet_payment_filters.view

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.tarly.uthly.R
import kotlinx.android.synthetic.SyntheticViews

// The views of layout layout_bottom_sheet_payment_filters, as the synthetic import names them (written by hand).

val View.tv_heading: TextView get() = SyntheticViews.find(this, R.id.tv_heading)
val View.tv_batches_count: TextView get() = SyntheticViews.find(this, R.id.tv_batches_count)
/**
 * ll_date is typed as plain View, so callers get no layout-specific members.
 */
val View.ll_date: View get() = SyntheticViews.find(this, R.id.ll_date)
val View.iv_close: ImageView get() = SyntheticViews.find(this, R.id.iv_close)
val View.tv_clear_all: TextView get() = SyntheticViews.find(this, R.id.tv_clear_all)
val View.tv_select_all: TextView get() = SyntheticViews.find(this, R.id.tv_select_all)
val View.btn_apply_payment_filter: Button get() = SyntheticViews.find(this, R.id.btn_apply_payment_filter)
val View.rv_batches: RecyclerView get() = SyntheticViews.find(this, R.id.rv_batches)
