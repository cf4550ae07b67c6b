package com.almetro.betsim.android.data.managers

import com.google.firebase.database.DataSnapshot

/**
 * A snapshot with no value gives the string "null", which is still passed to onSuccess.
 */
private class GetEventTypeImageReference(
    private val onSuccess: (String) -> Unit
) : (DataSnapshot) -> Unit {
    /**
     * Get image reference of event type
     * @return: success callback with image reference
     */
    override fun invoke(snapshot: DataSnapshot) { onSuccess(snapshot.value.toString()) }
}

/**
 * Passes the storage reference of the event type's image, preferring image_url to image_svg.
 */
internal fun DataSnapshot.buildImageUrl(onSuccess: (String) -> Unit) =
    GetEventTypeImageReference(onSuccess)(child(if (hasChild("image_url")) "image_url" else "image_svg"))
