package com.almetro.betsim.android.ui.fragments.main

import android.os.Bundle
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.ListView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.indicators.ScrollSelectionIndicator
import com.almetro.betsim.android.data.network.models.betfair.Competition
import com.almetro.betsim.android.data.network.models.betfair.EventType
import com.almetro.betsim.android.ui.fragments.BaseFragment
import com.almetro.betsim.android.ui.fragments.main.explore.ExploreCompetitionFragment
import com.almetro.betsim.android.ui.fragments.main.explore.ExploreEventFragment
import com.almetro.betsim.android.viewmodel.BetfairViewModel

/**
 * A PARTIR DE ESTA CLASE SE DEBEN DE HEREDAR TODOS LOS FRAGMENTOS DEL MODULO EXPLORE
 * */
abstract class ExploreBaseFragment : BaseFragment<BetfairViewModel>() {

    /**
     * SE CARGA EL FRAGMENTO DE COMPETICIONES DEL TIPO DE EVENTO
     * Y SE GUARDA LA POSICION SELECCIONADA
     * */
    protected fun loadFragmentCompetitions(eventType: EventType, itemPositionVisible: Int) {
        // This instance is new, so arguments is set on a fragment that has not been added yet.
        val fragment = ExploreCompetitionFragment()
        val fm = baseActivity.supportFragmentManager
        val transaction = fm.beginTransaction()

        val bundle = Bundle()
        bundle.putSerializable("eventType", eventType)
        fragment.arguments = bundle

        if (fragment.isAdded) return

        // The visible position goes into the shared ScrollSelectionIndicator before navigating, so
        // the list can be restored when the user comes back.
        setListViewItemPositionPrevious(itemPositionVisible)

        // Failures while setting animations, finding the container or committing show a toast
        // instead of propagating; loadFragmentEvents has no such guard.
        try {
            // ANIMACION PARA LA TRANSICION DE LOS FRAGMENTOS.
            transaction.setCustomAnimations(
                R.anim.transition_slide_enter_from_right,
                R.anim.transition_slide_exit_to_left,
                R.anim.transition_slide_enter_from_left,
                R.anim.transition_slide_exit_to_right
            )

            // Only the container id is used; a missing view throws on container.id, and the catch
            // below turns that into the toast.
            val container = baseActivity.findViewById<LinearLayout>(R.id.main_tabhost_tab_explore)

            transaction
                .replace(container.id, fragment)
                .commit()

        } catch (e: Exception) {
            showToast(R.string.msg_error_system_request)
        }
    }

    /**
     * SE CARGA EL FRAGMENTO DE EVENTOS DE LA COMPETICION
     * Y SE GUARDA LA POSICION SELECCIONADA
     * */
    protected fun loadFragmentEvents(
        eventType: EventType, competition: Competition, itemPositionVisible: Int,
        groupPositionVisible: Int
    ) {
        val fragment = ExploreEventFragment()
        // The !! throws if lifecycleActivity is null.
        val fm = lifecycleActivity!!.supportFragmentManager
        val transaction = fm.beginTransaction()

        val bundle = Bundle()
        bundle.putSerializable("eventType", eventType)
        bundle.putSerializable("competition", competition)
        fragment.arguments = bundle

        if (fragment.isAdded) return

        setListViewItemPositionPrevious(itemPositionVisible, groupPositionVisible)

        // ANIMACION PARA LA TRANSICION DE LOS FRAGMENTOS.
        transaction.setCustomAnimations(
            R.anim.transition_slide_enter_from_right,
            R.anim.transition_slide_exit_to_left,
            R.anim.transition_slide_enter_from_left,
            R.anim.transition_slide_exit_to_right
        )

        val container = baseActivity.findViewById<LinearLayout>(R.id.main_tabhost_tab_explore)

        transaction
            .replace(container.id, fragment)
            .commit()
    }

    /**
     * EN CASOS ESPECIALES SE PUEDE GUARDAR LA POSICION ACTUAL DEL LISTVIEW AL SER UN CLUS LISTVIEW
     * EN CASOS REGULAR ES NECESARIO PASAR EL PARAMETRO ITEMPOSITION CON EL ULTIMO ITEM SELECCIONADO EN CASO DE EXISTIR
     * */
    protected fun setListViewItemPositionPrevious(itemPosition: Int, groupPosition: Int = 0) {
        // ScrollSelectionIndicator is global, so the last caller overwrites both values;
        // groupPosition defaults to 0.
        ScrollSelectionIndicator.itemPositionPrevious = itemPosition
        ScrollSelectionIndicator.groupPositionVisible = groupPosition
    }

    /**
     * MUESTRA LA POSICION ACTUAL DEL LISTVIEW
     * */
    protected fun setItemPositionPreviousInListView(listView: ListView) {
        // Position 0 is treated as nothing saved, since the list already starts at the top.
        if (ScrollSelectionIndicator.itemPositionPrevious == 0) return
        listView.setSelection(ScrollSelectionIndicator.itemPositionPrevious)
    }

    /**
     * MUESTRA LA POSICION ACTUAL DEL CLUS LISTVIEW
     * */
    protected fun expandGroupInExpandableListView(listView: ExpandableListView?) {
        // A null listView does nothing; otherwise the stored group is expanded, which is 0 by
        // default.
        listView?.expandGroup(ScrollSelectionIndicator.groupPositionVisible)
    }

}
