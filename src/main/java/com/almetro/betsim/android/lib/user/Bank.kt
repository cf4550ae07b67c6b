/*
 * Holds a user's bank amounts as Longs and caps init at the configured bank_init value. That value
 * is read from the app when it is initialized and from the default settings otherwise.
 */
package com.almetro.betsim.android.lib.user

import com.almetro.betsim.android.app.Betsim
import com.almetro.betsim.android.lib.config.Config

class Bank(
    val available: Long,
    val exposure: Long,
    var init: Long,
    val bonus: Long
)
{

    init {
        val initConfig = if(Betsim.isAppInitialized()) {
            (Betsim.app.getConfig("bank_init") as Number).toLong()
        }else{
            Config.DEFAULT_SETTINGS["bank_init"].toString().toLong()
        }
        if(init > initConfig){
            init = initConfig
        }
    }

    /**
     * Any missing key defaults to 0.
     */
    constructor(data: Map<String, Long>) : this(
           (data["available"] ?: 0),
           (data["exposure"] ?: 0),
           (data["init"] ?: 0),
           (data["bonus"] ?: 0)
    )

    /**
     * Example: available 100, exposure 30 and bonus 20 give a total of 150 and a totalAvailable of
     * 120.
     */
    val total : Long
        get() = available + exposure + bonus
    
    val totalAvailable : Long
        get() = available + bonus


}
