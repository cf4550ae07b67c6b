/*
 * Shows the user's multiple bets in a list, fetches them in pages from the view model, and opens a
 * selections screen when a bet is tapped. The adapter is made once in onCreate, attached to the
 * list in onViews, and filled by loadBetsMultiple when the response callback set up in onResponse
 * delivers bets. The first request goes out only while the adapter is empty. Later pages are
 * requested by a scroll listener that onListener adds and onStop removes, and the view model's
 * isLoadingItems flag gates it. A tapped bet replaces the tab content with a
 * BetMultipleSelectionsFragment that receives the bet as a parcelable argument.
 */
package com.almetro.betsim.android.ui.fragments.bets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.ListView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.ui.adapters.BetMultipleAdapter
import com.almetro.betsim.android.ui.fragments.BaseFragment
import com.almetro.betsim.android.ui.interfaces.OnClickBetMultipleListener
import com.almetro.betsim.android.viewmodel.fragment.UserBetsMultipleFragmentViewModel

@RequireViewModel(UserBetsMultipleFragmentViewModel::class)
class UserBetsMultipleFragment : BaseFragment<UserBetsMultipleFragmentViewModel>() {

    lateinit var betMultipleAdapter: BetMultipleAdapter
    private lateinit var onScrollChangedListener: ViewTreeObserver.OnScrollChangedListener

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built in onCreate rather than with the view, so the rows it holds outlive a recreated
        // view, and onViews can then skip the loader and the request.
        betMultipleAdapter = BetMultipleAdapter(baseActivity, viewModel.userOddsType)
    }

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bets_multiple, container, false)
    }

    override
    fun onViews() {

        val listViewBetMultiple = requireView().findViewById<ListView>(R.id.listview_mybets_bet_multiple)
        listViewBetMultiple?.adapter = betMultipleAdapter

        // Only a first display with no rows fetches, so a rebuilt view with bets already loaded
        // shows them straight away.
        if (betMultipleAdapter.isEmpty) {
            showLoader()
            viewModel.requestGetBetsMultiple()
        }
    }

    override
    fun onListener() {
        betMultipleAdapter.setOnClickItemListener(object: OnClickBetMultipleListener {
            override
            fun onClick(bet: Bet.Multiple) {
                loadSelectionBetMultipleFragment(bet)
            }
        })

        val listViewBetMultiple = requireView().findViewById<ListView>(R.id.listview_mybets_bet_multiple)
        // The listener sits on the window's observer, so it is removed in onStop and added again
        // here on the next start.
        onScrollChangedListener = object: ViewTreeObserver.OnScrollChangedListener {
            override
            fun onScrollChanged() {
                val itemCount = betMultipleAdapter.count
                if (itemCount > 0) {
                    // Load the next page when the list is scrolled near its end
                    val listViewBetMultiple = requireView().findViewById<ListView>(R.id.listview_mybets_bet_multiple)
                    // With 10 items a request fires once the last visible position passes 8, that
                    // is when row 9 is on screen. A list that can't be found counts as position 0,
                    // which passes only when the adapter has exactly one item. The isLoadingItems
                    // check stops repeated scroll events from sending another request while one is
                    // running.
                    if ((listViewBetMultiple?.lastVisiblePosition ?: 0) > itemCount - 2 && !viewModel.isLoadingItems) {
                        viewModel.requestGetBetsMultiple()
                    }
                }
            }
        }
        listViewBetMultiple?.viewTreeObserver?.addOnScrollChangedListener(onScrollChangedListener)
    }

    override
    fun onStop() {
        super.onStop()
        // Uses view?. because onStop can run without a view. onScrollChangedListener must already
        // have been set in onListener, or this lateinit read throws.
        view?.viewTreeObserver?.removeOnScrollChangedListener(onScrollChangedListener)
    }

    override
    fun onResponse() {
        viewModel.onResponseBetsMultiple {
            loadBetsMultiple(it)
        }
    }

    private fun loadBetsMultiple(bets: List<Bet.Multiple>) {
        // Returns before setItems and hideLoader, so the adapter's current rows are not replaced
        // by an empty result.
        if (bets.isEmpty()) {
            showLayoutNotData()
            return
        }
        // Wraps the bets in a new ArrayList, so the adapter gets its own list object rather than
        // the one the view model passed in.
        betMultipleAdapter.setItems(ArrayList(bets))
        hideLoader()
    }

    private fun loadSelectionBetMultipleFragment(betMultiple: Bet.Multiple) {
        val controller = baseActivity
        val fragment = BetMultipleSelectionsFragment()
        val transaction = controller.supportFragmentManager.beginTransaction()
        val bundle = Bundle()
        bundle.putParcelable("betMultiple", betMultiple)
        fragment.arguments = bundle
        if (fragment.isAdded) return

        try {
            // The first two animations slide the new screen in from the right when it opens, and
            // the last two reverse this when the back stack entry is popped.
            transaction.setCustomAnimations(R.anim.transition_slide_enter_from_right,
                R.anim.transition_slide_exit_to_left,
                R.anim.transition_slide_enter_from_left,
                R.anim.transition_slide_exit_to_right)
            val layoutContent = controller.findViewById<LinearLayout>(R.id.tab_content_bet_multiple)
            // If the activity has no such container, reading id on the null result throws, and the
            // catch below shows the error toast instead. addToBackStack lets Back return to this
            // list.
            transaction.replace(layoutContent.id, fragment).addToBackStack(null).commit()
        }
        catch (e: Exception) {
            showToast(R.string.msg_error_system_request)
        }
    }
}
