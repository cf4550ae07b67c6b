/*
 * Base fragment that builds its view model reflectively, finds three state views by tag and
 * switches between loading, content and empty states. onCreate casts the host activity and builds
 * the view model, and only then reads the mask flag from it. onActivityCreated looks up the tagged
 * views. onStart then calls onViews, onListener and onResponse in that order. Loader dialogs,
 * toasts and init checks are passed to the host activity.
 */
package com.almetro.betsim.android.ui.fragments

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.showToast
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.ui.activities.BaseActivity
import com.almetro.betsim.android.ui.activities.ControllerApplicationActivity
import com.almetro.betsim.android.viewmodel.BaseViewModel

abstract class BaseFragment<ViewModelType : BaseViewModel> : Fragment() {

    internal lateinit var viewModel: ViewModelType
    internal lateinit var baseActivity: BaseActivity<*>
    protected val lifecycleActivity get() = activity
    protected var progressBar: View? = null
    protected var contentViewList:View? = null
    protected var layoutNotData:ViewGroup? = null
    protected var configIsShowMaskInProfit: Boolean = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host must extend BaseActivity, or the cast throws.
        baseActivity = lifecycleActivity as BaseActivity<*>
        initializeViewModel()
        // getConfig needs the view model, so this must come after initializeViewModel.
        configIsShowMaskInProfit = viewModel.getConfig("show_mask_in_profit")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A layout without a matching tag leaves the field null, and the show and hide helpers
        // skip that view.
        progressBar = view?.findViewWithTag("progressBar")
        contentViewList = view?.findViewWithTag("contentViewList")
        layoutNotData = view?.findViewWithTag("layoutNotData")
    }

    override fun onStart() {
        super.onStart()
        // These three hooks run on every onStart, not just once, so subclasses receive them each
        // time the fragment starts again.
        onViews()
        onListener()
        onResponse()
    }
    abstract fun onViews()
    abstract fun onListener()
    abstract fun onResponse()

    fun showDialogLoader() {
        baseActivity.showDialogLoader()
    }

    fun dismissDialogLoader() {
        baseActivity.dismissDialogLoader()
    }

    /**
     * The field is returned as ControllerApplicationActivity, which BaseActivity must extend for
     * this to compile.
     */
    fun getBaseActivity(): ControllerApplicationActivity {
        return baseActivity
    }

    fun showToast(message: Int) {
        getBaseActivity().showToast(message)
    }

    fun isInitApp(): Boolean {
        return getBaseActivity().isInitApp(getBaseActivity())
    }

    // Builds the view model from the class given in the fragment's @RequireViewModel annotation
    private fun initializeViewModel() {
        // Keeps an existing view model if onCreate runs again on the same instance.
        if (::viewModel.isInitialized) return

        val requireViewModel = this::class.java.getAnnotation(RequireViewModel::class.java)
                ?: throw Exception("No such RequireViewModel annotation")
        @Suppress("UNCHECKED_CAST")
        viewModel = requireViewModel.value.constructors.first().call(getBaseActivity()) as ViewModelType
    }

    protected fun isInitializeViewModel() = ::viewModel.isInitialized
    protected fun isNotInitializeViewModel() = !isInitializeViewModel()


    /**
     * Each of these three helpers leaves exactly one of the tagged views visible.
     */
    protected fun showLoader(){
        progressBar?.visible()
        contentViewList?.gone()
        layoutNotData?.gone()
    }

    protected fun hideLoader(){
        progressBar?.gone()
        contentViewList?.visible()
        layoutNotData?.gone()
    }

    protected fun showLayoutNotData(){
        progressBar?.gone()
        contentViewList?.gone()
        layoutNotData?.visible()
    }



}
