/*
 * Binds a MutableLiveData to an activity's lifecycle. A null value opens the controller's
 * try-again dialog, which runs the retry callback, and a non-null value goes to onComplete. The
 * AppCompatActivity overloads forward only when the activity is a ControllerApplicationActivity.
 */
package com.almetro.betsim.android.extensions

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.almetro.betsim.android.ui.activities.ControllerApplicationActivity

inline fun <reified Result> MutableLiveData<Result>.on(
    controller: ControllerApplicationActivity,
    crossinline callbackTryAgain: () -> Unit,
    crossinline onComplete: (Result) -> Unit,
) {
    // Only the first call attaches an observer. Later calls while one is registered are ignored,
    // so their callbacks never run.
    if (!hasObservers()) {
        observe(controller, Observer {
            if (it == null) {
                controller.showDialogTryAgain { callbackTryAgain.invoke() }
            } else {
                onComplete.invoke(it)
            }
        })
    }
}

inline fun <reified Result> MutableLiveData<Result>.on(
    activity: AppCompatActivity,
    crossinline callbackTryAgain: () -> Unit,
    crossinline onComplete: (Result) -> Unit,
) {
    // For any other activity type nothing is observed.
    if (activity is ControllerApplicationActivity) {
        this.on(activity, callbackTryAgain, onComplete)
    }
}

/**
 * The same as liveData.on(activity, onFailure, onSuccess).
 */
@JvmName("onLiveData")
inline fun <reified Result> on(
    liveData: MutableLiveData<Result>,
    activity: AppCompatActivity,
    crossinline onFailure: () -> Unit,
    crossinline onSuccess: (Result) -> Unit,
) = liveData.on(activity, onFailure, onSuccess)
