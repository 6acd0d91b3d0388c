/*
 * Builds the screen, then either closes at once when a session already exists or wires up the OTP
 * flow. Two fields carry state between steps: sessionId is filled by the OTP response and sent
 * with the verification, and registrationData is filled by a login result that needs registration
 * and is read by the register button. The verification's LiveData feeds onLoginResult, which
 * either ends in onSignedIn or swaps the OTP section for the registration section. Messages from
 * the view model's base actions all land in one text view.
 */
package app.ui.login.otp

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.ui.base.BaseViewModel.Companion.ViewAction
import app.ui.base.Resource
import app.ui.base.ResourceStatus
import app.ui.datepicker.AppConstants
import co.classplus.app.ClassplusApplication
import co.classplus.app.ui.common.loginV2.RegistrationData
import co.tarly.uthly.R
import com.google.gson.Gson
import java.util.TimeZone
import javax.inject.Inject

/**
 * The launcher: the login screen, with the three-page splash pager on top and the sign-in by OTP below
 * (mobile number or email, then the OTP; a new user then gives a name). Once signed in it says so and
 * closes.
 */
class LoginActivity : AppCompatActivity() {

    /**
     * Filled by the application component's inject call in onCreate, which has to run before the
     * ViewModelProvider reads this factory.
     */
    @Inject
    lateinit var vmFactory: ViewModelProvider.Factory

    private lateinit var viewModel: LoginOtpViewModel
    /**
     * Stays 0 until an OTP response succeeds, so verifying before that sends 0 as the session.
     */
    private var sessionId = 0L
    private var registrationData: RegistrationData? = null

    private lateinit var tvMessage: TextView
    private lateinit var progressBar: View
    private lateinit var etContact: EditText
    private lateinit var etOtp: EditText
    private lateinit var etName: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as ClassplusApplication).component.inject(this)
        setContentView(R.layout.activity_login)
        findViewById<ViewPager2>(R.id.view_pager_splash).adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = 3
            override fun createFragment(position: Int): Fragment = SplashPageFragment.newInstance(position)
        }
        tvMessage = findViewById(R.id.tv_message)
        progressBar = findViewById(R.id.progress_bar)
        etContact = findViewById(R.id.et_mobile_email)
        etOtp = findViewById(R.id.et_otp)
        etName = findViewById(R.id.et_name)

        viewModel = ViewModelProvider(this, vmFactory)[LoginOtpViewModel::class.java]
        // The views are bound above this check because onSignedIn writes to tvMessage; returning
        // here skips every observer and click listener of a screen that is closing.
        if (viewModel.isLoggedIn()) {
            onSignedIn()
            return
        }

        // Asks with country code IN and the device's time zone id; only a successful response with
        // data is stored, and any other status leaves the stored settings as they were.
        viewModel.fetchOrgSettings("IN", TimeZone.getDefault().id).observe(this) {
            if (it.status == ResourceStatus.SUCCESS && it.data != null) {
                viewModel.getDataManager().setOrgSettingsJson(Gson().toJson(it.data))
            }
        }
        viewModel.getOtpResponse().observe(this) {
            showProgress(it.status == ResourceStatus.LOADING)
            // The session id kept here is what the verify button sends; the message shows the
            // contact as the field reads at this moment.
            if (it.status == ResourceStatus.SUCCESS && it.data != null) {
                sessionId = it.data!!.sessionId
                tvMessage.text = getString(R.string.otp_sent_to, contact())
                findViewById<View>(R.id.ll_otp).visibility = View.VISIBLE
            }
        }
        // A MessageAction without text falls back to the string resource in errorCode; actions of
        // any other kind are ignored.
        viewModel.getBase().getActions().observe(this) { action ->
            when (action) {
                is ViewAction.ErrorAction -> tvMessage.text = action.message
                is ViewAction.MessageAction -> tvMessage.text = action.message ?: action.errorCode?.let { getString(it) }
                is ViewAction.ToastAction -> tvMessage.text = action.text
                is ViewAction.LoadingAction -> showProgress(action.loading)
                else -> {}
            }
        }

        findViewById<View>(R.id.btn_get_otp).setOnClickListener {
            // The dial code is 91 in every request here; the final flag is false for this request
            // and true for the voice request below.
            viewModel.requestOtp(contact(), "91", viewModel.getBase().getOrgId(), loginMode(), false)
        }
        findViewById<View>(R.id.btn_voice_otp).setOnClickListener {
            viewModel.requestVoiceOtp(contact(), "91", viewModel.getBase().getOrgId(), loginMode(), true)
        }
        findViewById<View>(R.id.btn_verify_otp).setOnClickListener {
            viewModel.loginWithOtp(contact(), etOtp.text.toString().trim(), loginMode(), sessionId, viewModel.getBase().getOrgId())
                .observe(this, ::onLoginResult)
        }
        findViewById<View>(R.id.btn_register).setOnClickListener {
            val data = registrationData ?: return@setOnClickListener
            // Without a user in the registration data, the user type falls back to the student
            // value; mobile, email, OTP and session come from the login result, not from the
            // fields.
            viewModel.sendRegistrationOtp(data.user?.type ?: AppConstants.UserType.STUDENT.value, etName.text.toString().trim(),
                "91", data.mobile, data.email, data.otp, data.sessionId)
        }
    }

    private fun contact() = etContact.text.toString().trim()

    /** 0 signs in by mobile number, 1 by email. */
    private fun loginMode() = if (contact().contains("@")) 1 else 0

    private fun showProgress(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Progress shows only while LOADING; a result without data, whatever its status, changes
     * nothing else.
     */
    private fun onLoginResult(result: Resource<LoginState>) {
        showProgress(result.status == ResourceStatus.LOADING)
        when (val state = result.data) {
            is LoginState.LoggedIn -> onSignedIn()
            is LoginState.RegistrationRequired -> {
                registrationData = state.registrationData
                etName.setText(state.registrationData.user?.name)
                findViewById<View>(R.id.ll_otp).visibility = View.GONE
                findViewById<View>(R.id.ll_register).visibility = View.VISIBLE
            }
            null -> {}
        }
    }

    private fun onSignedIn() {
        viewModel.getBase().fetchOrganizationDetails()
        val message = getString(R.string.signed_in_as, viewModel.getBase().getCurrentUser().name)
        tvMessage.text = message
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        finish()
    }
}
