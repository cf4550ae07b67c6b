/*
 * Card for one game in a RecyclerView. The cover image is loaded from a URL through the
 * loadImageUrl extension, the title is set as given, and reward and score both pass through
 * Util.formatValue.
 */
package com.almetro.betsim.android.ui.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.loadImageUrl
import com.almetro.betsim.android.lib.utils.Util

class ItemGameViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val imageViewCover = view.findViewById<ImageView>(R.id.imageView_itemGame_imageGameCover)
    private val textViewTitle = view.findViewById<TextView>(R.id.textView_itemGame_textGameTitle)
    private val textViewReward = view.findViewById<TextView>(R.id.textView_itemGame_textGameReward)
    private val textViewScore = view.findViewById<TextView>(R.id.textView_itemGame_textGameScore)

    fun renderImage(url: String) {
        imageViewCover.loadImageUrl(url)
    }

    fun renderTitle(title: String) {
        textViewTitle.text = title
    }

    /**
     * Reward and score arrive as raw Ints and are formatted here, so callers pass unformatted
     * numbers.
     */
    fun renderReward(reward: Int) {
        textViewReward.text = Util.formatValue(reward)
    }

    fun renderScore(score: Int) {
        textViewScore.text = Util.formatValue(score)
    }
}
