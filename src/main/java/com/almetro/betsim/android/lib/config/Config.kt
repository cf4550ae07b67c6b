package com.almetro.betsim.android.lib.config

/**
 * App-wide constants and process-wide flags.
 */
object Config {
    val URL_DOC_TERMS: Map<String, String> = mapOf(
        "es" to "https://www.oddsplay.example/es/terms",
        "en" to "https://www.oddsplay.example/en/terms"
    )
    val URL_DOC_POLICY_PRIVATE: Map<String, String> = mapOf(
        "es" to "https://www.oddsplay.example/es/privacy",
        "en" to "https://www.oddsplay.example/en/privacy"
    )

    const val MODE_TAG_MAINTENANCE: String = "maintenance"
    var MODE_MAINTENANCE: Boolean = false

    const val COMPETITION_ID_FIFA_WORLD_CUP: Int = 12010939

    /**
     * Settings used until the remote config is read, and for keys it lacks.
     */
    val DEFAULT_SETTINGS: Map<String, Any> = mapOf(
        "bank_init" to 10000,
        "shield_multiaccount" to false,
        "add_user_activity" to true,
        "require_min_android_version" to "{\"name\":\"2.7.0\",\"code\":350,\"channel\":\"manual\"}",
        "time_countdown_video_rewarded" to 5,
        "cache_secure" to false,
        "cache_token" to ""
    )

    /**
     * Display names of players, by the name the data uses.
     */
    @get:JvmName("getDataDisplayPlayersValue")
    var dataDisplayPlayers: Map<String, String> = mapOf()

    fun getDataDisplayPlayers(): Map<String, String> = dataDisplayPlayers
}
