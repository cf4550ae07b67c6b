/*
 * Binds one leaderboard row, made of a rank position, avatar, country flag, name and a value with
 * its icon. Each render method sets one part, so the adapter calls the ones it needs for each
 * bind. renderIsCurrentUser switches the row between the highlighted and the normal palette.
 */
package com.almetro.betsim.android.ui.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.getColorSafe
import com.almetro.betsim.android.extensions.loadImageUrl
import com.almetro.betsim.android.extensions.setDrawableLeft
import com.almetro.betsim.android.lib.utils.Util

import jp.wasabeef.picasso.transformations.CropCircleTransformation

class ItemUserRankViewHolder(view: View) : RecyclerView.ViewHolder(view){

    /**
     * The card is nullable and reached only through safe calls, so layouts without this container
     * still bind. In that case the background simply isn't recoloured.
     */
    private val cardViewContainer: CardView? = view.findViewById(R.id.cardView_itemUserRankDefault_container)

    private val textViewPosition = view.findViewById<TextView>(R.id.textView_itemUserRankDefault_textPosition)

    private val imageUserProfile = view.findViewById<ImageView>(R.id.imageView_itemUserRankDefault_imageUserProfile)
    private val imageUserCountry = view.findViewById<ImageView>(R.id.imageView_itemUserRankDefault_imageUserCountry)

    private val textUserName = view.findViewById<TextView>(R.id.textView_itemUserRankDefault_textUserName)
    private val textValue = view.findViewById<TextView>(R.id.textView_itemUserRankDefault_textValue)

    fun renderPosition(position: Int) {
        this.textViewPosition.text = position.toString()
    }

    fun renderImageUserProfile(imageUrl: String) {
        // Loads the URL into the avatar with ic_user as the placeholder, and
        // CropCircleTransformation crops the loaded image to a circle.
        this.imageUserProfile.loadImageUrl(imageUrl, R.drawable.ic_user, CropCircleTransformation())
    }

    fun renderTextUserName(name: String) {
        // An empty name shows a dash placeholder. Otherwise only the first character is
        // upper-cased, so "anna lee" becomes "Anna lee".
        this.textUserName.text = if (name.isEmpty()) "---------" else name.capitalize()
    }

    fun renderValue(value: Long, icon: Int) {
        // The value text comes from Util.formatValue, and the given drawable id is set as its left
        // compound drawable.
        this.textValue.text = Util.formatValue(value)
        this.textValue.setDrawableLeft(icon)
    }

    fun renderUserCountry(drawable: Int) {
        this.imageUserCountry.setImageResource(drawable)
    }

    /**
     * Both branches set the same four colours, so a holder that is rebound for another row never
     * keeps the previous row's highlight.
     */
    fun renderIsCurrentUser(isCurrentUser: Boolean){
        if (isCurrentUser) {
            this.cardViewContainer?.setCardBackgroundColor(itemView.context.getColorSafe(R.color.colorPrimaryPalette4))
            this.textValue.setTextColor(itemView.context.getColorSafe(R.color.textLight))
            this.textViewPosition.setTextColor(itemView.context.getColorSafe(R.color.textLight))
            this.textUserName.setTextColor(itemView.context.getColorSafe(R.color.textLight))
        }else {
            this.cardViewContainer?.setCardBackgroundColor(itemView.context.getColorSafe(R.color.colorWhite))
            this.textValue.setTextColor(itemView.context.getColorSafe(R.color.textDarkContent))
            this.textViewPosition.setTextColor(itemView.context.getColorSafe(R.color.colorPrimary))
            this.textUserName.setTextColor(itemView.context.getColorSafe(R.color.colorPrimary))
        }
    }

}
