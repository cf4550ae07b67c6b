/*
 * Base class for the app's screens. In onCreate it builds the screen's view model from the
 * RequireViewModel annotation, places the subclass layout inside the shared frame and wires the
 * action bar bank display and the rewarded video countdown. It then calls the subclass hooks in a
 * fixed order: onIntentExtras, onViews, onListeners, onResponse, onRequestDispatches. The
 * lifecycle overrides take Firebase Database offline on pause and back online on resume, redraw
 * the bank value and pass pause and resume on to the view models. attachBaseContext applies the
 * user's language, and onStop records this screen as the app's previous activity.
 */
package com.almetro.betsim.android.ui.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.airbnb.lottie.LottieAnimationView
import com.appsflyer.AppsFlyerLib
import com.google.android.gms.ads.MobileAds
import com.google.android.material.navigation.NavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.FirebaseDatabase
import com.kobakei.ratethisapp.RateThisApp
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import com.almetro.betsim.android.R
import com.almetro.betsim.android.app.Betsim
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.showToast
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.config.ContextWrapperLocale
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.user.Bank
import com.almetro.betsim.android.lib.user.UserAccount
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.activities.main.ExploreActivity
import com.almetro.betsim.android.ui.activities.promo.FollowUsActivity
import com.almetro.betsim.android.ui.activities.promo.ProfitCoinsActivity
import com.almetro.betsim.android.ui.dialogs.modalview.ModalViewDialog
import com.almetro.betsim.android.ui.helpers.Notify
import com.almetro.betsim.android.viewmodel.BaseViewModel
import com.almetro.betsim.android.viewmodel.ControllerViewModel
import java.util.Locale

/**
 * layoutContent is inflated into frame_content. When given, menuItemSelected is checked in the
 * side navigation view and title is shown in the toolbar.
 */
abstract class BaseActivity<ViewModelType : BaseViewModel>(private val layoutContent: Int, private val menuItemSelected: Int? = null, private val title: Int? = null) : ControllerApplicationActivity() {

    /**
     * Root of the inflated layoutContent, assigned in setContentLayout.
     */
    private lateinit var content: View

    /**
     * Created by reflection in initializeViewModel. onCreate can return before that, so lifecycle
     * callbacks check isInitialized first.
     */
    lateinit var viewModel: ViewModelType
        protected set

    /**
     * Shared controller for bank, config and video countdown state. It is created alongside
     * viewModel, so it is likewise unset when onCreate exits early.
     */
    private lateinit var viewModelController  : ControllerViewModel

    protected lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * True from onSaveInstanceState until the next onStart or onResume. It is exposed through
     * isSavedInstanceStateDone.
     */
    private var savedInstanceStateDone : Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // If the platform onCreate throws, the exception is recorded and the screen backs out
        // through onBackPressed without running any hooks.
        try {
            super.onCreate(savedInstanceState)
        } catch (ex : Exception) {
            FirebaseCrashlytics.getInstance().recordException(ex)

            onBackPressed()

            return
        }

        // This finishes before any view model exists, so later lifecycle calls find both view
        // model fields uninitialized.
        if (!Betsim.isAppInitialized()) {
            finish()
            return
        }

        // Both view models must exist before initialize(), which observes controller LiveData and
        // attaches the bank click handler.
        initializeViewModel()
        initializeAdNetwork()

        initialize()

        // Subclasses can veto startup here. The default vetoes when the configured minimum version
        // is above 350.
        if (!onInitialize()) {
            finish()
            return
        }

        // Extras are read before views are built, so onViews can already use them.
        onIntentExtras()

        /*
        * Load all applications views
        * */
        onViews()

        /*
        * Load all applications listeners to views
        * */
        onListeners()

        /*
        * Load all Response Callbacks into ViewModel before request any dispatch in onRequestDispatches
        * */
        onResponse()

        /*
        * Request all dispatches
        * After Response load all callbacks that we need using onResponse declarations
        * */
        onRequestDispatches()

        /*
        * Load the base callbacks shared by all activities
        * */
        onBaseResponse()

        // Every screen shows redeemed invite code messages as a modal through
        // onResponseInviteCodeRedeemed.
        viewModelController.onResponseInviteCodeRedeemed {
            this.onResponseInviteCodeRedeemed(it)
        }

    }

    open fun onInitialize() : Boolean {
        // The second value of the config pair is compared with 350. If it is 351, then 350 < 351,
        // the user is logged out with REQUIRE_VERSION, and onCreate finishes the activity.
        if (350 < viewModelController.getConfigMinVersion().second.toInt()) {
            logoutUser(Betsim.Flag.REQUIRE_VERSION)
            return false
        }

        return true
    }

    /**
     * Runs after initializeViewModel. The navigation view and toolbar looked up here must be in
     * the activity's layout before the subclass content is added.
     */
    private fun initialize() {

        menuItemSelected?.let {
            findViewById<NavigationView>(R.id.nav_main_side_view).setCheckedItem(it)
        }

        title?.let {
            setTitle(it)
        }

        /*
        * Load Firebase Analytics
        * */
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // If frame_content is missing this finishes the activity, but onCreate still runs the
        // remaining hooks.
        setContentLayout(layoutContent)

        /*
        * Set the default View Listeners that impact all applications
        * */
        setOnClickActionBar {
            this.showModalUserBankDetails()
        }

        /*
        * Observe the video count down
        * */
        val countDownVideoLiveData = viewModelController.getCountDownVideoLiveData()
        // Null countdown values are skipped. Others are passed on as whole seconds.
        countDownVideoLiveData.observe( this, Observer {
            it?.let {
                this.showCountDownVideo(it.toLong())
            }
        })

        viewModelController.getIsFinishCountDownVideoLiveData().observe(this, Observer {
            // A null finish flag counts as not ready, so the countdown stays visible.
            this.handleIsShowButtonVideo(it ?: false)
        })
    }

    /**
     * Registers the shared bank change callback after the subclass callbacks and dispatches.
     */
    private fun onBaseResponse() {
        if (!this::viewModel.isInitialized) {
            return
        }

        viewModelController.onChangeUserBank {
            this.onChangeUserBank(it)
        }
    }

    private fun onChangeUserBank(bank: Bank) {
        // The bank is stored in the controller first because renderUserBankValue reads it back
        // through getCurrentUserProfile.
        viewModelController.setUserBank(bank)

        this.renderUserBankValue()
    }

    /**
     * Shows the abbreviated available amount, logs balance milestones, and may reset the bank. The
     * milestones and the reset test use total, while the label shows totalAvailable.
     */
    private fun renderUserBankValue() {
        val userBankValueText = findViewById<TextView>(com.almetro.betsim.android.alt.R.id.actionbar_userbank_value)
        // Minimum bet amount from config. The bank reset threshold below is twice this value.
        val configMin = viewModel.getConfig<Int>("bet_amount_min")
        val userAccount = viewModelController.getCurrentUserProfile()

        val onSuccessResetBank = {
            Notify.modal(
                getString(R.string.msg_modal_title_reset_bank),
                String.format(
                    getString(R.string.msg_modal_body_reset_bank),
                    getString(R.string.app_currency)
                ),
                this)

            Unit
        }

        val onFailureResetBank = {
            FirebaseCrashlytics.getInstance().log("Failure resetBank: (UID: ${userAccount.uid})")
            Unit
        }

        // Each milestone event is logged once, guarded by a preference flag that is set before
        // logging. A first render at 600,000 logs both REACHED_100K and REACHED_500K but not
        // REACHED_1M.
        if (!viewModelController.getUserPreferencesManager().isReached100K() && userAccount.bank.total >= 100_000) {
            viewModelController.getUserPreferencesManager().setReached100K()

            AppsFlyerLib.getInstance().logEvent(this, "REACHED_100K", mutableMapOf<String, Any>("balance" to userAccount.bank.total))
        }

        if (!viewModelController.getUserPreferencesManager().isReached500K() && userAccount.bank.total >= 500_000) {
            viewModelController.getUserPreferencesManager().setReached500K()

            AppsFlyerLib.getInstance().logEvent(this, "REACHED_500K", mutableMapOf<String, Any>("balance" to userAccount.bank.total))
        }

        if (!viewModelController.getUserPreferencesManager().isReached1M() && userAccount.bank.total >= 1_000_000) {
            viewModelController.getUserPreferencesManager().setReached1M()

            AppsFlyerLib.getInstance().logEvent(this, "REACHED_1M", mutableMapOf<String, Any>("balance" to userAccount.bank.total))
        }

        // Label and animation updates are posted to the UI thread because this also runs from the
        // controller's bank change callback.
        runOnUiThread {
            userBankValueText?.text = Util.abbreviateValue(userAccount.bank.totalAvailable)

            val anim = AnimationUtils.loadAnimation(this, R.anim.touch_vibrate)

            userBankValueText.startAnimation(anim)

            // With a minimum bet of 10, a total below 20 requests a reset. Success shows the reset
            // modal, and failure logs the user's uid to Crashlytics.
            if (userAccount.bank.total < (configMin * 2)) {
                viewModelController.resetBank(onSuccessResetBank, onFailureResetBank)
            }
        }
    }

    private fun onResponseInviteCodeRedeemed(message: String) {
        // The message is parsed as HTML and shown as plain text.
        Notify.modal(getString(R.string.ui_label_warning), Util.getHtmlString(message).toString(), this)
    }

    private fun initializeAdNetwork() {
        MobileAds.initialize(this)
    }

    /**
     * Reads the annotation from the concrete subclass, so every subclass must carry
     * RequireViewModel. Without it an exception is thrown out of onCreate.
     */
    private fun initializeViewModel() {
        if (this::viewModel.isInitialized) {
            return
        }

        val annotation = this.javaClass.getAnnotation(RequireViewModel::class.java)
                ?: throw Exception("No such RequireViewModel annotation")

        @Suppress("UNCHECKED_CAST")
        this.viewModel = annotation.value.constructors.first().call(this) as ViewModelType

        // The controller is built here as well, so it is only set when the screen's own view model
        // was created.
        viewModelController = ControllerViewModel(this)
    }

    /**
     * Called from onCreate();
     */
    abstract fun onViews()

    /**
     * Override this method to capture intent extra
     */
    protected open fun onIntentExtras() {
        // Nothing to do
    }

    /**
     * Called from onCreate();
     */
    abstract fun onListeners()

    /**
     * Called from onCreate();
     */
    abstract fun onResponse()

    /**
     * Called from onCreate();
     */
    open fun onRequestDispatches() {

    }

    override fun onStart() {
        super.onStart()

        // A new start clears the saved state marker.
        savedInstanceStateDone = false
    }

    override fun onStop() {
        super.onStop()
        // Stored app-wide and read back through previousActivity by the next screen.
        setPreviousActivity()
    }

    override fun onPause() {
        super.onPause()

        // The database connection is dropped whenever any screen pauses, and it is restored in
        // onResume.
        FirebaseDatabase.getInstance().goOffline()

        if (this::viewModelController.isInitialized) {
            viewModelController.onPause()
        }
    }

    override fun onResume() {
        super.onResume()

        savedInstanceStateDone = false

        try {
            // Errors from both database calls are swallowed. setPersistenceEnabled throws once the
            // database instance has been used, which makes the second catch necessary on later
            // resumes.
            FirebaseDatabase.getInstance().goOnline()
        } catch (e: Exception) { }

        try {
            FirebaseDatabase.getInstance().setPersistenceEnabled(true)
        } catch (e: Exception) { }

        if (this::viewModelController.isInitialized) {
            viewModelController.loadUserAccountBonusRate()
        }

        // The bank label is redrawn on each resume when isInitApp holds for this activity.
        if (isInitApp(this)) {
            renderUserBankValue()
        }

        if (this::viewModelController.isInitialized) {
            viewModelController.onResume()
        }

        if (this::viewModel.isInitialized) {
            viewModel.onResume()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // An activity finished before its view model was set has nothing to release.
        if (this::viewModel.isInitialized) viewModel.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Marks that state has been saved. The next onStart or onResume clears this.
        savedInstanceStateDone = true
    }

    fun isSavedInstanceStateDone() : Boolean {
        return savedInstanceStateDone
    }

    fun onClickGoToProfitCoins(view: View) {
        val intent = Intent(this, ProfitCoinsActivity::class.java)

        startActivity(intent)
    }

    override fun onBackPressed() {
        try {
            // Exceptions from the platform back handling are ignored.
            super.onBackPressed()
        } catch (e : Exception) {

        }

        // Screens opened with previousRedirect set to true also start ExploreActivity after going
        // back.
        if (intent.getBooleanExtra("previousRedirect", false)) {
            val intent = Intent(this, ExploreActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Replaces the toolbar logo with a text title.
     */
    override fun setTitle(titleId: Int) {
        val logo = findViewById<ImageView>(R.id.toolbar_logo)

        logo.gone()

        val title = findViewById<TextView>(R.id.toolbar_title)

        title.visible()

        findViewById<TextView>(R.id.toolbar_title).setText(titleId)
    }

    override fun setTitle(title: CharSequence) {
        // An empty title goes to the platform handler and leaves the toolbar logo as it is.
        if (title.isNotEmpty()) {
            val logo = findViewById<ImageView>(R.id.toolbar_logo)

            logo.gone()

            val toolBarTitle = findViewById<TextView>(R.id.toolbar_title)

            toolBarTitle.visible()

            findViewById<TextView>(R.id.toolbar_title).text = title
        } else {
            super.setTitle(title)
        }
    }

    private fun setContentLayout(layout: Int) {
        // The layout is inflated without a parent and then added as a child of frame_content.
        content = layoutInflater.inflate(layout, null)

        if (findViewById<FrameLayout>(R.id.frame_content) != null) {
            findViewById<FrameLayout>(R.id.frame_content).addView(content)
        } else {
            //TODO: Put an exception error here
            this.finish()
        }
    }

    /**
     * Available and bonus amounts are shown at once. Exposure and total show a loading label until
     * refreshUserBankExposure answers.
     */
    private fun showModalUserBankDetails() {

        @SuppressLint("InflateParams")
        val layout = layoutInflater.inflate(R.layout.layout_user_bank_details, null)

        val userBank = viewModelController.getCurrentUserProfile().bank

        layout.findViewById<TextView>(R.id.bank_available).text = Util.formatValue(userBank.available)

        layout.findViewById<TextView>(R.id.bank_bonus).text = Util.formatValue(userBank.bonus)

        layout.findViewById<TextView>(R.id.bank_exposure).setText(R.string.ui_label_wait_loading)

        layout.findViewById<TextView>(R.id.bank_total).setText(R.string.ui_label_wait_loading)

        // The failure path shows a toast and puts dashes in place of the loading labels.
        val onFailure = {
            showToast(R.string.msg_error_system_request_try_again)
            layout.findViewById<TextView>(R.id.bank_exposure).text = "-----"
            layout.findViewById<TextView>(R.id.bank_total).text = "-----"
            Unit
        }

        val onSuccessRefreshExposure: (Long) -> Unit = { exposure ->
            runOnUiThread {
                layout.findViewById<TextView>(R.id.bank_exposure).text = Util.formatValue(exposure)

                // The total comes from the app's logged-in user, not from the controller profile
                // used above.
                layout.findViewById<TextView>(R.id.bank_total).text = Util.formatValue(Betsim.app.getUserLoggedIn().bank.total)
            }
        }

        viewModelController.refreshUserBankExposure(onSuccessRefreshExposure, onFailure)

        val modal = ModalViewDialog(this)
                .setTitle(getString(R.string.ui_label_my_bank))
                .setView(layout)
                .build()

        modal.show()
    }

    fun showModalRateApp() {
        val currentUserProfile = viewModelController.getCurrentUserProfile()

        // Users whose profile metadata already contains rate_app never see the rating dialog.
        if (currentUserProfile.metadata.containsKey("rate_app")) {
            return
        }

        // [START setup_app_rater]
        RateThisApp.onCreate(this)

        val config = RateThisApp.Config()
        config.setTitle(R.string.msg_rate_app_title)
        config.setMessage(R.string.msg_rate_app_message)
        config.setYesButtonText(R.string.msg_rate_app_btn_yes)
        config.setNoButtonText(R.string.msg_rate_app_btn_no)
        config.setCancelButtonText(R.string.msg_rate_app_btn_cancel)
        RateThisApp.init(config)

        RateThisApp.setCallback(object : RateThisApp.Callback {
            override fun onYesClicked() {
            }

            override fun onNoClicked() {
            }

            override fun onCancelClicked() {
            }
        })

        RateThisApp.showRateDialogIfNeeded(this)
        // [END setup_app_rater]
    }

    private fun showCountDownVideo(countDown: Long) {

        // Full countdown length in seconds, used as the progress bar maximum.
        val countDownTime = viewModelController.getTimeCountDownInSecondsVideo().toFloat()

        val timeElapsed = countDownTime - countDown

        findViewById<CircularProgressBar>(R.id.circularProgressBarVideo)?.progressMax = countDownTime

        // Progress is elapsed time, with a negative result clamped to 1. For a 300 second
        // countdown with 45 remaining, progress is 255.
        findViewById<CircularProgressBar>(R.id.circularProgressBarVideo)?.progress = if (timeElapsed < 0) 1f else timeElapsed

        // Under a minute the remaining seconds are shown as text, with 7 shown as 07, and the ring
        // is fully opaque. At 60 or more the icon replaces the text and the ring fades to 0.3
        // alpha.
        if (countDown < 60) {

            findViewById<TextView>(R.id.circularTextCountDownVideo)?.visible()
            findViewById<TextView>(R.id.circularTextCountDownVideo)?.text = if (countDown < 10) "0$countDown" else "$countDown"
            findViewById<ImageView>(R.id.iconVideoCountDown)?.gone()
            findViewById<FrameLayout>(R.id.floatCountdownProgressBarVideo).alpha = 1f
        } else {
            findViewById<TextView>(R.id.circularTextCountDownVideo)?.gone()
            findViewById<ImageView>(R.id.iconVideoCountDown)?.visible()
            findViewById<FrameLayout>(R.id.floatCountdownProgressBarVideo).alpha = 0.3f
        }
    }

    protected fun hideCountDownVideo() {
        findViewById<FrameLayout>(R.id.frameLayoutFloatButtonVideo)?.gone()
    }

    private fun handleIsShowButtonVideo(isReady: Boolean) {

        // These two screens always hide the video button, whatever the readiness.
        if (this is ProfitCoinsActivity || this is FollowUsActivity) {
            hideCountDownVideo()
            return
        }

        // When ready, the video button is shown and the countdown ring hidden. When not ready, the
        // reverse happens.
        findViewById<FrameLayout>(R.id.frameLayoutFloatButtonVideo)?.visible(isReady)
        findViewById<FrameLayout>(R.id.frameLayoutFloatButtonVideo)?.gone(!isReady)
        findViewById<FrameLayout>(R.id.floatCountdownProgressBarVideo)?.visible(!isReady)
        findViewById<FrameLayout>(R.id.floatCountdownProgressBarVideo)?.gone(isReady)

        // The burst animation plays when the video becomes ready and is cancelled otherwise.
        if (isReady) {
            findViewById<LottieAnimationView>(R.id.animationCircularExplode)?.playAnimation()
        } else {
            findViewById<LottieAnimationView>(R.id.animationCircularExplode)?.cancelAnimation()
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        newBase?.let {

            // The language comes from the logged-in user, or from UserAccount.getLang() when
            // reading that user throws.
            val lang : String? = try {
                Betsim.app.getUserLoggedIn().lang
            } catch (e : Exception) {
                UserAccount.getLang()
            }

            // The returned context carries that locale, so resources load in the user's language.
            // A null base is passed through unchanged.
            super.attachBaseContext(ContextWrapperLocale.wrap(it, Locale(lang)))

            return
        } ?: run {
            super.attachBaseContext(newBase)
        }
    }

    private fun setPreviousActivity() {
        Betsim.app.setPreviousActivity(this)
    }

    /**
     * Returns the screen that most recently stopped, as recorded in onStop.
     */
    protected val previousActivity : AppCompatActivity? get() {
        return Betsim.app.getPreviousActivity()
    }
}
