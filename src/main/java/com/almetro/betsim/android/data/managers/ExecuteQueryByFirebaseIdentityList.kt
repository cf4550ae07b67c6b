package com.almetro.betsim.android.data.managers

import java.util.ArrayList

/**
 * Identity preprocessor: the list passed in is returned as the same instance.
 */
private object ExecuteQueryByFirebaseIdentityList : (ArrayList<*>) -> ArrayList<*> {
    /**
     * Default preprocessor that returns the list unchanged
     */
    override fun invoke(list: ArrayList<*>): ArrayList<*> = list
}
