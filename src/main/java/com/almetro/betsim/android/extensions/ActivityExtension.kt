/*
 * Shows long toasts, posting each one to the UI thread so callers may run on any thread.
 */
package com.almetro.betsim.android.extensions

import android.app.Activity
import android.widget.Toast

fun Activity.showToast(message: Int)
{
  showToast(getString(message))
}

fun Activity.showToast(message: String)
{
  runOnUiThread {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
  }
}
