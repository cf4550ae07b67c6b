/*
 * Shows the signed-in user's profile, an activity log, and which of the Facebook, Twitter and
 * Google sign-ins are linked to the account, and lets the user link or unlink them. A click
 * handler starts the provider's own sign-in flow. Results come back through SDK callbacks or
 * onActivityResult, and the provider credential is then linked to the current Firebase user in
 * linkAccount. After that the view model records the new auth type, and the callbacks registered
 * in onResponse redraw the status rows. Link and unlink paths show a dialog loader at their start,
 * and each finishing branch dismisses it. The SDK clients are lateinit fields set in onViews, so
 * they must exist before any click or activity result uses them.
 */
package com.almetro.betsim.android.ui.activities.account

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.airbnb.lottie.LottieAnimationView
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.TwitterAuthProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.loadImageUrl
import com.almetro.betsim.android.extensions.showToast
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.config.App
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.user.UserAccount
import com.almetro.betsim.android.lib.user.UserActivity
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.activities.BaseActivity
import com.almetro.betsim.android.ui.adapters.UserActivityAdapter
import com.almetro.betsim.android.ui.dialogs.EditProfileDialog
import com.almetro.betsim.android.viewmodel.MyAccountViewModel
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterApiClient
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import com.twitter.sdk.android.core.models.User
import kotlin.collections.mutableListOf

/**
 * The annotation names the view model class, and BaseActivity gets the layout, menu item id and
 * title string; the viewModel used below is a MyAccountViewModel.
 */
@RequireViewModel(MyAccountViewModel::class)
class MyAccountActivity : BaseActivity<MyAccountViewModel>(
    R.layout.content_my_account,
    R.id.menu_main_item_account,
    R.string.ui_item_menu_account
)
{

    /**
     * Set in onViews and filled by onResponseGetActivities; reading it before onViews throws,
     * because it is lateinit.
     */
    lateinit var userActivityAdapter : UserActivityAdapter

    //// GoogleSignIn
    private val GOOGLE_LOG_IN_REQUEST_CODE : Int = 9001
    /**
     * onActivityResult compares request codes against these values to decide which SDK gets the
     * result; Facebook results are also matched by FacebookSdk.isFacebookRequestCode.
     */
    private val FACEBOOK_LOG_IN_REQUEST_CODE : Int = 0xface
    /**
     * onActivityResult forwards a result to twitterClient only when it carries this code.
     */
    private val TWITTER_LOG_IN_REQUEST_CODE : Int = 0x8c

    lateinit var googleSignInClient : GoogleSignInClient

    /**
     * Built in onViews to ask for the email and an ID token; handleGoogleSignIn turns that ID
     * token into the Firebase credential.
     */
    lateinit var googleSignInOptions :GoogleSignInOptions

    /**
     * Receives the results forwarded from onActivityResult and passes them to the callback
     * registered in onClickSignInFacebook.
     */
    lateinit var callbackManagerFacebook : CallbackManager

    lateinit var  twitterClient : TwitterAuthClient

    /**
     * The profile is rendered first, from viewModel.currentUserProfile. The clients are created
     * before renderStatusSocial, so every lateinit field is set before the user can tap a link
     * button.
     */
    override fun onViews() {

        renderUserProfileData()

        userActivityAdapter = UserActivityAdapter( this)

        findViewById<ListView>(R.id.activity_log).apply {
            adapter = userActivityAdapter
        }


        callbackManagerFacebook = CallbackManager.Factory.create();


        Twitter.initialize(this)
        twitterClient = TwitterAuthClient()

        //// GoogleSignIn
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.

        googleSignInOptions=  GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestIdToken(getString(R.string.default_web_client_id))
            .build()

        // Build a GoogleSignInClient with the options specified by googleSignInOptions.
        googleSignInClient = GoogleSignIn.getClient(
                this,
                googleSignInOptions)

        // Draws one status row per AuthType from the profile's auth_type map.
        renderStatusSocial()

    }

    /**
     * A long press unlinks a provider; each string is the Firebase provider id passed to
     * FirebaseUser.unlink together with its matching AuthType.
     */
    override fun onListeners()
    {
        findViewById<LinearLayout>(R.id.btn_link_facebook).setOnLongClickListener {
            unlinkAccount("facebook.com", UserAccount.AuthType.Facebook)
            true
        }

        findViewById<LinearLayout>(R.id.btn_link_twitter).setOnLongClickListener {
            unlinkAccount("twitter.com", UserAccount.AuthType.Twitter)
            true
        }

        findViewById<LinearLayout>(R.id.btn_link_google).setOnLongClickListener {
            unlinkAccount("google.com", UserAccount.AuthType.Google)
            true
        }
    }

    /**
     * Each add or remove result, success or failure, ends with dismissDialogLoader, closing the
     * loader opened by the link or unlink path.
     */
    override fun onResponse()
    {
        viewModel.onResponseGetUserActivities { onResponseGetActivities(it) }
        viewModel.onSuccessRemoveAuthType { onSuccessRemoveAuthType(it) }
        viewModel.onFailureRemoveAuthType { onFailureRemoveAuthType() }
        viewModel.onSuccessAddAuthType { onSuccessAddAuthType(it) }
        viewModel.onFailureAddAuthType { onFailureAddAuthType() }

    }

    /**
     * The progress animation shown by requestGetUserActivities stays up until
     * onResponseGetActivities hides it.
     */
    override fun onRequestDispatches()
    {
        super.onRequestDispatches();
        requestGetUserActivities()
    }

    private fun onResponseGetActivities(activities: List<UserActivity>)
    {
        userActivityAdapter.setItems(activities)
        hideProgressBarActivityUser()
    }

    /**
     * The status rows are rebuilt from viewModel.currentUserProfile and not from the authType
     * argument.
     */
    private fun onSuccessRemoveAuthType(authType : UserAccount.AuthType)
    {
        dismissDialogLoader()
        showToast(getString(R.string.msg_action_unlink_account))
        renderStatusSocial()
    }

    private fun onFailureRemoveAuthType()
    {
        showToast(R.string.msg_error_system_request)
        dismissDialogLoader()
    }

    /**
     * Unlike removal, a successful link shows no toast; the redrawn status row is the only
     * feedback.
     */
    private fun onSuccessAddAuthType(authType : UserAccount.AuthType)
    {
        renderStatusSocial()
        dismissDialogLoader()
    }

    private fun onFailureAddAuthType()
    {
        showToast(R.string.msg_error_system_request)
        dismissDialogLoader()
    }

    private fun requestGetUserActivities()
    {
        showProgressBarActivityUser()
        viewModel.requestGetUserActivities()
    }


    /**
     * The View parameter lets it act as a click handler. The profile is redrawn only when the
     * dialog's confirm callback runs.
     */
    fun onClickEditProfile(view : View)
    {
        val dialog = EditProfileDialog()
        dialog.setCallbackConfirm {
            renderUserProfileData()
        }
        dialog.show(supportFragmentManager)
    }


    /**
     * Reads the profile from the view model on each call, so it can be called again after an edit
     * to refresh every field.
     */
    private  fun renderUserProfileData()
    {
        val user = viewModel.currentUserProfile
        val bonus_rate : UserAccount.BonusRate = user.bonus_rate;

        findViewById<ImageView>(R.id.profile_image).loadImageUrl(user.imageUrl ?: "")

        findViewById<TextView>(R.id.profile_name).text = user.name

        findViewById<TextView>(R.id.profile_lastname).text = user.lastname

        findViewById<TextView>(R.id.profile_email).text = user.email

        // A user with no country gets no country name and the "XX" flag fallback below.
        findViewById<TextView>(R.id.profile_country).text = Util.getCountryName(user.country ?: "XX")

        // The bonus block is made visible only when max is above zero; for example, max 10 and
        // current 5 show "10%" and "5%". With max 0 the block keeps its layout visibility, as
        // nothing here hides it.
        if(bonus_rate.max > 0){
            findViewById<TextView>(R.id.bonus_rate_max).text = "${bonus_rate.max}%"
            findViewById<TextView>(R.id.bonus_rate_current).text = "${bonus_rate.current}%"
            findViewById<LinearLayout>(R.id.bonus_rate_content).visible()
        }


        // "XX" is used when the country is null and again when the ISO2 to ISO3 conversion returns
        // null.
        findViewById<ImageView>(R.id.profile_country_icon).setImageResource(Util.getCountryIcon(this, Util.convertCountryISO2toISO3( user.country ?: "XX")  ?: "XX" ))
    }


    /**
     * View ids are built from the lowercase enum name; for example, Facebook looks up
     * status_facebook, status_facebook_sub and status_facebook_connected. The layout needs all
     * three ids for every AuthType value, since the results are used as non-null TextViews.
     */
    private fun renderStatusSocial()
    {
        val auth_type = viewModel.currentUserProfile.auth_type

        for( auth in UserAccount.AuthType.values() )
        {
            val status = findViewById<TextView>(resources.getIdentifier("status_${auth.name.toLowerCase()}", "id", packageName))
            val status_sub = findViewById<TextView>(resources.getIdentifier("status_${auth.name.toLowerCase()}_sub", "id", packageName))
            val status_connected = findViewById<TextView>(resources.getIdentifier("status_${auth.name.toLowerCase()}_connected", "id", packageName))
            // A provider counts as linked only when the map is present and has its key; the map's
            // value for that key becomes the subtitle.
            if( auth_type != null && auth_type.containsKey(auth) )
            {
                status.gone()
                status_connected.visible()
                status_sub.text = auth_type[auth]
                status_sub.visible()
            }
            else
            {
                // The enum value is the format argument, so its toString (for example "Facebook")
                // fills the "connect to" text.
                status.text = getString(R.string.ui_action_connect_to, auth)
                status.setLines(2)
                status.visible()
                status_sub.gone()
                status_connected.gone()
            }
        }
    }


    /**
     * Separate ifs, not else-if, so a code matching several checks reaches each handler. An
     * IllegalArgumentException is recorded and shown as an error toast. Any other exception is
     * only recorded and closes the loader, with no toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        try
        {
            try
            {
                if (FacebookSdk.isFacebookRequestCode(requestCode) || FACEBOOK_LOG_IN_REQUEST_CODE == requestCode) {
                    callbackManagerFacebook.onActivityResult(requestCode, resultCode, data);
                }

                if (TWITTER_LOG_IN_REQUEST_CODE == requestCode) {
                    twitterClient.onActivityResult(requestCode, resultCode, data);
                }

                // handleGoogleSignIn does nothing on a null result, so no loader is left open from
                // this path.
                if( requestCode == GOOGLE_LOG_IN_REQUEST_CODE )
                {
                    val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
                    handleGoogleSignIn(result)
                }
            }
            catch (e :IllegalArgumentException)
            {
                dismissDialogLoader()
                FirebaseCrashlytics.getInstance().recordException(e)
                showToast(R.string.msg_error_system_request)
            }
        }
        catch( e : Exception)
        {
            dismissDialogLoader()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    //// -- Facebook START


    fun onClickSignInFacebook(view: View)
    {

        // Returns before showing the loader when Facebook is already linked, so the loader is
        // never left without a dismiss.
        if(viewModel.isUserHasAuthType(UserAccount.AuthType.Facebook))
            return

        showDialogLoader()

        // Login starts before the callback is registered; the outcome is delivered only when
        // onActivityResult forwards it to callbackManagerFacebook, by which point registration has
        // run.
        LoginManager.getInstance().logInWithReadPermissions(this, mutableListOf("email", "public_profile"))

        LoginManager.getInstance().registerCallback(callbackManagerFacebook,object :
                FacebookCallback<LoginResult> {
                    override fun onSuccess(loginResult: LoginResult) {

                            var accessToken =  loginResult.accessToken

                            // The me request checks that the token yields a profile id, and that
                            // id becomes the authId stored for Facebook.
                            var request = GraphRequest.newMeRequest(accessToken, { profile, response ->

                                if(profile != null && !profile.isNull("id"))
                                {
                                    val facebookId = profile.getString("id")
                                    facebookId?.let {
                                        // The Firebase credential is built from the access token,
                                        // not from the profile id.
                                        var credential = FacebookAuthProvider.getCredential(accessToken.token)
                                        linkAccount(credential, UserAccount.AuthType.Facebook, facebookId )
                                    }
                                }
                                else
                                {
                                    Toast.makeText(this@MyAccountActivity, resources.getString(R.string.msg_facebook_error_login), Toast.LENGTH_LONG).show()
                                    dismissDialogLoader()
                                }

                            })

                            // Only the id field is requested. The account is linked only when the
                            // returned object has an id; otherwise the error is shown.
                            val parameters = Bundle()
                            // Asks for the id field only.
                            parameters.putString("fields", "id")
                            request.parameters = parameters
                            request.executeAsync()

                }

                override fun onCancel() {
                    dismissDialogLoader()
                }

                override fun onError(error: FacebookException) {
                    Toast.makeText(this@MyAccountActivity, resources.getString(R.string.msg_facebook_error_login), Toast.LENGTH_LONG).show()
                    dismissDialogLoader()
                }
            });
    }





    //// -- Facebook END



    //// -- Twitter START


    fun onClickSignInTwitter(view: View)
    {
        if(viewModel.isUserHasAuthType(UserAccount.AuthType.Twitter))
            return

        showDialogLoader()


        // The Twitter session token and secret form the Firebase credential. verifyCredentials
        // must succeed before linking, and the authId is the user name with "@" added, so "jdoe"
        // becomes "@jdoe".
        twitterClient.authorize(this, object : Callback<TwitterSession>() {
            override fun success(result: Result<TwitterSession>) {
                val twitterSession = result.data
                val token = twitterSession!!.authToken
                val credential = TwitterAuthProvider.getCredential(
                        token.token, token.secret)

                val client = TwitterApiClient(twitterSession)
                client.accountService
                        .verifyCredentials(true, false, true)
                        .enqueue(object : Callback<User>() {
                            override fun failure(e: TwitterException?) {
                                Toast.makeText(this@MyAccountActivity, resources.getString(R.string.msg_twitter_error_login), Toast.LENGTH_LONG).show()
                                dismissDialogLoader()
                            }

                            override fun success(result: Result<User>) {
                                linkAccount(credential, UserAccount.AuthType.Twitter, "@${twitterSession.userName}")
                            }
                        })
            }

            override fun failure(e: TwitterException) {
                Toast.makeText(this@MyAccountActivity, resources.getString(R.string.msg_twitter_error_login), Toast.LENGTH_LONG).show()
                dismissDialogLoader()
            }
        })
    }

    //// -- Twitter END

    //// -- Google START

    fun onClickSignInGoogle(view: View)
    {
        // No loader here; handleGoogleSignIn shows it once the sign-in activity returns a result.
        if(viewModel.isUserHasAuthType(UserAccount.AuthType.Google))
            return

        val signInIntent = googleSignInClient.getSignInIntent()
        startActivityForResult(signInIntent, GOOGLE_LOG_IN_REQUEST_CODE)

    }

    /**
     * A failed result and any exception while reading the account both end in errorSignIn, which
     * shows a toast and closes the loader.
     */
    private fun handleGoogleSignIn(result: GoogleSignInResult?)
    {
        result?.let {
            showDialogLoader()
            val errorSignIn = {
                Toast.makeText(this, resources.getString(R.string.msg_google_error_login), Toast.LENGTH_LONG).show()
                dismissDialogLoader()
            }


            if(!result.isSuccess)
            {
                errorSignIn()
            }
            else
            {
                try {
                    // A null account or a null email throws here, and the catch below turns that
                    // into errorSignIn.
                    val acct = result.signInAccount!!

                    // Only the ID token is passed; the access token argument is null.
                    val credential = GoogleAuthProvider.getCredential(acct.idToken, null)

                    linkAccount(credential, UserAccount.AuthType.Google, acct.email!!)
                }
                catch (e : Exception)
                {
                    errorSignIn()
                }

            }
        }
    }

    //// -- Google END

    fun linkAccount(credential : AuthCredential, auth :UserAccount.AuthType, authId : String, attempt : Int = 1)
    {
       // Links the provider credential to the signed-in Firebase user. On success the view model
       // records the auth type and authId, and its callbacks close the loader. On failure,
       // App.newAttempt receives the exception, a lambda that calls linkAccount again with attempt
       // + 1, and the current attempt number, which starts at 1.
       val mAuth: FirebaseAuth? = FirebaseAuth.getInstance()

       // With no signed-in Firebase user, nothing is linked and only the loader is closed.
       if (mAuth?.currentUser != null) {
            mAuth.currentUser?.linkWithCredential(credential)
                    ?.addOnCompleteListener{ task ->
                        if (task.isSuccessful) {

                            // A task that completes without success does not reach the view model
                            // from this listener.
                            viewModel.requestAddUserAuthType(auth, authId)
                        }
                    }
                    ?.addOnFailureListener(object : OnFailureListener
                    {
                        override fun onFailure(exception: java.lang.Exception)
                        {
                            // Retries the link with the next attempt number
                            App.newAttempt(exception, { linkAccount(credential, auth, authId, attempt + 1) }, attempt)
                        }

                    })
                    ?: dismissDialogLoader()
        }
       else
        {
            dismissDialogLoader()
        }

    }


    internal fun unlinkAccount(providerId: String, authType : UserAccount.AuthType, attempt : Int = 1)
    {
        // Refuses with fewer than two linked auth types; for example, with only Google linked the
        // toast is shown and Firebase is not called.
        if(viewModel.getUserAuthType().size < 2)
        {
            showToast(R.string.msg_info_not_allowed_unlink_account_auth)
            return
        }

        showDialogLoader()

        val mAuth: FirebaseAuth? = FirebaseAuth.getInstance()

        if (mAuth?.currentUser != null) {
            // On success the view model removes the auth type. A completed task that failed shows
            // an error toast and closes the loader.
            mAuth.currentUser?.unlink(providerId)
                ?.addOnCompleteListener{ task ->
                    if (task.isSuccessful) {
                        viewModel.requestRemoveUserAuthType(authType)
                    }
                    else
                    {
                        showToast(R.string.msg_error_system_request)
                        dismissDialogLoader()
                    }
                }
                ?.addOnFailureListener(object : OnFailureListener
                {
                    override fun onFailure(exception: java.lang.Exception)
                    {
                        // The loader is closed before the retry; unlinkAccount shows it again when
                        // it is called with attempt + 1.
                        dismissDialogLoader()
                        // Retries the unlink with the next attempt number
                        App.newAttempt(exception, { unlinkAccount(providerId, authType, attempt + 1) }, attempt)
                    }
                })
        }

    }

    /**
     * The list and the progress animation swap visibility, so only one of them shows at a time.
     */
    private fun showProgressBarActivityUser()
    {
        findViewById<ListView>(R.id.activity_log).gone()
        findViewById<LottieAnimationView>(R.id.progressbar_bet_simple).visible()
    }

    /**
     * Called from onResponseGetActivities after the adapter receives its items.
     */
    private fun hideProgressBarActivityUser()
    {
        findViewById<ListView>(R.id.activity_log).visible()
        findViewById<LottieAnimationView>(R.id.progressbar_bet_simple).gone()
    }


}
