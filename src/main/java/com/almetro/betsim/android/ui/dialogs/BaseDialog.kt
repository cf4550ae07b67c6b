/*
 * Base for dialog fragments that inflate a fixed layout and get a view model through the
 * @RequireViewModel annotation. onCreate stores the host as an AppCompatActivity, applies the
 * full-screen style when enableFullScreen was called earlier, and builds the view model.
 * onCreateView inflates the layout, then calls onView, onListener, onResponseLiveData and
 * onRequestDispatches in that order, so findViewById works in every hook. isInvalidToPerform lets
 * callers skip fragment work once the fragment is detached, not added, or has saved its state.
 */
package com.almetro.betsim.android.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.almetro.betsim.android.R
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.viewmodel.BaseViewModel

abstract class BaseDialog<ViewModelType: BaseViewModel>(
  val layout: Int
) : DialogFragment() {

  private var isFullScreen = false

  private var savedInstanceStateDone: Boolean = false

  private lateinit var baseActivity: AppCompatActivity

  protected val lifecycleActivity get() = activity

  protected lateinit var viewModel: ViewModelType

  protected lateinit var dialogLayout: View

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    baseActivity = lifecycleActivity as AppCompatActivity

    // enableFullScreen must run before onCreate for the style to apply; onStart also reads the
    // flag to stretch the window.
    if (isFullScreen) {
      setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen)
    }

    this.initializeViewModel()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    dialogLayout = layoutInflater.inflate(layout, container, false)

    onView()

    onListener()

    onResponseLiveData()

    onRequestDispatches()

    return dialogLayout
  }

  override fun onStart() {
    super.onStart()

    // Dialogs that are not full screen keep the window size that their theme gives them.
    if (!isFullScreen) return

    dialog?.apply {
      window?.setLayout(MATCH_PARENT, MATCH_PARENT)
      window?.setWindowAnimations(R.style.AppTheme_Dialog_FullScreen)
    }
  }

  protected fun getBaseActivity(): AppCompatActivity = baseActivity

  protected fun <T : View> findViewById(id: Int): T =
    dialogLayout.findViewById(id)

  protected open fun onView() {}

  protected open fun onListener() {}

  protected open fun onRequestDispatches() {}

  protected open fun onResponseLiveData() {}

  // Builds the view model declared by @RequireViewModel, passing the host activity to its first constructor.
  private fun initializeViewModel() {
    // Keeps a view model that a subclass or an earlier call has already assigned.
    if (::viewModel.isInitialized) return

    val anotation = javaClass.getAnnotation(RequireViewModel::class.java)
      ?: throw Exception("No such RequireViewModel annotation")

    @Suppress("UNCHECKED_CAST")
    this.viewModel = anotation.value.constructors.first().call(getBaseActivity()) as ViewModelType
  }

  open fun show(fragmentManager: FragmentManager) {
    // The concrete class's simple name becomes the fragment tag.
    this.show(fragmentManager.beginTransaction(), this::class.simpleName)
  }

  /**
   * Returns this so the call can be chained before show.
   */
  fun enableFullScreen(): BaseDialog<*> {
    this.isFullScreen = true
    return this
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // Nothing in this class resets the flag, so isInvalidToPerform stays true for this instance
    // after the first save.
    savedInstanceStateDone = true
  }

  private fun isSavedInstanceStateDone(): Boolean = savedInstanceStateDone

  fun isInvalidToPerform(): Boolean {
    return !isAdded || isDetached || isSavedInstanceStateDone()
  }
}
