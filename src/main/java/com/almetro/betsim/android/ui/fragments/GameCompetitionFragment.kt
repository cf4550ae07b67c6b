/*
 * Shows one game competition as a card with its localized title, formatted total reward, days-left
 * text, cover image and a fixed reward icon, and passes taps to a callback the caller supplies.
 * The competition is put into the fragment arguments by create and read back in onCreate. onViews
 * and the click listeners set in onListener then use it. The callback starts as a no-op, so
 * setClickViewListener must be called for taps to do anything.
 */
package com.almetro.betsim.android.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.persistence.entities.GameCompetition
import com.almetro.betsim.android.extensions.bundleOf
import com.almetro.betsim.android.extensions.getDrawableSafe
import com.almetro.betsim.android.extensions.loadImageUrl
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.viewmodel.fragment.GameCompetitionViewModel

@RequireViewModel(GameCompetitionViewModel::class)
class GameCompetitionFragment : BaseFragment<GameCompetitionViewModel>() {

    private var competition: GameCompetition? = null
    /**
     * Defaults to doing nothing, so clicks are ignored until setClickViewListener replaces it.
     */
    private var onClickView: (GameCompetition) -> Unit = {}

    companion object {

        private const val ARGUMENT_GAME_COMPETITION = "gameCompetition"

        fun create(gameCompetition: GameCompetition): GameCompetitionFragment {
            val fragment = GameCompetitionFragment()
            // The competition goes into the arguments bundle rather than a field, so it is
            // restored along with the fragment's arguments.
            fragment.arguments = bundleOf(
                ARGUMENT_GAME_COMPETITION to gameCompetition
            )
            return fragment
        }
    }

    override fun onViews() {

        // If competition is null, none of these views are filled, but the reward icon below is
        // still set.
        competition?.also {
            val userLang = viewModel.userLang
            val daysLeft = it.daysLeft

            view?.findViewById<TextView>(R.id.textView_fragmentGameCompetition_textCompetitionTitle)
                ?.apply {
                    text = it.name.getLang(userLang)
                }

            view?.findViewById<TextView>(R.id.textView_fragmentGameCompetition_textCompetitionReward)
                ?.apply {
                    text = Util.formatValue(it.totalReward)
                }

            view?.findViewById<TextView>(R.id.textView_fragmentGameCompetition_textCompetitionFinish)
                ?.apply {
                    // daysLeft both chooses the plural form and is the number formatted into it,
                    // so 1 picks the singular entry and 5 the plural one.
                    text = baseActivity.resources.getQuantityString(
                        R.plurals.ui_msg_time_left,
                        daysLeft,
                        daysLeft
                    )
                }

            view?.findViewById<ImageView>(R.id.imageView_fragmentGameCompetition_imageCompetitionCover)
                ?.apply {
                    loadImageUrl(it.image.getLang(userLang))
                }
        }

        renderIconReward()
    }

    override fun onListener() {
        view?.findViewById<Button>(R.id.button_fragmentGameCompetition_buttonJoinIn)
            ?.setOnClickListener {
                // The button and the whole view both hand the same competition to the callback,
                // and nothing happens while competition is null.
                competition?.also(onClickView)
            }

        view?.setOnClickListener {
            competition?.also(onClickView)
        }
    }

    override fun onResponse() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast is to a non-null type, so missing arguments or a missing key make this throw
        // rather than leave competition null.
        competition =
            arguments?.getSerializable(ARGUMENT_GAME_COMPETITION) as GameCompetition
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is not attached here because the fragment's container attaches it later.
        return inflater.inflate(R.layout.fragment_game_competition, container, false)
    }


    private fun renderIconReward() {
        try {
            // A missing view is reported to Crashlytics instead of being skipped
            requireView().findViewById<ImageView>(
                R.id.imageView_fragmentGameCompetition_imageIconReward
            ).setImageDrawable(
                baseActivity.getDrawableSafe(
                    R.drawable.ic_treasure_coins
                )
            )

        } catch (e: Exception) {
            // The exception is recorded rather than rethrown, so the screen stays up without the
            // icon.
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }


    fun setClickViewListener(callback: (GameCompetition) -> Unit) {
        onClickView = callback
    }
}
