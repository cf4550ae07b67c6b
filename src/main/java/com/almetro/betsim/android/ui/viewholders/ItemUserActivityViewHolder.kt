/*
 * Binds one user-activity entry, made of an icon, a styled description and a date string. Because
 * it does not extend RecyclerView.ViewHolder, it can be used with any view that holds these three
 * child views.
 */
package com.almetro.betsim.android.ui.viewholders

import android.graphics.Color
import android.graphics.PorterDuff
import android.text.Spanned
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.almetro.betsim.android.R
import com.almetro.betsim.android.lib.user.UserActivity

class ItemUserActivityViewHolder(view: View){

    private val icon: ImageView = view.findViewById(R.id.user_act_icon)
    private val description: TextView = view.findViewById(R.id.user_act_description)
    private val date: TextView = view.findViewById(R.id.user_act_date)

    fun renderIcon(typeActivity: UserActivity.Type.Activity) {
        // A zero or negative icon id skips setImageResource and leaves whatever drawable the
        // ImageView already holds.
        if (typeActivity.icon > 0) {
            this.icon.setImageResource(typeActivity.icon)
        }
        // The glyph is always tinted white, and the background drawable is tinted with the
        // activity's color using SRC_IN. This assumes the icon view has a background drawable.
        this.icon.setColorFilter(Color.parseColor("#FFFFFF"))
        this.icon.background.setColorFilter(typeActivity.iconColor, PorterDuff.Mode.SRC_IN)
    }

    fun renderTextDescription(text: Spanned?){
        this.description.text = text
    }

    fun renderTextDate(text: String){
        this.date.text = text
    }
}
