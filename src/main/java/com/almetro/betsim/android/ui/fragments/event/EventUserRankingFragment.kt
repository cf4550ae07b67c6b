/*
 * Shows an event's user leaderboard, with the first three entries on a podium and the remaining
 * entries in a RecyclerView list. Callers outside this file push data in through renderData, or
 * renderError on failure, and refreshRender redraws with a new total for the current user. The
 * latest ranking, totals and a received flag are cached in fields so that onViews can replay them
 * once the layout exists. Before anything is drawn, maskCurrentUserPositionInRanking replaces the
 * current user's server entry with one built from the local total, placed by that total.
 */
package com.almetro.betsim.android.ui.fragments.event

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.analytics.UserRank
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.loadImageUrl
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.adapters.UserRankAdapter
import com.almetro.betsim.android.ui.fragments.BaseFragment
import com.almetro.betsim.android.viewmodel.UserRankingViewModel

import jp.wasabeef.picasso.transformations.CropCircleTransformation

@RequireViewModel(UserRankingViewModel::class)
class EventUserRankingFragment : BaseFragment<UserRankingViewModel>() {

    /**
     * The adapter is given 4 because entries 0 to 2 go to the podium, so the first row it receives
     * is the fourth place.
     */
    private val userRankAdapter = UserRankAdapter(START_POSITION_RANKING_TABLE, R.drawable.ic_coin_bycoin)

    private var ranking = listOf<UserRank>()
    /**
     * Starts at 0 because ranking starts empty. renderData resets it to the size of the masked
     * list, not the list it was given.
     */
    private var countUserRank = ranking.size
    private var currentUserTotalAmount = 0L
    private var totalUsers = 0
    /**
     * Set by both renderData and renderError. It lets onViews tell apart "nothing received yet"
     * (keep the spinner) from "received, possibly empty" (replay).
     */
    private var isRankingReceived = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_event_ranking_users, container, false)
    }

    override fun onViews() {

        view?.findViewById<RecyclerView>(R.id.recyclerView_fragmentEventStats_recyclerTableUserRank)?.apply {
            layoutManager = LinearLayoutManager(baseActivity)
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            adapter = userRankAdapter
        }

        // The spinner is the default state. It stays only when no result has arrived yet, because
        // the replay below hides it.
        showProgressBarRankingTable()

        // renderData or renderError may run before the view exists, and every view?. call then
        // does nothing. This replays the cached data, or its absence, once the views are bound.
        if (isRankingReceived)
            renderData(ranking, currentUserTotalAmount, totalUsers)
    }

    override fun onListener() {}

    override fun onResponse() {}

    /**
     * Reuses the cached ranking and totalUsers, so it must follow a renderData call. Before one,
     * the empty cache leads straight to the no-info text.
     */
    fun refreshRender(currentUserTotalAmount: Long) {
        this.currentUserTotalAmount = currentUserTotalAmount
        renderData(ranking, this.currentUserTotalAmount, totalUsers)
    }

    fun renderData(ranking: List<UserRank>, currentUserTotalAmount: Long, totalUsers: Int) {

        // The fields are cached before any view work, so a call made while view is null still
        // leaves data for onViews to replay.
        isRankingReceived = true
        this.totalUsers = totalUsers
        this.currentUserTotalAmount = currentUserTotalAmount
        this.ranking = maskCurrentUserPositionInRanking(ranking)
        // The count is taken after masking, so the inserted current-user entry counts toward the
        // minimum. For example, 9 other users plus a current user with a nonzero total gives 10
        // and shows the table. If the current user's total is 0, their entry is only removed, so
        // 10 server entries including the user drop to 9.
        this.countUserRank = this.ranking.size

        // Below 10 entries the podium and list are hidden and the no-info text is shown instead.
        if (countUserRank < MIN_USERS_FOR_SHOW_RANKING) {
            showNotInfoRankingTable()
            return
        }

        // The minimum of 10 guarantees at least three entries, so subList(0, 3) cannot go out of
        // range.
        this.ranking.subList(0, 3).forEachIndexed { index, rank ->
            when (index) {
                0 -> renderUserRankOne(rank.name, rank.total, rank.image, rank.country)
                1 -> renderUserRankTwo(rank.name, rank.total, rank.image, rank.country)
                2 -> renderUserRankThree(rank.name, rank.total, rank.image, rank.country)
            }
        }

        view?.findViewById<ConstraintLayout>(R.id.constraintLayout_fragmentEventStats_contentTopRanking)?.visible()

        showRankingTable()
        // Everything after the podium, from index 3 to the end, goes to the adapter.
        userRankAdapter.setItems(this.ranking.subList(3, this.countUserRank))
    }

    fun renderError() {
        isRankingReceived = true
        showNotInfoRankingTable()
    }

    private fun showNotInfoRankingTable() {
        view?.findViewById<ConstraintLayout>(R.id.constraintLayout_fragmentEventStats_contentTopRanking)?.gone()
        view?.findViewById<TextView>(R.id.textView_fragmentEventStats_textNotInfoRankingTable)?.visible()
        view?.findViewById<ProgressBar>(R.id.progressBar_fragmentEventStats_progressBarRankingTable)?.gone()
        view?.findViewById<RecyclerView>(R.id.recyclerView_fragmentEventStats_recyclerTableUserRank)?.gone()
    }

    private fun showRankingTable() {
        view?.findViewById<TextView>(R.id.textView_fragmentEventStats_textNotInfoRankingTable)?.gone()
        view?.findViewById<ProgressBar>(R.id.progressBar_fragmentEventStats_progressBarRankingTable)?.gone()
        view?.findViewById<RecyclerView>(R.id.recyclerView_fragmentEventStats_recyclerTableUserRank)?.visible()
    }

    private fun showProgressBarRankingTable() {
        view?.findViewById<TextView>(R.id.textView_fragmentEventStats_textNotInfoRankingTable)?.gone()
        view?.findViewById<ProgressBar>(R.id.progressBar_fragmentEventStats_progressBarRankingTable)?.visible()
        view?.findViewById<RecyclerView>(R.id.recyclerView_fragmentEventStats_recyclerTableUserRank)?.gone()
        view?.findViewById<ConstraintLayout>(R.id.constraintLayout_fragmentEventStats_contentTopRanking)?.gone()
    }

    private fun renderUserRankOne(name: String, total: Long, imageUrl: String, countryCode: String) {

        view?.findViewById<AppCompatTextView>(R.id.textView_fragmentEventStats_userRankOneTextUserName)
            ?.text = name

        view?.findViewById<TextView>(R.id.textView_fragmentEventStats_userRankOneTextValue)
            ?.text = Util.formatValue(total)

        view?.findViewById<ImageView>(R.id.imageView_fragmentEventStats_userRankOneImageUserProfile)
            ?.loadImageUrl(imageUrl, R.drawable.ic_user, CropCircleTransformation())

        view?.findViewById<LottieAnimationView>(R.id.lottieAnimationView_fragmentEventStats_userRankOneCrownAnimation)
            ?.playAnimation()

        view?.findViewById<ImageView>(R.id.imageView_itemUserRankDefault_userRankOneImageCountry)
            ?.setImageResource(Util.getCountryIcon(baseActivity, Util.convertCountryISO2toISO3(countryCode) ?: "XX"))

    }

    private fun renderUserRankTwo(name: String, total: Long, imageUrl: String, countryCode: String) {

        view?.findViewById<TextView>(R.id.textView_fragmentEventStats_userRankTwoTextUserName)
            ?.text = name

        view?.findViewById<TextView>(R.id.textView_fragmentEventStats_userRankTwoTextValue)
            ?.text = Util.formatValue(total)

        view?.findViewById<ImageView>(R.id.imageView_fragmentEventStats_userRankTwoImageUserProfile)
            ?.loadImageUrl(imageUrl, R.drawable.ic_user, CropCircleTransformation())

        view?.findViewById<ImageView>(R.id.imageView_itemUserRankDefault_userRankTwoImageCountry)
            ?.setImageResource(Util.getCountryIcon(baseActivity, Util.convertCountryISO2toISO3(countryCode)
                ?: "XX"))


    }

    private fun renderUserRankThree(name: String, total: Long, urlImage: String, countryCode: String) {

        view?.findViewById<TextView>(R.id.textView_fragmentEventStats_userRankThreeTextUserName)
            ?.text = name

        view?.findViewById<TextView>(R.id.textView_fragmentEventStats_userRankThreeTextValue)
            ?.text = Util.formatValue(total)

        view?.findViewById<ImageView>(R.id.imageView_fragmentEventStats_userRankThreeImageUserProfile)
            ?.loadImageUrl(urlImage, R.drawable.ic_user, CropCircleTransformation())

        view?.findViewById<ImageView>(R.id.imageView_itemUserRankDefault_userRankThreeImageCountry)
            ?.setImageResource(Util.getCountryIcon(baseActivity, Util.convertCountryISO2toISO3(countryCode)
                ?: "XX"))

    }

    // Puts the current user into the ranking at the place matching their total amount
    private fun maskCurrentUserPositionInRanking(ranking: List<UserRank>): List<UserRank> {

        // Without a view model the list passes through unchanged, so the current user is neither
        // removed nor re-added.
        if (isNotInitializeViewModel())
            return ranking

        val currentUserUid = viewModel.getCurrentUserAccount().uid

        // Dropping the server's entry for this uid keeps the user from appearing twice once their
        // local entry is added.
        val toReturnRanking = ranking.filter { it.uid != currentUserUid }.toMutableList()
        // A zero total means the user is left out of the ranking entirely.
        if (this.currentUserTotalAmount == 0L) return toReturnRanking

        // Finds the first entry whose total is at or below the user's total. For totals [500, 300,
        // 100] and a user total of 300, index becomes 1, so the user goes ahead of the tied entry.
        var index = -1
        for (rank in toReturnRanking) {
            if (this.currentUserTotalAmount >= rank.total) {
                index = toReturnRanking.indexOf(rank)
                break
            }
        }

        val rank = UserRank.create(viewModel.getCurrentUserAccount(), this.currentUserTotalAmount)
        rank.isCurrentUser = true

        // Index -1 means the user's total is below every entry, or the list is empty. For [500,
        // 300] and a total of 50, the entry is appended and the view model computes its
        // customPosition from the list and totalUsers.
        if (index == -1) {
            rank.customPosition = viewModel.calculatePositionInRanking(this.currentUserTotalAmount, toReturnRanking, totalUsers)
            toReturnRanking.add(rank)
        } else {
            toReturnRanking.add(index, rank)
        }

        // sortedByDescending is stable, so the user stays ahead of entries with equal totals. It
        // also puts the inserted entry in the right place if the input was not already in
        // descending order.
        return toReturnRanking.sortedByDescending { it.total }
    }

    companion object {
        private const val MIN_USERS_FOR_SHOW_RANKING = 10
        private const val START_POSITION_RANKING_TABLE = 4
    }
}
