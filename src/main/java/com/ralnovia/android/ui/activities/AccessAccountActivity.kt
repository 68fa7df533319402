/*
 * Signs the user in through Google Sign-In or Facebook Login, then logs into the app's server
 * through UserViewModel. A Google tap starts the sign-in intent under request code 1. A Facebook
 * tap goes through LoginManager, whose result comes back through callbackManager in
 * onActivityResult and is followed by a Graph "me" request. Both paths fill a UserProfileModel and
 * meet in signIn, whose callback saves the profile and opens the next screen. Every failure path
 * hides the progress indicator, and all but a Google failure or a Facebook cancel also show a
 * snackbar.
 */
package com.ralnovia.android.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProvider

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.ralnovia.android.R
import com.ralnovia.android.utils.ResponseParser
import com.ralnovia.android.utils.UiHelper

import app.events.EventAdapter
import app.model.UserProfileModel
import app.prefs.AppPrefs
import app.viewmodel.UserViewModel
import lib.android.net.volley.ErrorMessages
import lib.android.ui.message.SnackbarMessages
import lib.common.base.activity.BaseActivity

/**
 * Sign-in screen, opened by the launcher and after a logout. Google or Facebook gives the profile
 * and a token; the server login stores the app's own token. Status 1 opens home, any other status
 * opens the profile screen (without extra "14") to complete the profile.
 */
class AccessAccountActivity : BaseActivity(), View.OnClickListener {

    /**
     * Lazy, so the provider is asked only once the activity exists; ViewModelProvider keeps the
     * same UserViewModel across configuration changes.
     */
    private val viewModel: UserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }

    private val uiHelper: UiHelper by lazy {
        UiHelper(this)
    }

    // Facebook hands its login result to this manager from onActivityResult.
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()
    /**
     * Set in initComponents, which onCreate runs before the buttons get their listeners, so
     * onClick can dereference it with !!.
     */
    private var googleClient: GoogleSignInClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_access_account)
        // This order matters: the Google client and the Facebook callback must exist before
        // setupClickListeners makes the buttons live.
        initComponents()
        setupClickListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        // releaseResources calls viewModel.clear, which cancels the requests of this screen's
        // UserApi.
        releaseResources()
    }

    override fun initComponents() {
        // requestEmail makes the returned account carry the email that signInWithGoogle copies
        // into the profile.
        googleClient = GoogleSignIn.getClient(this,
                GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build())

        // The callback is tied to callbackManager, so it only hears results that onActivityResult
        // passes to that manager.
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                requestFacebookProfile(result)
            }

            override fun onCancel() {
                // A cancelled Facebook login just clears the progress indicator, with no message.
                uiHelper.hideProgress()
            }

            override fun onError(error: FacebookException) {
                // A null SDK message becomes the fixed server-error text in showError.
                showError(error.message)
            }
        })
    }

    override fun setupClickListeners() {
        findViewById<View>(R.id.id_button_google).setOnClickListener(this)
        findViewById<View>(R.id.id_button_facebook).setOnClickListener(this)
    }

    override fun releaseResources() {
        viewModel.clear()
    }

    /**
     * A null view has a null id, which matches neither branch, so nothing happens.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.id_button_google -> {
                // The progress shown here is hidden only on a failure path; on success the
                // activity finishes instead.
                uiHelper.showProgress()
                // Request code 1 is how onActivityResult tells this result apart.
                startActivityForResult(googleClient!!.signInIntent, 1)
            }
            R.id.id_button_facebook -> {
                uiHelper.showProgress()
                // The email and public_profile permissions cover the fields that
                // requestFacebookProfile asks the Graph API for.
                LoginManager.getInstance().logInWithReadPermissions(this, listOf("email", "public_profile"))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The Facebook login answers under its own request code.
        if (callbackManager.onActivityResult(requestCode, resultCode, data))
            return

        if (requestCode == 1) {
            // Listeners registered with this activity are removed when it stops. A failure,
            // including a user cancelling the chooser, only hides the progress.
            GoogleSignIn.getSignedInAccountFromIntent(data)
                    .addOnSuccessListener(this) { account -> signInWithGoogle(account) }
                    .addOnFailureListener(this) { uiHelper.hideProgress() }
        }
    }

    private fun signInWithGoogle(account: GoogleSignInAccount) {
        val profile = UserProfileModel()
        profile.email = account.email
        profile.name = account.displayName
        // photoUrl may be null, and then imagePath stays null.
        profile.imagePath = account.photoUrl?.toString()
        signIn(profile, account.idToken, 1)
    }

    // The Graph "me" request gives the fields ResponseParser.parseProfile reads.
    private fun requestFacebookProfile(result: LoginResult) {
        // The lambda runs when the Graph reply arrives. A null JSON object or a false result from
        // parseProfile ends in the generic error.
        val request = GraphRequest.newMeRequest(result.accessToken) { jsonObject, _ ->
            val profile = UserProfileModel()
            if (jsonObject != null && ResponseParser.getInstance().parseProfile(jsonObject, profile))
                signIn(profile, result.accessToken.token, 2)
            else
                showError(null)
        }
        val parameters = Bundle()
        // The fields parameter limits the reply to the five listed fields.
        parameters.putString("fields", "id,first_name,last_name,email,gender")
        request.setParameters(parameters)
        request.executeAsync()
    }

    // Token type 1 is Google, 2 is Facebook.
    private fun signIn(profile: UserProfileModel, token: String?, tokenType: Int) {
        // onEvent is the success path and gets the server's status as data; onNamedEvent is the
        // failure path and gets the error text as eventId.
        viewModel.login(profile, token, tokenType, object : EventAdapter() {
            override fun onEvent(data: Any?) {
                super.onEvent(data)
                // The profile is saved on every successful reply, whichever screen opens next.
                AppPrefs.getInstance().saveProfile(profile)
                // Kotlin == on Any? uses equals, so only an Int 1 opens HomeActivity; a Long 1 or
                // the text "1" leads to InformationActivity.
                if (data == 1)
                    startActivity(Intent(this@AccessAccountActivity, HomeActivity::class.java))
                else
                    startActivity(Intent(this@AccessAccountActivity, InformationActivity::class.java))
                // finish takes this screen off the back stack, so Back from the next screen does
                // not return here.
                finish()
            }

            override fun onNamedEvent(data: Any?, eventId: String?) {
                super.onNamedEvent(data, eventId)
                // A null eventId falls back to the server-error text in showError.
                showError(eventId)
            }
        })
    }

    private fun showError(message: String?) {
        uiHelper.hideProgress()
        // The progress is hidden first, so the user can try again after the snackbar.
        SnackbarMessages.getInstance().showError(this, message ?: ErrorMessages.getInstance().serverError)
    }
}
