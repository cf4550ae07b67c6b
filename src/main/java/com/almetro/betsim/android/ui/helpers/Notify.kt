/*
 * Tells the user things in three ways: notifications on the "service" channel, blocking alert
 * dialogs, and snackbars shown one at a time. Only the snackbars keep state, and that state is the
 * queue, the shown flag and the fallback timer, all held in the companion. showSnackBar enqueues a
 * snackbar and shows the oldest waiting one when nothing is on screen, and each dismiss calls it
 * again to show the next.
 */
package com.almetro.betsim.android.ui.helpers

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationCompat
import com.google.android.material.snackbar.Snackbar
import com.almetro.betsim.android.R
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.activities.main.ExploreActivity
import java.util.Stack

class Notify {
    companion object {
        /**
         * This is the expected on-screen time in milliseconds; the fallback timer waits this plus
         * one second, 6000 ms, before clearing the shown flag.
         */
        val DELAY_SNACKBAR = 5000
        /**
         * The stack is used as a first-in, first-out queue: add appends at the end, and index 0 is
         * the oldest waiting snackbar, not the top of the stack.
         */
        val queueSnackBar = Stack<Snackbar>()
        /**
         * Set when a snackbar is shown and cleared on dismiss or by the fallback timer. No other
         * snackbar is shown while it is true.
         */
        var snackBarIsShowen = false
        /**
         * Runs the fallback timer. Each call replaces the pending timer, so a timer of an earlier
         * call never clears the flag of a snackbar shown later.
         */
        private val handlerFallback = Handler(Looper.getMainLooper())

        /**
         * Posts a notification that cancels itself on tap. Without pendingIntent, the tap opens
         * ExploreActivity, and without icon, the currency drawable is used.
         */
        fun push(context: Context, title: String, description: String, pendingIntent: PendingIntent? = null, icon: Int? = null, color: Int? = null) {
            var pendingIntentNew: PendingIntent?

            if (pendingIntent == null){
                val newExplore = Intent(context, ExploreActivity::class.java)
                newExplore.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                // The default target opens ExploreActivity and clears the activities above it.
                // Every push shares this one intent, so it must stay valid after it is sent.
                pendingIntentNew = PendingIntent.getActivity(
                        context,
                        0,
                        newExplore,
                        PendingIntent.FLAG_IMMUTABLE
                )
            }else{
                pendingIntentNew = pendingIntent
            }

            val notificationBuilder = NotificationCompat.Builder(context, "service")
                    .setContentTitle(title)
                    .setContentText(description)
                    .setAutoCancel(true)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setSmallIcon(icon ?: R.drawable.ic_currency)
                    .setContentIntent(pendingIntentNew)
                    .setColor(Util.getColor(context, R.color.colorPrimary))

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // A fresh generated id on each call means no notification replaces an earlier one.
            notificationManager.notify(
                    View.generateViewId(),
                    notificationBuilder.build()
            )
        }

        fun modal(
                title: String,
                message: String? = null,
                context: Context,
                callback: () -> Unit = {},
                textButton: Int = R.string.ui_label_close
        ) {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(title)


            if (message != null) builder.setMessage(message)

            builder
                    .setCancelable(false)
                    .setPositiveButton(textButton) { _, _ -> callback() }
                    .apply {
                        // Any exception from show is swallowed, so the dialog is skipped and the
                        // error never reaches the caller.
                        try {
                            show()
                        }catch (_ :Exception){

                        }
                    }
        }

        fun modal(
                title: Int,
                message: Int,
                context: Context,
                callback: () -> Unit = {}
        ) {
            val titleString = context.getString(title)
            val messageString = context.getString(message)

            modal(titleString, messageString, context, callback)
        }

        fun modalConfirm(
                context: Context,
                title: String,
                content: Any?,
                labelActionConfirm: Int = R.string.ui_action_confirm,
                labelActionCancel: Int = R.string.ui_action_cancel,
                callbackActionKeep: () -> Unit = {},
                callbackActionRemove: () -> Unit = {}
        ) {
            val builder = AlertDialog.Builder(context)

            builder.setTitle(title)

            // Content may be a String, shown as the message, or a View, shown as a custom layout;
            // null shows only the title and buttons.
            if (content != null) {
                if (content is String) {
                    builder.setMessage(content)
                } else if (content is View) {
                    builder.setView(content)
                } else {
                    Log.w("Notify.modalConfirm", "Not loaded")

                    // Any other type returns before show, so no dialog appears and neither
                    // callback runs.
                    return
                }
            }



            // Confirm runs callbackActionKeep and cancel runs callbackActionRemove; with
            // setCancelable(false), one of these two buttons is the only way to close the dialog.
            builder
                    .setPositiveButton(labelActionConfirm) { _, _ -> callbackActionKeep() }
                    .setCancelable(false)
                    .setNegativeButton(labelActionCancel) { _, _ -> callbackActionRemove() }
                    .apply {
                        show()
                    }
        }

        /**
         * A call with null adds nothing and only tries to show the next waiting snackbar.
         */
        fun showSnackBar(snackbar: Snackbar? = null) {
            if (snackbar != null) {
                snackbar.addCallback(object : Snackbar.Callback() {
                    override fun onShown(sb: Snackbar?) {
                        super.onShown(sb)
                        snackBarIsShowen = true
                    }

                    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                        super.onDismissed(transientBottomBar, event)
                        // The snackbar was already dropped from the queue when it was shown, so
                        // this removal usually finds nothing.
                        queueSnackBar.remove(snackbar)
                        snackBarIsShowen = false

                        showSnackBar()
                    }
                })

                queueSnackBar.add(snackbar)
            }

            // Fallback in case a dismiss callback never arrives
            handlerFallback.removeCallbacksAndMessages(null)
            handlerFallback.postDelayed({ snackBarIsShowen = false }, (DELAY_SNACKBAR + 1000).toLong())

            // Example: A and B are passed while A is on screen; B waits at index 0 until A's
            // dismiss clears the flag and calls this method again.
            if (!snackBarIsShowen && queueSnackBar.size > 0) {
                queueSnackBar[0].show()
                // The flag is set at once because onShown arrives later, and a second call in
                // between would otherwise show two snackbars.
                snackBarIsShowen = true
                queueSnackBar.remove(queueSnackBar[0])
            }
        }
    }
}
