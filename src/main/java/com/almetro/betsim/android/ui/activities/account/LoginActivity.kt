/*
 * Runs the sign-in screen: it applies the user's locale, watches a Firebase maintenance flag, and
 * sends the social sign-in buttons to LoginViewModel, which reports back through the LoginViewIO
 * overrides. After a login succeeds, handlerStartAccess picks the next screen: a pending
 * notification operation, an event deep link, a play-win deep link or the explore screen. Every
 * route except the plain explore fallback first loads a Facebook banner and counts down before
 * navigating. The lower panel switches between three states through showProgressBar,
 * hideProgressBar and showProgressAppUpdate, while app-update events drive the update progress
 * bar.
 */
package com.almetro.betsim.android.ui.activities.account

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.lottie.LottieAnimationView
import com.facebook.ads.AdSize
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.model.InstallStatus
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.almetro.betsim.android.R
import com.almetro.betsim.android.app.Betsim
import com.almetro.betsim.android.app.NotificationType
import com.almetro.betsim.android.data.enums.miscellaneous.AppUpdateStatus
import com.almetro.betsim.android.data.exceptions.AuthenticationException
import com.almetro.betsim.android.data.network.models.betfair.Competition
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.EventType
import com.almetro.betsim.android.data.network.services.firebase.AdminFirebaseDatabaseService
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.showToast
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.config.App
import com.almetro.betsim.android.lib.config.Config
import com.almetro.betsim.android.lib.config.ContextWrapperLocale
import com.almetro.betsim.android.lib.config.LocaleManager
import com.almetro.betsim.android.lib.user.UserAccount
import com.almetro.betsim.android.lib.utils.DateUtil
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.activities.main.EventActivity
import com.almetro.betsim.android.ui.activities.main.ExploreActivity
import com.almetro.betsim.android.ui.activities.playwin.PlayWinActivity
import com.almetro.betsim.android.ui.ads.AdFacebookBannerLoader
import com.almetro.betsim.android.ui.dialogs.modalview.ModalViewDialog
import com.almetro.betsim.android.ui.helpers.Notify
import com.almetro.betsim.android.ui.helpers.RedirectTo
import com.almetro.betsim.android.ui.helpers.ViewElement
import com.almetro.betsim.android.viewmodel.LoginViewModel
import com.almetro.betsim.android.viewmodel.io.activities.LoginViewIO

import java.text.DecimalFormat
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.regex.Pattern

/**
 * Implementing LoginViewIO lets the view model call the onResponse and app-update overrides below
 * on this activity.
 */
class LoginActivity : AppCompatActivity(), LoginViewIO {
  /**
   * Assigned in onCreate. onResume, onStop, the click handlers and every callback below depend on
   * it being set.
   */
  lateinit var viewmodel: LoginViewModel
  /**
   * Created in onCreate and destroyed in onDestroy. It is shared by every route that waits on a
   * banner before navigating.
   */
  lateinit var adFacebookBannerLoader: AdFacebookBannerLoader
  /**
   * Holds the registered maintenance listener so it can be removed before a replacement is added
   * and again in onDestroy. It stays null when initializeModeMaintenanceListener takes the direct
   * maintenance path.
   */
  private var modeTagListener: ValueEventListener? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Runs before the view model and layout exist, so the locale and the maintenance check are
    // applied before any view is inflated.
    this.onInitialize()

    this.viewmodel = LoginViewModel(this)
    this.adFacebookBannerLoader = AdFacebookBannerLoader(
        this,
        "YOUR_FACEBOOK_PLACEMENT_ID",
        AdSize.RECTANGLE_HEIGHT_250
    )
    
    // Must come before onViews, which looks up views by id in this layout.
    this.setContentView(R.layout.activity_login)

    this.onViews()
  }

  override fun onResume() {
    super.onResume()
    this.viewmodel.onResume()
  }

  override fun onStop() {
    super.onStop()
    this.viewmodel.setPreviousActivity()
  }

  override fun onDestroy() {
    super.onDestroy()
    // Releases the banner loader created in onCreate, and the maintenance listener.
    this.adFacebookBannerLoader.destroy()
    this.modeTagListener?.let { AdminFirebaseDatabaseService.isMaintenanceEnable().removeEventListener(it) }
  }


  private fun onInitialize() {
    // Sets the locale from the user's stored language. attachBaseContext wraps the base context
    // with the same language.
    LocaleManager.setNewLocale(this, UserAccount.lang)
    this.supportActionBar?.hide()
    this.initializeModeMaintenanceListener()
  }

  private fun onViews() {
    // Message terms view
    findViewById<TextView>(R.id.txt_info_policy).text = Util.getHtmlString(getString(R.string.msg_info_notify_terms_signin))

    // Copyright view
    findViewById<TextView>(R.id.textCopyright).text = String.format(getString(R.string.copyright), DateUtil().year)

    // Only REQUIRE_VERSION opens the update modal, and any other flag is ignored. A serializable
    // extra that is not a Betsim.Flag would make the cast throw.
    if (intent != null && intent.hasExtra("flag")) {
      if ((intent.getSerializableExtra("flag") as Betsim.Flag) == Betsim.Flag.REQUIRE_VERSION) {
        this.showRequireVersionModalDialog()
      }
    }

    // A tapped notification opens this screen with its data as extras, named as the NotificationType.
    NotificationType.values().forEach { type -> intent?.getStringExtra(type.name)?.toIntOrNull()?.let { type.value = it } }
  }

  /**
   * The public visibility and View parameter match the signature Android needs for click handlers
   * declared in layout XML.
   */
  fun onClickSignInFacebook(view: View) { this.viewmodel.signInFacebook() }

  fun onClickSignInTwitter(view: View) { this.viewmodel.signInTwitter() }

  fun onClickSignInGoogle(view: View) { this.viewmodel.signInGoogle() }

  /**
   * Shows the terms page in a WebView inside a modal. If building or showing it throws, the page
   * is opened through Util.openWebPage instead.
   */
  fun onClickOpenModalPolicy(view: View) {
    try {
      val webPolicy = WebView(this)
      webPolicy.layoutParams = ViewElement.getLayoutParamsMatchMatch()
      // Falls back from the user's language to "en" and then to an empty URL. For example, a
      // language with no entry loads the English terms.
      webPolicy.loadUrl(Config.URL_DOC_TERMS[UserAccount.lang] ?: Config.URL_DOC_TERMS["en"] ?: "")

      ModalViewDialog(this)
          .setView(webPolicy)
          .build()
          .show()
    } catch (e: Exception) {
      // This fallback only tries the user's language and then a fixed site address, never the "en"
      // entry.
      Util.openWebPage(this, (Config.URL_DOC_TERMS[UserAccount.lang] ?: "https://www.oddsplay.example/"))
    }
  }

  override fun onResponseAuthenticationMethodSuccess(
      uid: String,
      userAccount: UserAccount,
      authType: UserAccount.AuthType
  ) {
    this.viewmodel.loginUser(uid, userAccount, authType)
  }

  /**
   * Clears loginInProgress and loads the player display map from the players XML resource, using
   * an empty map when the result is null. It then toasts the provider name and sets up the account
   * before routing.
   */
  override fun onResponseLoginSuccess(userAccount: UserAccount, authType: UserAccount.AuthType?) {
    this.viewmodel.loginInProgress = false
    Config.dataDisplayPlayers = Util.getMapResource(this, R.xml.players) ?: mapOf()

    if (authType != null) {
      when (authType) {
        UserAccount.AuthType.Google -> this.showToast(R.string.msg_google_login_success)
        UserAccount.AuthType.Facebook -> this.showToast(R.string.msg_facebook_login_success)
        UserAccount.AuthType.Twitter -> this.showToast(R.string.msg_twitter_login_success)
      }
    }

    // Betsim and the account observer are initialized before handlerStartAccess starts any
    // navigation.
    Betsim.initialize(userAccount)
    this.viewmodel.initializeUserAccountObserver(userAccount)


    this.handlerStartAccess()
  }

  override fun onResponseAuthenticationFailure(authenticationException: AuthenticationException) {
    // A missing authType is treated as Google, so the provider-specific messages below then name
    // Google.
    val authType = authenticationException.authType ?: UserAccount.AuthType.Google
    val exceptionCode = authenticationException.code

    this.viewmodel.loginInProgress = false
    this.hideProgressBar()

    // Records the underlying exception whenever one is attached, whatever the code, including
    // cancellations.
    if (authenticationException.exception != null) FirebaseCrashlytics.getInstance().recordException(authenticationException.exception!!)

    when {
      exceptionCode == AuthenticationException.Code.CODE_EMAIL_EXISTS_IN_ANOTHER_ACCOUNT -> {
        Notify.modal(
            title = String.format(getString(R.string.msg_modal_title_login_error_by_email_associated_account), authType.name),
            message = String.format(getString(R.string.msg_modal_body_login_error_by_email_associated_account), authType.name),
            context = this
        )
      }
      exceptionCode == AuthenticationException.Code.CODE_ACCOUNT_DISABLED -> {
        Notify.modal(
            title = R.string.msg_modal_title_login_error_by_account_disabled,
            message = R.string.msg_modal_body_login_error_by_account_disabled,
            context = this
        )
      }
      // Besides the modal, this case also logs the user out of the provider that was used.
      exceptionCode == AuthenticationException.Code.INSTANCE_ID_EXISTS -> {
        Notify.modal(
            title = R.string.msg_modal_title_login_error_by_multiaccount,
            message = R.string.msg_modal_body_login_error_by_multiaccount,
            context = this
        )
        this.viewmodel.logoutUser(authType)
      }
      exceptionCode == AuthenticationException.Code.NETWORK_ERROR -> {
        this.showToast(R.string.msg_error_network_default)
      }
      
      // Nothing is shown here because the progress bar was already hidden above.
      exceptionCode == AuthenticationException.Code.CANCELED -> {
        // Not handle
      }

      else -> {
        // API_EXCEPTION and UNKNOWN get a message for each provider. Every other unlisted code
        // gets the generic system-request message.
        var msg: Int =
            if(exceptionCode == AuthenticationException.Code.API_EXCEPTION || exceptionCode == AuthenticationException.Code.UNKNOWN) {
              when (authType) {
                UserAccount.AuthType.Google -> R.string.msg_google_error_login
                UserAccount.AuthType.Twitter -> R.string.msg_twitter_error_login
                UserAccount.AuthType.Facebook -> R.string.msg_facebook_error_login
              }
            }
            else R.string.msg_error_system_request

        this.showToast(msg)
      }
    }
  }

  /**
   * The state is a string resource id, shown as the progress caption.
   */
  override fun onResponseProcessIsRunning(state: Int) {
    this.showProgressBar(state)
  }

  override fun onResponseInternetConnectionStatus(isSuccess: Boolean) {
    // Only the failure path hides the progress bar. On success just the no-internet notice is
    // hidden.
    if(isSuccess) {
      findViewById<TextView>(R.id.login_message_not_internet).gone()
    }
    else {
      findViewById<TextView>(R.id.login_message_not_internet).visible()
      this.hideProgressBar()
    }
  }

  override fun onResponseIsReady() {
    this.hideProgressBar()
  }

  // Back navigation is disabled on the login screen
  override fun onBackPressed() { }

  /**
   * RedirectTo.startIntent gets the first chance to navigate. Explore opens only when it returns
   * false. This activity is not finished here.
   */
  private fun intentToExplorerActivity() {
    if(!RedirectTo.startIntent(this)) {
      startActivity(Intent(this, ExploreActivity::class.java))
    }
  }

  /**
   * Passes the three objects as extras for EventActivity to read back under these keys.
   */
  private fun intentEventActivity(
      eventType: EventType,
      competition: Competition,
      event: Event
  ) {
    Intent(this, EventActivity::class.java).apply {
      putExtra("eventType", eventType)
      putExtra("competition", competition)
      putExtra("event", event)
    }.run { startActivity(this) }
  }

  /**
   * Caption is getString(descriptionState), a space, then extra, so with the default extra it ends
   * in a space. This state hides the sign-in buttons, terms, no-internet notice and update panel.
   */
  fun showProgressBar(descriptionState: Int, extra: String = "") {
    findViewById<LottieAnimationView>(R.id.login_progressbar).visible()
    findViewById<TextView>(R.id.textProgressBarState).visible()
    findViewById<TextView>(R.id.textProgressBarState).text = "${getString(descriptionState)} $extra"
    findViewById<LinearLayout>(R.id.login_social).gone()
    findViewById<TextView>(R.id.login_message_not_internet).gone()
    findViewById<TextView>(R.id.txt_info_policy).gone()
    findViewById<ConstraintLayout>(R.id.containerAppUpdateStatus).gone()
  }

  /**
   * Restores the sign-in buttons and terms. The no-internet notice is left as it is.
   */
  private fun hideProgressBar() {
    findViewById<LinearLayout>(R.id.login_social).visible()
    findViewById<TextView>(R.id.txt_info_policy).visible()
    findViewById<LottieAnimationView>(R.id.login_progressbar).gone()
    findViewById<TextView>(R.id.textProgressBarState).gone()
    findViewById<ConstraintLayout>(R.id.containerAppUpdateStatus).gone()
  }

  /**
   * Leaves only the app-update panel visible.
   */
  private fun showProgressAppUpdate() {
    findViewById<LottieAnimationView>(R.id.login_progressbar).gone()
    findViewById<TextView>(R.id.txt_info_policy).gone()
    this.findViewById<LinearLayout>(R.id.login_social).gone()
    findViewById<TextView>(R.id.login_message_not_internet).gone()
    findViewById<TextView>(R.id.textProgressBarState).gone()
    findViewById<ConstraintLayout>(R.id.containerAppUpdateStatus).visible()
  }


  /**
   * Uses the first value of getConfigMinVersion as the server's version in the message. Confirming
   * opens the store page through an ACTION_VIEW intent.
   */
  private fun showRequireVersionModalDialog() {
    val serverAppVersion = this.viewmodel.getConfigMinVersion().first
    Notify.modal(
        title = getString(R.string.msg_dialog_title_app_new_version),
        message = String.format(getString(R.string.msg_dialog_content_app_new_version), "2.7.0", serverAppVersion),
        context = this,
        callback = {
          val intent = Intent(Intent.ACTION_VIEW)
          intent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.almetro.betsim.android.alt")
          startActivity(intent)
        }
    )
  }

  /**
   * When newBase is null it is passed through unwrapped.
   */
  override fun attachBaseContext(newBase: Context?) {
    newBase?.run {
      super.attachBaseContext(ContextWrapperLocale.wrap(newBase, Locale(UserAccount.lang)))
    } ?: super.attachBaseContext(newBase)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    this.viewmodel.onActivityResult(requestCode, resultCode, data)
  }


  /**
   * Registers the listener only when maintenance is not already on and the intent's "mode" extra
   * is not the maintenance tag. Otherwise it applies the current flag at once.
   */
  private fun initializeModeMaintenanceListener() {
    val activity: LoginActivity = this

    // Elvis binds tighter than !=, so a missing "mode" extra is compared as an empty string.
    if (!Config.MODE_MAINTENANCE && intent.getStringExtra("mode") ?: "" != Config.MODE_TAG_MAINTENANCE) {
      val modeTagListener = object : ValueEventListener {
        override fun onCancelled(error: DatabaseError) {
          // Only error code -3 switches to maintenance mode, and any other cancellation is
          // ignored.
          if(error.code == -3) App.modeMaintenance(activity, true)
        }

        override fun onDataChange(data: DataSnapshot) {
          // toBoolean is true only for "true", ignoring case. A null value becomes the text "null"
          // and so false.
          val dataMode = data.value.toString().toBoolean()

          Config.MODE_MAINTENANCE = dataMode
          // A false value only updates the flag. The listener never calls App.modeMaintenance to
          // switch maintenance off.
          if (!Config.MODE_MAINTENANCE) return

          App.modeMaintenance(activity, dataMode)
        }
      }

      // Ensures a default Firebase app exists before the database service is used.
      if (FirebaseApp.getApps(this).isEmpty()) FirebaseApp.initializeApp(this)

      // Removing any earlier listener first keeps at most one registration from this activity.
      this.modeTagListener?.let { AdminFirebaseDatabaseService.isMaintenanceEnable().removeEventListener(it) }
      this.modeTagListener = modeTagListener

      AdminFirebaseDatabaseService.isMaintenanceEnable()
          .addValueEventListener(modeTagListener)
    }
    else App.modeMaintenance(this, Config.MODE_MAINTENANCE)
  }

  /**
   * Checks routes in a fixed order: a pending notification operation, then the event deep link,
   * then play-win, and otherwise explore. With no intent data, explore opens at once without a
   * banner.
   */
  private fun handlerStartAccess() {
    if(NotificationType.hasPendingOperation()) {
      this.loadAdFacebookBanner { intentToExplorerActivity() }
      return
    }

    intent?.data?.run {
      val deepLink = this.toString()
      when {
        // Each interpreter returns true when it has taken over navigation, which ends routing
        // here.
        interpreterSchemeEvent(deepLink) -> return
        interpreterSchemePlayWin(deepLink) -> return
        else -> intentToExplorerActivity()
      }
    } ?: this.intentToExplorerActivity()
  }


  // scheme : /{lang}/explorer/event/{eventType.id}/{eventType.name}/{competition.id}/{competition.name}/{event.id}/{event.name}
  private fun interpreterSchemeEvent(deepLink: String): Boolean {
    // Groups 1 to 3 capture the numeric ids of the event type, competition and event, and the name
    // segments are skipped. For example, ".../en/explorer/event/a/1/b/2/c/3" gives 1, 2 and 3.
    // Because matching uses find, the pattern may match anywhere in the link.
    val pattern = Pattern.compile(
        "https?:\\/\\/app\\.oddsplay\\.example\\/[aA-zZ]{2}\\/" +
        "explorer\\/event\\/[aA-zZ\\-0-9]+\\/([0-9]+)\\/[aA-zZ\\-0-9]+\\/([0-9]+)\\/[aA-zZ\\-0-9]+\\/([0-9]+)\\/?"
    )

    val matcher = pattern.matcher(deepLink)

    if(matcher.find()) {
      // A digit run too long for an Int makes toInt throw instead of returning false.
      val eventTypeId: Int = matcher.group(1)?.toInt() ?: return false
      val competitionId: Int = matcher.group(2)?.toInt() ?: return false
      val eventId: Int = matcher.group(3)?.toInt() ?: return false

      this.loadEvent(eventTypeId, competitionId, eventId)
      return true
    }

    return false
  }

  // scheme: /{lang}/play-win
  private fun interpreterSchemePlayWin(deepLink: String): Boolean {
    // Matches the play-win path and opens PlayWinActivity after the banner countdown.
    val pattern = Pattern.compile("https?:\\/\\/app\\.oddsplay\\.example\\/[aA-zZ]{2}\\/play-win\\/?")
    val matcher = pattern.matcher(deepLink)

    if(matcher.find()) {
      this.loadAdFacebookBanner {
        startActivity(Intent(this, PlayWinActivity::class.java))
      }

      return true
    }
    return false
  }


  /**
   * The event request starts only after the banner countdown. Success opens EventActivity with the
   * event's own type and competition, and any error falls back to explore.
   */
  private fun loadEvent(eventTypeId: Int, competitionId: Int, eventId: Int) {
    val successReponse = fun(event: Event) {
      this.intentEventActivity(event.eventType, event.competition, event)
    }
    val errorBlock = {
      this.intentToExplorerActivity()
    }

    this.loadAdFacebookBanner {
      this.viewmodel.requestGetEvent(eventTypeId, competitionId, eventId, successReponse, errorBlock)
    }
  }

  // Once the banner has loaded, counts down the wait time and then runs onComplete
  private fun loadAdFacebookBanner(onComplete: () -> Unit) {
    // Ten-second countdown. Each timer tick lowers timeWait and shows it in the caption, for
    // example "(9s)", until the delayed runnable fires.
    var timeWait = 10L
    val timer = Timer()

    // Cancelling and purging stops the countdown ticks before onComplete runs on the UI thread.
    val runnableIntentExplorer = Runnable {
      timer.cancel()
      timer.purge()
      runOnUiThread {
        this.showProgressBar(R.string.ui_label_please_wait)
        onComplete()
      }
    }

    // Nothing is scheduled until the loader invokes this callback, so onComplete only runs after
    // that.
    this.adFacebookBannerLoader.setOnComplete {
      // The first tick runs immediately, and later ticks run every 1000 ms on the timer's thread,
      // so the UI update is posted back.
      timer.schedule(object : TimerTask() {
        override fun run() {
          timeWait--
          runOnUiThread { this@LoginActivity.showProgressBar(R.string.ui_label_please_wait, "(${timeWait}s)") }
        }
      }, 0, 1000)

      // The delay is timeWait seconds converted to milliseconds, for example 10 gives 10000 ms.
      Handler().postDelayed(runnableIntentExplorer, timeWait * 1000)
    }

    this.adFacebookBannerLoader.load(findViewById(R.id.containerFacebookBanner))
  }

  /**
   * A manual update opens the required-version modal, and a suggestion shows the update panel. All
   * other statuses are ignored.
   */
  override fun onRequireAppUpdate(status: AppUpdateStatus) {
    when (status) {
      AppUpdateStatus.REQUIRE_UPDATE_MANUAL -> this.showRequireVersionModalDialog()
      AppUpdateStatus.SUGGEST_UPDATE -> this.showProgressAppUpdate()
      else -> Unit
    }
  }

  override fun onAppUpdateInProgress(installState: InstallState) {
    when {
      installState.installStatus() == InstallStatus.DOWNLOADING -> {
        this.showProgressAppUpdate()

        val bytesDownloaded = installState.bytesDownloaded()
        val totalBytesToDownload = installState.totalBytesToDownload()

        // Guards against division by zero. With a zero total the panel shows, but the text and bar
        // are not updated.
        if (totalBytesToDownload == 0L) return

        // Percent shown with at most one decimal. For example, 1 of 3 bytes gives "33.3%" and 512
        // of 2048 gives "25%".
        findViewById<TextView>(R.id.textProgressAppUpdate).text =
            "${DecimalFormat("#.#").format((bytesDownloaded.toDouble() / totalBytesToDownload) * 100)}%"

        // The bar uses raw byte counts as its max and progress.
        findViewById<ProgressBar>(R.id.progressBarAppUpdate).max = installState.totalBytesToDownload().toInt()
        findViewById<ProgressBar>(R.id.progressBarAppUpdate).progress = installState.bytesDownloaded().toInt()
      }
      // A finished download hands control to the view model to complete the update.
      installState.installStatus() == InstallStatus.DOWNLOADED -> this.viewmodel.onCompleteAppUpdate()
      // Installing reuses the progress caption path through onResponseProcessIsRunning.
      installState.installStatus() == InstallStatus.INSTALLING ->
        this.onResponseProcessIsRunning(R.string.ui_login_state_installing_update)
      else -> this.hideProgressBar()
    }
  }
}
