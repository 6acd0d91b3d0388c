/*
 * Each loaded page drives these callbacks in order: hideRefreshIndicator, setFilterItems for test
 * leaderboards only, onLeaderboardLoaded, then onSelectionChanged with whether any rows have
 * arrived.
 */
package app.leaderboard.ui

import co.classplus.app.data.model.base.NameId
import co.classplus.app.data.model.leaderboard.Leaderboard
import co.classplus.app.ui.base.MvpView

/**
 * What LeaderboardPresenter tells the leaderboard screen.
 */
interface LeaderboardView : MvpView {
    fun onSelectionChanged(isSelectionEnabled: Boolean)
    fun showRefreshIndicator()
    fun hideRefreshIndicator()
    fun setFilterItems(items: ArrayList<NameId>)
    fun onLeaderboardLoaded(isFirst: Boolean, items: ArrayList<Leaderboard>)
    fun onSessionEnded()
}
