/*
 * Lets the user edit their name, mobile number and country code, and saves the profile through
 * UserViewModel. onCreate binds the stored user data, wires listeners and, when the stored
 * latitude is 0.0, starts GetAddressService with the saved coordinates. The service answers
 * through ResultCallbackReceiver into onResult, which copies the address into userData and saves
 * it without leaving the screen. The save button runs validateInputs, which also writes the name
 * and number into userData, and then saveUserData, which opens HomeActivity on success. A
 * phone-number hint picker can fill the number field through onActivityResult, and userData is the
 * single mutable profile that every path edits.
 */
package com.ralnovia.android.ui.activities

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.CredentialsClient
import com.google.android.gms.auth.api.credentials.HintRequest
import com.ralnovia.android.R
import com.ralnovia.android.services.get.GetAddressService
import com.ralnovia.android.utils.SessionManager
import com.ralnovia.android.utils.UiHelper

import app.model.AddressModel
import app.model.RankedItem
import app.model.UserProfileModel
import app.viewmodel.UserViewModel
import lib.race.app.callback.selection.SelectionListener
import app.prefs.AppPrefs
import app.sheets.CountrySheet
import lib.common.base.activity.BaseActivity
import app.events.EventAdapter
import app.result.ResultCallbackReceiver
import app.network.NullChecks
import app.ui.GlideImageLoader as ImageLoader
import app.ui.ToolbarHelper
import io.messages.toast.core.ToastManager as MessageHelper

import kotlinx.android.synthetic.main.activity_information.*

class InformationActivity : BaseActivity(),
        ResultCallbackReceiver.ResultListener,
        View.OnClickListener {

    //region Private Members

    private val viewModel: UserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }
    // Read once, when the activity object is constructed; every edit mutates this instance, and it
    // is written back to AppPrefs only after a successful update.
    private val userData: UserProfileModel = AppPrefs.getInstance().getUser()
    private val countryPicker: CountrySheet = CountrySheet()
    // Created on the first hint request and reused afterwards.
    private var credentialClient: CredentialsClient? = null
    // Kept so that releaseResources can stop the address service; it stays null when no sync was
    // started.
    private var serviceIntent: Intent? = null
    private val validator: UiHelper by lazy {
        UiHelper(this)
    }

    //endregion

    init {
        // Runs at construction, before any view exists; the listener touches id_text_country_code
        // only when a later selection arrives. The selected item's rank becomes the country code,
        // so a rank of 44 shows "+44".
        countryPicker.setListener(object : SelectionListener() {
            override fun onItemSelected(item: RankedItem?) {
                super.onItemSelected(item)
                if (NullChecks.isNotNull(item)) {
                    userData.countryCode = item!!.rank
                    id_text_country_code.text = "+${item.rank}"
                }
            }
        })
    }

    private fun submitForm() {

        // Returning before showLoading keeps the button usable when validation fails.
        if (!validateInputs())
            return

        //region Animation
        validator.showLoading(
                findViewById(R.id.id_button_save),
                null, false)
        //endregion

        //region SendToServer
        saveUserData(false)
        //endregion
    }

    private fun requestAddressSync() {
        // Handler() binds to the current thread's looper; since this is called from onCreate,
        // onResult is delivered on the UI thread.
        val addressResultReceiver = ResultCallbackReceiver(Handler(), this)
        // Key "13" carries an address holding only the saved latitude and longitude, and "15"
        // carries the receiver; onResult reads the answer back under "13".
        serviceIntent = Intent(Intent.ACTION_SYNC, null, this, GetAddressService::class.java)
                .putExtra("13",
                        AddressModel(null, null, null, null, null, null, AppPrefs.getInstance().getLatitude(), AppPrefs.getInstance().getLongitude()))
                .putExtra("15", addressResultReceiver)
        startService(serviceIntent)
    }

    // The validator calls return true when a field fails, which is why they lead to returning
    // false. The name is stored as soon as it passes the length check, so a later number failure
    // leaves userData partly updated. The number is checked against the current country code only
    // when the field is non-empty, and an empty field is stored as an empty string.
    private fun validateInputs(): Boolean {

        if (validator.validateMinLength(id_edit_name, resources.getInteger(R.integer.validation_min_name), id_text_error_name))
            return false

        userData.name = id_edit_name.text.toString()

        if (id_edit_number.text!!.length > 0) {
            if (validator.validateNumber(id_edit_number,
                            userData.countryCode,
                            id_text_error_number))
                return false
        }
        userData.mobileNumber = id_edit_number.text.toString()

        return true
    }

    //region OnClick
    override fun onClick(view: View?) {

        when (view) {
            id_button_save -> {
                submitForm()
            }
            id_linear_layout_hint -> {
                launchHintPicker()
            }
            id_button_save -> {

                if (validateInputs()) {

                    //region Animation
                    validator.showLoading(findViewById(R.id.id_button_save), null, false)
                    //endregion

                    viewModel.updateProfile(userData, object : EventAdapter() {
                        override fun onEvent(result: Any?) {
                            super.onEvent(result)
                            validator.setViewsEnabled(arrayOf<View?>(findViewById(R.id.id_button_save), null), hide = false)
                            startActivity(Intent(this@InformationActivity, HomeActivity::class.java))
                            finish()
                        }

                        override fun onNamedEvent(result: Any?, errorMessage: String?) {
                            super.onNamedEvent(result, errorMessage)
                            validator.setViewsEnabled(arrayOf<View?>(findViewById(R.id.id_button_save), null), hide = false)
                            MessageHelper.getInstance().show(this@InformationActivity, errorMessage)
                        }

                    })

                }

            }
            // Request code 5 is matched in onActivityResult.
            id_text_language -> {
                val languageIntent = Intent(this, LanguageActivity::class.java)
                startActivityForResult(languageIntent, 5)
            }
        }

    }
    //endregion

    private fun saveUserData(isAddressSync: Boolean) {
        // isAddressSync true marks the background save that follows an address lookup: on success
        // the user is stored but the screen stays open. When it is false, success opens
        // HomeActivity.
        viewModel.updateProfile(userData, object : EventAdapter() {
            override fun onEvent(result: Any) {
                super.onEvent(result)

                AppPrefs.getInstance().saveUser(userData)

                validator.setViewsEnabled(arrayOf<View?>(findViewById(R.id.id_button_save), null), hide = false)

                if (!isAddressSync) {
                    // HomeActivity starts and this screen finishes after a 90 ms delay.
                    val handler = Handler()
                    handler.postDelayed({
                        startActivity(Intent(this@InformationActivity, HomeActivity::class.java))
                        finish()
                    }, 90)
                }

            }

            override fun onNamedEvent(result: Any, errorMessage: String) {
                super.onNamedEvent(result, errorMessage)
                // When server result unauthorized in all api at that time session need to be logout.
                if (validator.isUnauthorized(result)) {
                    SessionManager().logout(this@InformationActivity)
                } else {
                    validator.setViewsEnabled(arrayOf<View?>(findViewById(R.id.id_button_save), null), hide = false)
                    MessageHelper.getInstance().show(this@InformationActivity, errorMessage)
                }


            }

        })

    }

    private fun launchHintPicker() {

        // Builds a phone-number hint request with add-account and cancel buttons in the picker.
        val hintRequestBuilder = HintRequest.Builder()
        val config = CredentialPickerConfig.Builder()
                .setShowAddAccountButton(true)
                .setShowCancelButton(true)
                .build()
        hintRequestBuilder.setHintPickerConfig(config)
        hintRequestBuilder.setPhoneNumberIdentifierSupported(true)
        val hintRequest = hintRequestBuilder.build()

        if (NullChecks.isNull(credentialClient))
            credentialClient = Credentials.getClient(this)
        val intent = credentialClient?.getHintPickerIntent(hintRequest)
        try {
            // Request code 1 is the one handled for the picked credential in onActivityResult
            startIntentSenderForResult(intent!!.intentSender, 1, null, 0, 0, 0)
        } catch (ex: IntentSender.SendIntentException) {
        }

        // The keyboard is hidden whether or not the picker started.
        validator.hideKeyboard()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Every touch hides the keyboard before normal dispatch, including touches on text fields.
        validator.hideKeyboard()
        return super.dispatchTouchEvent(ev)
    }

    override fun onResult(requestCode: Int, resultCode: Int, resultData: Bundle) {
        // Only result code 3 carries an address; any other code just re-enables the save button
        // below.
        if (resultCode == 3) {
            val addressData: AddressModel = resultData.getParcelable<AddressModel>("13")!!

            if (NullChecks.isNotNull(addressData)) {
                userData.state = addressData.state
                userData.city = addressData.city
                userData.country = addressData.country
                userData.pincode = addressData.pinCode
                userData.latitude = addressData.latitude
                userData.longitude = addressData.longitude
                saveUserData(true)
            }
        }

        validator.setViewsEnabled(arrayOf<View?>(findViewById(R.id.id_button_save), null), hide = false)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Together with onDestroy this can call releaseResources twice, so it must tolerate
        // repeated calls.
        countryPicker.close()
        releaseResources()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item, including home/up, is treated as Back.
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseResources()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results other than RESULT_OK are ignored entirely.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 -> {
                    if (data != null) {
                        val credential: Credential? = data.getParcelableExtra(Credential.EXTRA_KEY)
                        if (credential != null) {
                            // A leading "0" is dropped, so "09876543210" becomes "9876543210";
                            // otherwise "+91" is removed, so "+919876543210" becomes "9876543210".
                            if (credential.id.startsWith("0"))
                                id_edit_number.setText(credential.id.substring(1))
                            else
                                id_edit_number.setText(credential.id.replace("+91", ""))
                        }
                    }
                }
                5 -> {
                    // This screen is restarted with the same intent extras, so the toolbar flag
                    // under "14" survives.
                    startActivity(Intent(this, InformationActivity::class.java).putExtras(intent))
                    finish()
                }
                else -> {
                    // Any other successful result is passed back to the caller with RESULT_OK, and
                    // this screen closes.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }

    //region Intro Implementations
    override fun initToolbar() {
        super.initToolbar()
        setSupportActionBar(findViewById<Toolbar>(R.id.id_app_bar))
        ToolbarHelper.showCustomActionBar(supportActionBar)

        // The country code label is set only here, so without the "14" extra it keeps its layout
        // text until a country is picked.
        id_text_country_code.text = "+${userData.countryCode}"

    }

    override fun initTextWatchers() {
        // Editing either field hides that field's error label.
        id_edit_name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                findViewById<View>(R.id.id_text_error_name).visibility = View.GONE
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
        id_edit_number.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                findViewById<View>(R.id.id_text_error_number).visibility = View.GONE
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
    }

    override fun bindData() {
        // Only non-empty stored values overwrite the fields, so blank data leaves the layout
        // defaults in place.
        if (!NullChecks.isNullOrEmptyString(userData.name))
            id_edit_name.setText(userData.name)
        if (!NullChecks.isNullOrEmptyString(userData.mobileNumber))
            id_edit_number.setText(userData.mobileNumber)
        if (!NullChecks.isNullOrEmptyString(userData.email))
            id_text_email.text = userData.email

        val imageUrl = AppPrefs.getInstance().getProfileImageUrl()

        // The profile image comes from the URL saved in preferences, with the default user
        // drawable as fallback.
        ImageLoader.loadImage(this, imageUrl, id_image_profile, R.drawable.image_vd_user_default)
    }

    override fun initClickListeners() {
        super.initClickListeners()
        id_button_save.setOnClickListener(this)
        id_linear_layout_hint.setOnClickListener(this)
        id_text_language.setOnClickListener(this)

        // The country code label opens the country sheet; the choice arrives through the listener
        // set in init.
        id_text_country_code.setOnClickListener { countryPicker.show(supportFragmentManager) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view must be set before the synthetic view references below are used.
        setContentView(R.layout.activity_information)
        if (intent.getBooleanExtra("14", false)) {
            initToolbar()
        }

        initTextWatchers()
        initComponents()
        bindData()
        initClickListeners()

        // A latitude of exactly 0.0 is treated as no saved location and triggers the address
        // lookup.
        if (userData.latitude == 0.0)
            requestAddressSync()

    }
    //endregion

    override fun releaseResources() {
        // The service is stopped only if requestAddressSync started it, and the view model is
        // cleared every time.
        if (NullChecks.isNotNull(serviceIntent))
            stopService(serviceIntent)
        viewModel.clear()
    }
}
