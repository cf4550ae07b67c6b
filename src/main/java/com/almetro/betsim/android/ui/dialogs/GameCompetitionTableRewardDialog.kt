/*
 * Shows a list of competition rewards in a dialog with a close button. The reward list is passed
 * to the constructor and handed to the adapter once the view is set up. The view lookups are lazy,
 * so they resolve on first use inside onView and onListener.
 */
package com.almetro.betsim.android.ui.dialogs

import android.os.Bundle
import android.widget.Button

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.playwin.RewardContract
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.ui.adapters.CompetitionRewardAdapter
import com.almetro.betsim.android.viewmodel.BaseViewModel

@RequireViewModel(BaseViewModel::class)
class GameCompetitionTableRewardDialog(
    private val rewardContract: List<RewardContract>
) :
    BaseDialog<BaseViewModel>(R.layout.dialog_game_competition_table_reward) {

    /**
     * The no-argument constructor gives an empty reward list, so a dialog built this way shows no
     * rows.
     */
    constructor() : this(emptyList())

    private val recyclerTableReward: RecyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView_dialogGameCompetitionTableReward_recyclerTableReward) }
    private val buttonClose: Button by lazy { findViewById<Button>(R.id.button_dialogGameCompetitionTableReward_buttonClose) }
    private val competitionRewardAdapter = CompetitionRewardAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the dialog style in onCreate, before the dialog is shown.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_90P)
    }

    override fun onView() {
        super.onView()
        recyclerTableReward.adapter = competitionRewardAdapter

        // Items are set once from the constructor list and are not refreshed later.
        competitionRewardAdapter.setItems(rewardContract)
    }

    override fun onListener() {
        super.onListener()
        buttonClose.setOnClickListener {
            dismiss()
        }
    }

}
