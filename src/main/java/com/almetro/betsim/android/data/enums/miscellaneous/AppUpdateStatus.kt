/*
 * Pairs each app update state with a distinct request code, 770 through 774.
 */
package com.almetro.betsim.android.data.enums.miscellaneous

enum class AppUpdateStatus(val requestCode: Int) {
    NO_REQUIRE(770),
    SUGGEST_UPDATE(771),
    REQUIRE_UPDATE_AUTO(772),
    REQUIRE_UPDATE_MANUAL(773),
    UPDATE_IN_PROGRESS(774),
}
