package com.almetro.betsim.android.ui.fragments.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.NativeAd
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.ui.activities.main.EventActivity
import com.almetro.betsim.android.ui.adapters.UpcomingEventAdapter
import com.almetro.betsim.android.ui.ads.AdFacebookNativeLoader
import com.almetro.betsim.android.ui.fragments.BaseFragment
import com.almetro.betsim.android.ui.interfaces.OnClickEventListener
import com.almetro.betsim.android.viewmodel.BetfairViewModel
import java.util.Timer
import java.util.TimerTask
import jp.wasabeef.recyclerview.animators.LandingAnimator

/**
 * RESPONSABLE DE MOSTRAR LOS PROXIMOS EVENTOS
 **/
@RequireViewModel(BetfairViewModel::class)
class UpcomingEventsFragment : BaseFragment<BetfairViewModel>() {

    lateinit var upcomingEventAdapter: UpcomingEventAdapter
    var ads: ArrayList<NativeAd> = arrayListOf()
    private var timerCountDown: Timer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_upcoming_events, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        timerCountDown?.cancel()
    }

    /**
     * INICALIZAR VARIABLES. VISTAS.
     * */
    override fun onViews() {
        val listView = requireView().findViewById<RecyclerView>(R.id.recyclerview_upcoming_events)

        // Returns before upcomingEventAdapter is assigned, and onListener uses it without a check.
        if (listView == null) return

        showLoader()

        upcomingEventAdapter = UpcomingEventAdapter(baseActivity)
        listView.adapter = upcomingEventAdapter
        listView.setHasFixedSize(true)
        listView.itemAnimator = LandingAnimator()
        listView.layoutManager = LinearLayoutManager(lifecycleActivity, RecyclerView.VERTICAL, false)
    }

    /**
     * INICIALIZAR ESCUCHAS
     * */
    override fun onListener() {
        val adFacebook = AdFacebookNativeLoader(baseActivity, "YOUR_FACEBOOK_PLACEMENT_ID")
        adFacebook.setOnSuccess { ads.add(it as NativeAd) }
        // Events are requested only after ad loading completes, so the ads collected on success
        // are already there when includeAdOnItems runs.
        adFacebook.setOnComplete { viewModel.requestGetUpcomingEvents() }

        upcomingEventAdapter.setOnClickItemListener(object : OnClickEventListener {
            override fun onClick(event: Event) {
                intentEventActivity(event)
            }
        })

        // load is called last, after the success, complete and click callbacks are set.
        adFacebook.load()
    }

    /**
     * INICIAR RESPUESTAS
     * */
    override fun onResponse() {
        viewModel.onResponseEvents {
            loadEvents(it)
            // Runs after loadEvents, so the title is updated for an empty list too.
            setTitle(it.size)
        }
    }

    /**
     *  CARGAR EVENTOS UPCOMING EVENTS.
     * */
    private fun loadEvents(events: List<Event>) {
        if (events.isEmpty()) {
            showLayoutNotData()
            return
        }

        val includeAd = includeAdOnItems(events)

        // The adapter gets a mixed list of Event and NativeAd items.
        upcomingEventAdapter.setItems(ArrayList(includeAd))
        initializeHandlerTimerCountDown()
        hideLoader()
    }

    /**
     *  SE DEBE DE ACTUALIZAR EL TITULO DE LA CANTIDAD DE EVENTOS.
     * */
    fun setTitle(len: Int) {
        val titleView = requireView().findViewById<TextView>(R.id.title_upcoming_events)
        titleView?.text = baseActivity.resources.getQuantityString(R.plurals.ui_msg_events_upcoming, len, len)
    }

    /**
     * SE ABRE LA PATALLA DEL EVENTO.
     * */
    private fun intentEventActivity(event: Event) {
        val intent = Intent(baseActivity, EventActivity::class.java)
        intent.putExtra("event", event)
        intent.putExtra("eventType", event.eventType)
        intent.putExtra("competition", event.competition)
        baseActivity.startActivity(intent)
    }

    /**
     * INCLUIR AD DE FACEBBOK A LA LISTA DE EVENTOS
     * @Param events (List<Event>): Lista de objetos de tipo Event.
     * */
    private fun includeAdOnItems(events: List<Event>): List<Any> {
        val items = arrayListOf<Any>()
        var offset = 0

        // Before every 8th event one ad is taken from the end of ads and removed, so each ad is
        // used once and none are added once ads is empty. With 20 events and 3 ads, ads go before
        // events 8 and 16, giving 22 items and leaving one ad.
        events.forEach {
            offset++
            if (offset % OFFSET_AD == 0) {
                val indexNativeAd = ads.lastIndex
                if (indexNativeAd >= 0) items.add(ads.removeAt(indexNativeAd))
            }
            items.add(it)
        }

        return items
    }

    /**
     * INICIA EL HILO RESPONSABLE DEL CONTEO REGRESIVO (CUENTA ATRAZ)
     * */
    private fun initializeHandlerTimerCountDown() {
        val SECOND: Long = 1000

        // The TimerTask runs off the main thread, so the refresh is posted to the UI thread and
        // skipped when lifecycleActivity is null. It first runs after 30 s and then every 30 s,
        // redrawing every row for the countdown. A new load replaces the previous timer.
        timerCountDown?.cancel()
        timerCountDown = Timer()
        timerCountDown?.schedule(object : TimerTask() {
            override fun run() {
                lifecycleActivity?.runOnUiThread { upcomingEventAdapter.notifyDataSetChanged() }
            }
        }, SECOND * 30, SECOND * 30)
    }

    companion object {
        private const val OFFSET_AD = 8
    }
}
