package com.almetro.betsim.android.viewmodel.fragment

import androidx.lifecycle.MutableLiveData
import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.extensions.on
import com.almetro.betsim.android.lib.config.data.Odds
import com.almetro.betsim.android.ui.activities.ControllerApplicationActivity
import com.almetro.betsim.android.viewmodel.BaseViewModel

class UserBetsMultipleFragmentViewModel(activity: ControllerApplicationActivity): BaseViewModel(activity) {

    private val quantityItemsForLoadByRequest = 20
    private var isAllItemsLoaded = false
    var isLoadingItems = false
    /**
     * "0" is the anchor for the first page. It is replaced by the last timestamp of each full
     * page.
     */
    private var anchorTimeStampKeyItems: String = "0"

    private var onCallbackBetsMultiple: ((List<Bet.Multiple>) -> Unit) = { }

    private val liveDataBetsMultiple = MutableLiveData<ArrayList<Bet.Multiple>>()
    private val betsMultiple = ArrayList<Bet.Multiple>()

    fun onResponseBetsMultiple(onCallback: (List<Bet.Multiple>) -> Unit) {
        onCallbackBetsMultiple = onCallback
    }

    fun requestGetBetsMultiple() {

        if  (isAllItemsLoaded){ return }

        isLoadingItems = true

        getUserBetMultipleManager()
            .getBetsMultiple(
                anchorTimeStampKeyItems,
                quantityItemsForLoadByRequest,
                { resultBetsMultiple ->
                    processResultBetsMultiple(resultBetsMultiple)
                },
                {
                    // On failure a null asks the user to try again; the bets loaded so far are
                    // kept for the next result.
                    liveDataBetsMultiple.value = null
                })

        on(liveDataBetsMultiple, activity,  {
            requestGetBetsMultiple()
        }, { betsMultiple ->
            onCallbackBetsMultiple(betsMultiple)
        })
    }

    private fun processResultBetsMultiple(resultBetsMultiple: List<Bet.Multiple>) {

        var indexItem = 0;
        for (item in resultBetsMultiple) {
            indexItem++;

            /**
             * 1.- Si la cantidad de resultado es igual a la cantidad de lotes por request : SIGNIFICA QUE AUN PUEDE HABER MAS ITEMS
             * 2.- Si la cantidad de resultado es menor a la cantidad de lotes por request : SIGNIFICA QUE ESOS SON LOS ÚLTIMOS ITEMS
             * 3.- Si la busqueda contiene menos items que la cantidad de items por cada request, entonces ya no hay más items por buscar
             */
            if (resultBetsMultiple.size == quantityItemsForLoadByRequest) {
                // On a full page of 20, the first 19 are added and the 20th is not. Its timestamp
                // becomes the anchor for the next request.
                if (indexItem == resultBetsMultiple.size) {
                    // El último item se usa como ancla para la siguiente petición y no se añade
                    anchorTimeStampKeyItems = item.timestamp.toString()
                    isLoadingItems = false
                    break;
                } else {
                    // Aquí es donde uno antes del último item, viene un item que ya existe, entonces cortamos la secuencia
                    if  (betsMultiple.contains(item)){
                        isAllItemsLoaded = true
                        isLoadingItems = false
                        break;
                    }
                }
            } else {
                // A page shorter than 20 is the last one. All its items are added and later calls
                // return at once.
                isAllItemsLoaded = true
            }

            /**
             *  Agregamos el item; en los casos en que se corta la secuencia no se añade
             */
            betsMultiple.add(item)
        }

        liveDataBetsMultiple.value = betsMultiple
    }

    val userOddsType: Odds.Type get() {
        return getUserProfileManager().getCurrentUserAccount().odds_type
    }
}
