/*
 * Abstract base for screens that share one shell: a navigation drawer opened from the toolbar, a
 * drawer header for the logged-in user, an adaptive banner ad and helpers for loaders, a try-again
 * panel and a tappable custom action bar. onCreate first calls isInitApp; if the app is not
 * initialized it sends the user to LoginActivity and returns before any layout is set. Otherwise
 * it applies the user's locale, builds the drawer and header, then decides whether to load the
 * banner. bannerAdView is lateinit and only assigned when the banner is requested, so every later
 * use of it sits inside try/catch.
 */
package com.almetro.betsim.android.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.almetro.betsim.android.R
import com.almetro.betsim.android.app.Betsim
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.loadImageUrl
import com.almetro.betsim.android.extensions.showToast
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.config.Config
import com.almetro.betsim.android.lib.config.LocaleManager
import com.almetro.betsim.android.lib.config.data.Language
import com.almetro.betsim.android.lib.user.UserAccount
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.activities.account.LoginActivity
import com.almetro.betsim.android.ui.activities.account.MyAccountActivity
import com.almetro.betsim.android.ui.activities.account.MyBetsActivity
import com.almetro.betsim.android.ui.activities.account.SettingsActivity
import com.almetro.betsim.android.ui.activities.main.ExploreActivity
import com.almetro.betsim.android.ui.activities.playwin.PlayWinActivity
import com.almetro.betsim.android.ui.activities.promo.FollowUsActivity
import com.almetro.betsim.android.ui.activities.promo.InviteActivity
import com.almetro.betsim.android.ui.activities.promo.ProfitCoinsActivity
import com.almetro.betsim.android.ui.activities.promo.RedeemCodeActivity
import com.almetro.betsim.android.ui.activities.support.SupportActivity
import com.almetro.betsim.android.ui.dialogs.LoaderDialog
import com.almetro.betsim.android.ui.dialogs.modalview.ModalViewDialog
import com.almetro.betsim.android.ui.helpers.RedirectTo
import com.almetro.betsim.android.ui.helpers.ViewElement

/**
 * Subclasses get drawer item handling from onNavigationItemSelected, plus the public loader,
 * banner, try-again and action-bar helpers.
 */
abstract class ControllerApplicationActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    private var isShowingFloatingButtonVideo: Boolean = false

    /**
     * Built lazily by showDialogLoader and reused; it is dismissed in both onPause and onDestroy
     * so it is not left showing when the screen goes away.
     */
    private var dialogLoader: AlertDialog? = null

    private var layoutActionBar: LinearLayout? = null

    /**
     * Starts as a no-op and is replaced by setOnClickActionBar; the action-bar listener reads this
     * field at tap time, so a callback set after onStart still takes effect.
     */
    private var onClickActionBar: () -> Unit = {}

    // First ImageButton child of the toolbar (the navigation button), or null if there is none
    val navButtonInToolBar: View?
        get() {
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            for (i in 0..toolbar.childCount) {
                if (findViewById<Toolbar>(R.id.toolbar).getChildAt(i) is ImageButton) {
                    return findViewById<Toolbar>(R.id.toolbar).getChildAt(i)
                }
            }

            return null
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When not initialized, isInitApp has already started LoginActivity and called finish, so
        // setContentView and the drawer setup below are skipped.
        if (!isInitApp(this)) return

        // The locale is set before setContentView so the views inflated next use the user's
        // language.
        LocaleManager.setNewLocale(this, Betsim.app.getUserLoggedIn().lang)

        setContentView(R.layout.activity_navigator)

        setSupportActionBar(findViewById(R.id.toolbar))
        // The toggle links the drawer to the toolbar button; syncState then makes the icon match
        // the drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(this, findViewById<DrawerLayout>(R.id.layout_root), findViewById(R.id.toolbar), R.string.navigation_drawer_open, R.string.navigation_drawer_close)

        findViewById<DrawerLayout>(R.id.layout_root).addDrawerListener(toggle)
        toggle.syncState()

        findViewById<NavigationView>(R.id.nav_main_side_view).setNavigationItemSelectedListener(this)

        inflateHeader()

        // && binds tighter than ||, so the banner loads on a fresh start or on recreation when the
        // saved state holds "banner" as true. For example, a restored bundle without the key, or
        // with false, hides the container and leaves bannerAdView unassigned.
        if (savedInstanceState == null || savedInstanceState.containsKey("banner") && savedInstanceState.getBoolean("banner")) {
            onAdBannerRequest()
        } else
            findViewById<LinearLayout>(R.id.banner_content).gone()
    }

    /**
     * A new custom action bar view is inflated on every start; an IllegalArgumentException is sent
     * to Crashlytics instead of crashing the activity.
     */
    override fun onStart() {
        try {
            super.onStart()
            onItemsActionBar()
        } catch (e: IllegalArgumentException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Assigned only in onAdBannerRequest; any read before that throws
     * UninitializedPropertyAccessException, which the catch blocks in the lifecycle and banner
     * methods absorb.
     */
    private lateinit var bannerAdView: AdView

    override fun onPause() {
        super.onPause()
        dialogLoader?.dismiss()

        try {
            bannerAdView.pause()
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            bannerAdView.resume()
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        dialogLoader?.dismiss()

        try {
            bannerAdView.destroy()
        } catch (e: Exception) {
        }
    }

    /**
     * For any item id, including ids not matched here, the drawer is closed and true is returned
     * so the item is shown as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_main_item_explore -> startActivity(Intent(this, ExploreActivity::class.java))
            R.id.menu_main_item_account -> startActivity(Intent(this, MyAccountActivity::class.java))
            R.id.menu_main_item_my_bets -> startActivity(Intent(this, MyBetsActivity::class.java))
            R.id.menu_main_item_profit_coins -> startActivity(Intent(this, ProfitCoinsActivity::class.java))
            R.id.menu_main_item_redeem_code -> startActivity(Intent(this, RedeemCodeActivity::class.java))
            R.id.menu_main_item_invite -> startActivity(Intent(this, InviteActivity::class.java))
            R.id.menu_main_item_follow_us -> startActivity(Intent(this, FollowUsActivity::class.java))
            R.id.menu_main_item_settings -> startActivity(Intent(this, SettingsActivity::class.java))
            R.id.menu_main_item_support -> startActivity(Intent(this, SupportActivity::class.java))
            R.id.menu_main_item_play_win -> startActivity(Intent(this, PlayWinActivity::class.java))
            R.id.menu_main_item_about_us -> displayModalAboutUs()
            R.id.menu_main_item_logout -> logoutUser()
        }

        findViewById<DrawerLayout>(R.id.layout_root).closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * UserAccount.logout supplies the intent to start. With a flag, it travels as the "flag" extra
     * and no toast is shown; without one, the logout message is shown instead.
     */
    protected fun logoutUser(flag: Betsim.Flag? = null) {
        val intent = UserAccount.logout(this)

        if (flag != null) {
            intent.putExtra("flag", flag)
        } else {
            showToast(getResources().getString(R.string.msg_user_logout))
        }

        startActivity(intent)
    }

    /**
     * Any exception while building the about dialog ends in a system-error toast.
     */
    private fun displayModalAboutUs() {
        try {
            val layout = layoutInflater.inflate(R.layout.inflate_layout_about, null)

            layout.findViewById<TextView>(R.id.app_version).text = "2.7.0"

            ModalViewDialog(this).setTitle(getString(R.string.ui_item_menu_about))
                    .setView(layout)
                    .build()
                    .show()

            // Shows a policy page in a WebView inside a modal; if creating the WebView or dialog
            // throws, Util.openWebPage opens the URL instead.
            val loadModalPolicyFromWeb = { url: String ->
                try {
                    val webView = WebView(this)
                    webView.layoutParams = ViewElement.getLayoutParamsMatchMatch()
                    webView.loadUrl(url)

                    ModalViewDialog(this)
                            .setView(webView)
                            .build()
                            .show()
                } catch (e: Exception) {
                    Util.openWebPage(this, url)
                }
            }


            //Button Policy of Terms
            layout.findViewById<Button>(R.id.btn_policiy_terms).setOnClickListener {
                // Looks up the page for the user's language, falling back to the "en" entry when
                // that language has none.
                loadModalPolicyFromWeb(Config.URL_DOC_TERMS[getUserLang()] ?: Config.URL_DOC_TERMS["en"] ?: "")
            }

            //Button Policy of Private
            layout.findViewById<Button>(R.id.btn_policiy_private).setOnClickListener {
                // Reads the same language as getUserLang, with the same "en" fallback.
                loadModalPolicyFromWeb(Config.URL_DOC_POLICY_PRIVATE[Betsim.app.getUserLoggedIn().lang] ?: Config.URL_DOC_POLICY_PRIVATE["en"] ?: "")
            }

            val title = layout.findViewById<TextView>(R.id.textViewThanks)

            // The translator credit is shown only when Language.getAuthors returns a value for the
            // user's language; otherwise the label is hidden.
            val authors = Language.getAuthors(getUserLang())

            if(authors != null) {
                title.visible()
                title.text = String.format(getString(R.string.ui_label_translate_by), authors)
            } else
                title.gone()
        } catch (e: Exception) {
            showToast(R.string.msg_error_system_request)
        }
    }

    /**
     * RedirectTo.activity is cleared on every call. When the app is not initialized, it is set to
     * the activity resolved from context, if any, before this screen is replaced by LoginActivity.
     */
    fun isInitApp(context: Context): Boolean {
        RedirectTo.activity = null

        if (!Betsim.isAppInitialized()) {
            Util.getActivity(context)?.let {
                RedirectTo.activity = it
            }

            startActivity(Intent(context, LoginActivity::class.java))
            finish()

            return false
        }

        return true
    }

    private fun getUserLang(): String = Betsim.app.getUserLoggedIn().lang

    private fun getUserCountry(): String = Betsim.app.getUserLoggedIn().country ?: ""

    /**
     * The name is always set; the image is loaded only when imageUrl is non-null. Exceptions are
     * swallowed so a header failure does not stop onCreate.
     */
    private fun inflateHeader() {
        try {
            val headerLayout = findViewById<NavigationView>(R.id.nav_main_side_view).inflateHeaderView(R.layout.nav_header_main)

            headerLayout.findViewById<TextView>(R.id.nav_profile_name).text = Betsim.app.getUserLoggedIn().getFullName()

            if (Betsim.app.getUserLoggedIn().imageUrl == null)
                return

            headerLayout.findViewById<ImageView>(R.id.nav_profile_image).loadImageUrl(Betsim.app.getUserLoggedIn().imageUrl ?: "")
        } catch (e: Exception) {
        }
    }

    /**
     * The AdView is sized, added to the banner container and then sent a load request.
     */
    private fun onAdBannerRequest() {
        bannerAdView = AdView(this)
        bannerAdView.setAdSize(getBannerAdSize())
        bannerAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000")
        findViewById<LinearLayout>(R.id.banner_content).visible()
        findViewById<LinearLayout>(R.id.banner_content).addView(bannerAdView)

        val request: AdRequest = AdRequest.Builder().build()
        bannerAdView.loadAd(request)
    }

    /**
     * The ad width is the container's pixel width divided by density. When the container has not
     * been measured yet, it reports 0, so the screen width is used: 1080 px at density 2.75 gives
     * 392.7, truncated to 392 dp, for an anchored adaptive banner in the current orientation.
     */
    private fun getBannerAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        var adWidthPixels = findViewById<LinearLayout>(R.id.banner_content).width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        val adWidth = (adWidthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * Each call inflates a fresh view that replaces the previous custom view, filling the action
     * bar's width and height.
     */
    private fun onItemsActionBar() {
        supportActionBar?.setDisplayShowCustomEnabled(true)

        layoutActionBar = layoutInflater.inflate(R.layout.actionbar_items, null) as LinearLayout

        layoutActionBar?.setOnClickListener {
            onClickActionBar()
        }

        supportActionBar?.setCustomView(layoutActionBar!!, ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT))
    }

    /**
     * Posting to the UI thread lets background threads call this. The dialog is built once, and
     * show runs only when it is not already showing, so repeated calls do not stack dialogs.
     */
    fun showDialogLoader() {
        runOnUiThread {
            if (dialogLoader == null)
                dialogLoader = LoaderDialog(this).build()

            if (dialogLoader?.isShowing == false)
                dialogLoader?.show()
        }
    }

    /**
     * This does nothing when the dialog was never built or is already hidden.
     */
    fun dismissDialogLoader() {
        runOnUiThread {
            if (dialogLoader?.isShowing == true)
                dialogLoader?.dismiss()
        }
    }

    /**
     * Swaps the content frame for the Lottie animation; hideLoader reverses the swap.
     */
    fun showLoader() {
        findViewById<FrameLayout>(R.id.frame_content).gone()
        findViewById<LottieAnimationView>(R.id.loaderMain).visible()
    }

    fun hideLoader() {
        findViewById<FrameLayout>(R.id.frame_content).visible()
        findViewById<LottieAnimationView>(R.id.loaderMain).gone()
    }

    /**
     * If the banner was never created, pause throws, and the catch still hides the container.
     */
    fun hideBanner() {
        try {
            bannerAdView.pause()
            findViewById<LinearLayout>(R.id.banner_content).gone()
        }catch (e: Exception){
            findViewById<LinearLayout>(R.id.banner_content).gone()
        }
    }

    /**
     * If the banner was never created, resume throws and hideBanner runs, so the container ends up
     * hidden instead of empty.
     */
    fun showBanner() {
        try {
            findViewById<LinearLayout>(R.id.banner_content).visible()
            bannerAdView.resume()
        }catch (e: Exception){
            hideBanner()
        }
    }

    /**
     * The listeners are replaced on every call, so only the latest onClick runs. Cancel just hides
     * the panel; accept hides it and then calls onClick.
     */
    fun showDialogTryAgain(onClick: () -> Unit) {
        findViewById<LinearLayout>(R.id.baseActivity_layout_contentTryAgain).visible()

        findViewById<Button>(R.id.baseActivity_button_tryAgainCancel).setOnClickListener { findViewById<LinearLayout>(R.id.baseActivity_layout_contentTryAgain).gone() }

        findViewById<Button>(R.id.baseActivity_button_tryAgainAccept).setOnClickListener {
            findViewById<LinearLayout>(R.id.baseActivity_layout_contentTryAgain).gone()
            onClick()
        }
    }

    fun setOnClickActionBar(callback: () -> Unit) {
        onClickActionBar = callback
    }

    /**
     * Starts this activity again with the Intent it was launched with, so onCreate reruns,
     * including the locale and init check.
     */
    fun restart() {
        finish()
        startActivity(intent)
    }
}
