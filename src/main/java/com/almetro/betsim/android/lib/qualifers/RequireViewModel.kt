package com.almetro.betsim.android.lib.qualifers

import com.almetro.betsim.android.viewmodel.BaseViewModel
import kotlin.reflect.KClass

/**
 * The view model a screen builds, read at run time by the activity, fragment and dialog bases.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class RequireViewModel(val value: KClass<out BaseViewModel>)
