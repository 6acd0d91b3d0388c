/*
 * Each property runs findViewById on the fragment's current view on every read, so nothing is
 * cached. A view can be found only while the fragment has a view, between onCreateView and
 * onDestroyView.
 */
package kotlinx.android.synthetic.main.fragment_leader_board

import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.tarly.uthly.R
import kotlinx.android.synthetic.SyntheticViews

// The views of layout fragment_leader_board, as the synthetic import names them (written by hand).

val Fragment.ll_filters: LinearLayout get() = SyntheticViews.find(this, R.id.ll_filters)
val Fragment.tv_filters: TextView get() = SyntheticViews.find(this, R.id.tv_filters)
val Fragment.rv_leaderboard: RecyclerView get() = SyntheticViews.find(this, R.id.rv_leaderboard)
val Fragment.leader_swipe_refresh_layout: SwipeRefreshLayout get() = SyntheticViews.find(this, R.id.leader_swipe_refresh_layout)
val Fragment.ll_no_students: LinearLayout get() = SyntheticViews.find(this, R.id.ll_no_students)
