/*
 * Promo code carrying a numeric metadata value, which defaults to 0 when absent.
 */
package com.almetro.betsim.android.lib.admin.code

import com.google.firebase.database.DataSnapshot

class RetributionPromoCode(data: DataSnapshot): PromoCode(data) {

    val value = data.child("metadata").child("value").value?.toString()?.toLong() ?: 0L
}
