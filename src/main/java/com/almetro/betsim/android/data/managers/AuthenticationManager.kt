/*
 * Signs a user in with Facebook, Google or Twitter and exchanges the provider's token for a
 * Firebase Auth credential. initialize must set the activity first, and onCompleteAuthentication
 * sets the one success callback that all providers share. signInFacebook, signInTwitter and
 * onActivityResult each replace the shared failure callback, so only the last one given is used.
 * The host activity must forward its onActivityResult here. All paths meet in signIn, which builds
 * a UserAccount from the provider's profile and tags it with the provider and that provider's id.
 */
package com.almetro.betsim.android.data.managers

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.TwitterAuthProvider
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.exceptions.AuthenticationException
import com.almetro.betsim.android.data.exceptions.AuthenticationException.Code
import com.almetro.betsim.android.lib.user.UserAccount
import com.almetro.betsim.android.lib.user.UserAccount.AuthType
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import com.facebook.login.LoginManager as FacebookLoginManager

/**
 * Provider sign-in (Facebook, Google, Twitter) turned into a Firebase Auth session. Success
 * reports the Firebase uid, an account filled from the provider's profile and the provider;
 * failures report an AuthenticationException.
 */
object AuthenticationManager : BaseManager() {

    private const val GOOGLE_LOG_IN_REQUEST_CODE = 9001
    private const val TWITTER_LOG_IN_REQUEST_CODE = 0x8c
    private const val GOOGLE_SIGN_IN_CANCELLED = 12501

    /**
     * Any sign-in or logout that runs before initialize throws, because this is read without a
     * check.
     */
    private lateinit var activity: AppCompatActivity
    private var callbackManagerFacebook: CallbackManager? = null
    private var twitterClient: TwitterAuthClient? = null
    /**
     * Both callbacks do nothing by default, so results that arrive before they are set are
     * dropped.
     */
    private var onComplete: (String, UserAccount, AuthType) -> Unit = { _, _, _ -> }
    private var onFailure: (AuthenticationException) -> Unit = {}

    fun initialize(activity: AppCompatActivity) {
        this.activity = activity
    }

    fun onCompleteAuthentication(onComplete: (uid: String, user: UserAccount, authType: AuthType) -> Unit) {
        this.onComplete = onComplete
    }

    fun signInFacebook(onFailure: (AuthenticationException) -> Unit) {
        this.onFailure = onFailure
        callbackManagerFacebook = CallbackManager.Factory.create()
        // Each call makes a new CallbackManager. The login result reaches it only through the else
        // branch of onActivityResult.
        FacebookLoginManager.getInstance().registerCallback(callbackManagerFacebook, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                val accessToken = loginResult.accessToken
                // The Graph request asks for the fields set below. A null profile fails as
                // API_EXCEPTION. The Facebook "id" becomes authId, and the photo comes from the
                // Firebase user, not from the profile.
                val request = GraphRequest.newMeRequest(accessToken) { profile, _ ->
                    if (profile == null) return@newMeRequest fail(Code.API_EXCEPTION, AuthType.Facebook)
                    signIn(FacebookAuthProvider.getCredential(accessToken.token), AuthType.Facebook, profile.getString("id")) { user ->
                        UserAccount(profile.optString("email"), profile.optString("first_name"), profile.optString("last_name"), user.photoUrl?.toString())
                    }
                }
                request.parameters = Bundle().apply { putString("fields", "id,first_name,last_name,email") }
                request.executeAsync()
            }

            override fun onCancel() = fail(Code.CANCELED, AuthType.Facebook)

            override fun onError(error: FacebookException) = fail(Code.API_EXCEPTION, AuthType.Facebook, error)
        })
        // These read permissions match the email and name fields the Graph request asks for.
        FacebookLoginManager.getInstance().logInWithReadPermissions(activity, mutableListOf("email", "public_profile"))
    }

    fun signInGoogle() {
        // The result comes back through onActivityResult under GOOGLE_LOG_IN_REQUEST_CODE, and
        // failures go to the callback passed there.
        activity.startActivityForResult(googleSignInClient().signInIntent, GOOGLE_LOG_IN_REQUEST_CODE)
    }

    fun signInTwitter(onFailure: (AuthenticationException) -> Unit) {
        this.onFailure = onFailure
        // Twitter must be initialised before its client is made
        Twitter.initialize(activity)
        twitterClient = TwitterAuthClient().apply {
            authorize(activity, object : Callback<TwitterSession>() {
                override fun success(result: Result<TwitterSession>) {
                    val session = result.data
                    val credential = TwitterAuthProvider.getCredential(session.authToken.token, session.authToken.secret)
                    // authId is the handle with an "@" prefix. The display name is split at its
                    // first space: "First Middle Last" gives first name "First" and last name
                    // "Middle Last", and a single word leaves the last name "".
                    signIn(credential, AuthType.Twitter, "@${session.userName}") { user ->
                        val displayName = user.displayName ?: ""
                        UserAccount(user.email ?: "", displayName.substringBefore(" "), displayName.substringAfter(" ", ""), user.photoUrl?.toString())
                    }
                }

                // Cancellation is detected only by the message text; every other error is
                // API_EXCEPTION and carries the exception.
                override fun failure(exception: TwitterException) =
                    if (exception.message?.contains("canceled") == true) fail(Code.CANCELED, AuthType.Twitter)
                    else fail(Code.API_EXCEPTION, AuthType.Twitter, exception)
            })
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, onFailure: (AuthenticationException) -> Unit) {
        this.onFailure = onFailure
        when (requestCode) {
            GOOGLE_LOG_IN_REQUEST_CODE -> {
                val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
                val account = result?.signInAccount
                // A null result, an unsuccessful one or one with no account all end here.
                if (result?.isSuccess != true || account == null) {
                    // A cancel is recognised either by the activity result code or by the sign-in
                    // status code.
                    val canceled = resultCode == Activity.RESULT_CANCELED || result?.status?.statusCode == GOOGLE_SIGN_IN_CANCELLED
                    return fail(if (canceled) Code.CANCELED else Code.API_EXCEPTION, AuthType.Google)
                }
                // authId falls back from the email to the account id, then to "". The idToken is
                // present because googleSignInClient asks for it.
                signIn(GoogleAuthProvider.getCredential(account.idToken, null), AuthType.Google, account.email ?: account.id ?: "") {
                    UserAccount(account.email ?: "", account.givenName ?: "", account.familyName ?: "", account.photoUrl?.toString())
                }
            }
            // twitterClient is null unless signInTwitter ran in this process, and then the result
            // is ignored.
            TWITTER_LOG_IN_REQUEST_CODE -> twitterClient?.onActivityResult(requestCode, resultCode, data)
            else -> callbackManagerFacebook?.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun logout(authType: AuthType) {
        when (authType) {
            AuthType.Facebook -> FacebookLoginManager.getInstance().logOut()
            AuthType.Google -> googleSignInClient().signOut()
            // Twitter has no provider sign-out here, so only the Firebase session ends.
            AuthType.Twitter -> {}
        }
        FirebaseAuth.getInstance().signOut()
    }

    /**
     * The uid of the user Firebase Auth keeps signed in, or null.
     */
    fun isUserInSession(): String? = FirebaseAuth.getInstance().currentUser?.uid

    /**
     * A session whose user has no profile is removed when it was made with a single provider.
     */
    fun removeAuthFailedWithUniqueProviderAndUserNotExists() {
        val auth = FirebaseAuth.getInstance()
        val user = auth.currentUser ?: return
        // Provider entries other than "firebase" are counted. With zero or one, the user is
        // deleted, and the session is signed out whether or not the delete succeeds.
        if (user.providerData.count { it.providerId != "firebase" } <= 1) {
            user.delete().addOnCompleteListener { auth.signOut() }
        }
    }

    /**
     * A new client is built on each call. requestIdToken is needed so the Google account carries
     * the token that the Firebase credential uses.
     */
    private fun googleSignInClient() = GoogleSignIn.getClient(
        activity,
        GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestIdToken(activity.getString(R.string.default_web_client_id))
            .build()
    )

    private fun signIn(credential: AuthCredential, authType: AuthType, authId: String, profile: (FirebaseUser) -> UserAccount) {
        // On failure, a FirebaseNetworkException maps to NETWORK_ERROR and anything else maps to
        // API_EXCEPTION.
        FirebaseAuth.getInstance().signInWithCredential(credential)
            .addOnSuccessListener { result ->
                val user = result.user ?: return@addOnSuccessListener fail(Code.API_EXCEPTION, authType)
                // auth_type is replaced by a one-entry map, for example {Twitter: "@handle"}.
                onComplete(user.uid, profile(user).apply { auth_type = mutableMapOf(authType to authId) }, authType)
            }
            .addOnFailureListener { fail(if (it is FirebaseNetworkException) Code.NETWORK_ERROR else Code.API_EXCEPTION, authType, it) }
    }

    private fun fail(code: Code, authType: AuthType, exception: Exception? = null) {
        // Goes to whichever failure callback was stored last.
        onFailure(AuthenticationException(code, authType, exception))
    }
}
