/*
 * Base for dialog fragments built with AlertDialog.Builder rather than an inflated layout.
 * onCreate requires the host to be a BaseActivity, creates a builder set to not cancelable, and
 * builds the view model from @RequireViewModel. onCreateDialog then runs onViews, onListener and
 * onLiveData, which shape the builder through setLayout and the button setters, before it creates
 * the AlertDialog and calls onCreated. Changes to the builder after that point do not reach the
 * dialog that was already created. The stored confirm and cancel callbacks are kept apart from the
 * button handlers and run only when a subclass calls executeCallbackConfirm or
 * executeCallbackCancel.
 */
package com.almetro.betsim.android.ui.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.showToast
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.ui.activities.BaseActivity
import com.almetro.betsim.android.ui.activities.ControllerApplicationActivity
import com.almetro.betsim.android.viewmodel.BaseViewModel

abstract class BaseDialogFragment<ViewModelType: BaseViewModel>: DialogFragment() {

  internal lateinit var baseActivity: BaseActivity<*>

  protected val lifecycleActivity get() = activity

  protected lateinit var viewModel: ViewModelType

  private var callbackConfirm: () -> Unit = {}

  private var callbackCancel: () -> Unit = {}

  protected lateinit var builder: AlertDialog.Builder

  protected lateinit var alertDialog: AlertDialog

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // The cast throws ClassCastException unless the host extends BaseActivity.
    baseActivity = lifecycleActivity as BaseActivity<*>
    builder = AlertDialog.Builder(baseActivity)
    builder.setCancelable(false)

    this.initializeViewModel()
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    onViews()

    onListener()

    onLiveData()

    // alertDialog exists only from here on; calling closeDialog earlier throws because the
    // lateinit property is still unset.
    alertDialog = builder.create()

    onCreated()

    return alertDialog
  }

  fun setCallbackConfirm(callback: () -> Unit ) {
    this.callbackConfirm = callback
  }

  protected fun executeCallbackConfirm() {
    this.callbackConfirm()
  }

  fun setCallbackCancel(callback: () -> Unit ) {
    this.callbackCancel = callback
  }

  protected fun executeCallbackCancel() {
    this.callbackCancel()
  }

  /**
   * The host must also be a ControllerApplicationActivity. initializeViewModel goes through this
   * method, so a host that is only a BaseActivity fails in onCreate.
   */
  protected fun getBaseActivity(): ControllerApplicationActivity = baseActivity as ControllerApplicationActivity

  protected fun showToast(message: Int) {
    getBaseActivity().showToast(message)
  }

  protected fun showDialogLoader() = baseActivity.showDialogLoader()

  protected fun dismissDialogLoader() = baseActivity.dismissDialogLoader()

  abstract fun onViews()

  abstract fun onListener()

  open fun onCreated() {}

  abstract fun onLiveData()

  // Builds the view model declared by @RequireViewModel, passing the host activity to its first constructor.
  private fun initializeViewModel() {
    if (::viewModel.isInitialized) return

    val anotation = javaClass.getAnnotation(RequireViewModel::class.java)
      ?: throw Exception("No such RequireViewModel annotation")

    @Suppress("UNCHECKED_CAST")
    this.viewModel = anotation.value.constructors.first().call(getBaseActivity()) as ViewModelType
  }

  fun show(fragmentManager: FragmentManager) {
    this.show(fragmentManager, this::class.simpleName)
  }

  fun closeDialog() {
    alertDialog.cancel()
  }

  protected fun setLayout(layout: View) {
    builder = builder.setView(layout)
  }

  protected fun setCallbackConfirmButton(onCallbackConfirm: () -> Unit) {
    builder = builder.setPositiveButton(R.string.ui_action_accept) { _, _ -> onCallbackConfirm() }
  }

  protected fun setCallbackCancelButton(onCallbackConfirm: () -> Unit) {
    // closeDialog runs first, so the given callback sees the dialog already cancelled.
    builder = builder.setNegativeButton(R.string.ui_action_cancel) { _, _ ->
      this.closeDialog()
      onCallbackConfirm()
    }
  }

  fun setEnableConfirmButton(enable: Boolean) {
    // Does nothing before onCreateDialog creates the dialog. getButton may also return null before
    // the dialog is shown, and the safe call skips that case.
    if (::alertDialog.isInitialized) {
      alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)?.apply {
        isEnabled = enable
      }
    }
  }

  fun setEnableCancelButton(enable: Boolean) {
    if (::alertDialog.isInitialized) {
      alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.apply {
        isEnabled = enable
      }
    }
  }
}
