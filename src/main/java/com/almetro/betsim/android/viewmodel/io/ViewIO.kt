/*
 * Empty marker interface that the login and game-list callback interfaces extend.
 */
package com.almetro.betsim.android.viewmodel.io

@Suppress("EmptyClassBlock")
interface ViewIO {
}
