/*
 * Bridges a Firebase ChildEventListener to OnChangeMatchEventListener: added and changed children
 * are parsed into Event.Match and forwarded, removals are forwarded without data, and cancel and
 * move events are dropped.
 */
package com.almetro.betsim.android.ui.listeners

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.ui.interfaces.OnChangeMatchEventListener

class TrackLiveMatchEventChanged(val onChangeMatchEventListener: OnChangeMatchEventListener): ChildEventListener {
    override fun onCancelled(error: DatabaseError) {

    }

    override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {

    }

    override fun onChildChanged(data: DataSnapshot, previousChildName: String?) {
        // A child that getFromDataSnapshot cannot turn into a match (null result) is skipped with
        // no callback.
        Event.Match.getFromDataSnapshot(data)?.let {
            onChangeMatchEventListener.onChanged(it)
        }
    }

    override fun onChildAdded(data: DataSnapshot, previousChildName: String?) {
        Event.Match.getFromDataSnapshot(data)?.let {
            onChangeMatchEventListener.onAdded(it)
        }
    }

    override fun onChildRemoved(data: DataSnapshot) {
        // Calls onRemoved without parsing the snapshot, so the listener is not told which child
        // went.
        onChangeMatchEventListener.onRemoved()
    }
}
