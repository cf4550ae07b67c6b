package com.almetro.betsim.android.data.managers

import java.util.ArrayList

/**
 * Returns the very same list instance it receives, with no copy or filtering.
 */
private object ExecuteQueryByFirebaseIdentity : (ArrayList<*>) -> ArrayList<*> {
    /**
     * Default preprocessor that returns the list unchanged
     */
    override fun invoke(list: ArrayList<*>): ArrayList<*> = list
}
