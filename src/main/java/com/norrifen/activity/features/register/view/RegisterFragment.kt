/*
 * Runs the sign-up screen. It collects a username, email and password, checks them on every
 * keystroke, and turns on the sign-up button only when all three pass. Each text listener copies
 * its field into a stored string and then calls validateInputs, which redraws every error label
 * and the button state. onCreate creates the job and subscribes to the view model's result and
 * failure streams before any view exists. setupViews then wires listeners once the layout is
 * inflated, and server errors are turned into messages in coroutines tied to job.
 */
package com.norrifen.activity.features.register.view

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.InputFilter
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.norrifen.activity.R
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.core.extension.hide
import com.norrifen.activity.core.extension.observe
import com.norrifen.activity.core.extension.show
import com.norrifen.activity.core.input.TextChangeListener
import com.norrifen.activity.core.input.TextInputFilter
import com.norrifen.activity.core.language.LanguageManager
import com.norrifen.activity.core.navigation.Navigator
import com.norrifen.activity.core.platform.BaseFragment
import com.norrifen.activity.core.platform.Language
import com.norrifen.activity.core.utils.InputValidator
import com.norrifen.activity.features.registration.password.PasswordStrength
import com.norrifen.activity.features.registration.password.PasswordStrengthChecker
import com.norrifen.activity.features.registration.viewmodel.RegisterViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.coroutines.CoroutineContext

/**
 * Coroutines launched here run on the main thread and are tied to job, so they are cancelled
 * when the fragment is destroyed.
 */
class RegisterFragment : BaseFragment(), View.OnClickListener, CoroutineScope {
    /**
     * Both helpers come from Koin on first use, which is the first click or the first failure, not
     * when the fragment is created.
     */
    private val navigator: Navigator by lazy { getKoin().get<Navigator>() }
    private val stringResolver: LanguageManager by lazy { getKoin().get<LanguageManager>() }
    /**
     * Becomes true on the first password change, so an empty password at startup only disables the
     * button and does not show the "enter password" error.
     */
    private var passwordTouched = false
    private val viewModel: RegisterViewModel by viewModel()
    /**
     * The latest text copied in by the listeners; these values, not the views, are what
     * registerUser receives.
     */
    private var username: String = ""
    private var email: String = ""
    private var password: String = ""
    /**
     * Each getter looks its view up again through requireView on every access, so these work only
     * while the fragment has a view and throw IllegalStateException before onViewCreated.
     */
    private val mUserName_et get() = requireView().findViewById<EditText>(R.id.mUserName_et)
    private val mEmail_et get() = requireView().findViewById<EditText>(R.id.mEmail_et)
    private val mPassword_et get() = requireView().findViewById<EditText>(R.id.mPassword_et)
    private val passwordConstraintLayout get() = requireView().findViewById<View>(R.id.passwordConstraintLayout)
    private val mPass_strength_textview get() = requireView().findViewById<TextView>(R.id.mPass_strength_textview)
    private val errorPlaceholderUsername get() = requireView().findViewById<TextView>(R.id.errorPlaceholderUsername)
    private val errorPlaceholderPassword get() = requireView().findViewById<TextView>(R.id.errorPlaceholderPassword)
    private val errorPlaceholderEmail get() = requireView().findViewById<TextView>(R.id.errorPlaceholderEmail)
    private val mSignUp_btn get() = requireView().findViewById<Button>(R.id.mSignUp_btn)
    private val mHaveAccount get() = requireView().findViewById<TextView>(R.id.mHaveAccount)
    private val mTermsConditions_tv get() = requireView().findViewById<TextView>(R.id.mTermsConditions_tv)

    /**
     * Created in onCreate and cancelled in onDestroy; reading coroutineContext before onCreate
     * throws because the property is lateinit.
     */
    private lateinit var job: Job
    override fun getLayoutId(): Int = R.layout.fragment_register

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        job = Job()
        // Subscribed once per fragment instance; both handlers hide the loading indicator that
        // onClick shows.
        observe(viewModel.getRegistrationResult(), ::handleUserRegistrations)
        observe(viewModel.getFailure(), ::handleFailure)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    private fun setupViews() {
        // The password gets the TextInputFilter built with the flag true plus a 50-character cap;
        // the username below gets one built with false and a 30-character cap.
        val passwordInputFilter = TextInputFilter(alphaNumbericOnly = true)
        mPassword_et.filters = arrayOf(passwordInputFilter.filter, InputFilter.LengthFilter(50))

        mSignUp_btn.setOnClickListener(this)
        mHaveAccount.setOnClickListener(this)
        mTermsConditions_tv.setOnClickListener(this)

        // The two-argument fromHtml with a mode flag exists only from API 24 (N); older releases
        // fall back to the single-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mTermsConditions_tv.text = Html.fromHtml(getString(R.string.terms_conditions_), Html.FROM_HTML_MODE_COMPACT)
        } else {
            mTermsConditions_tv.text = Html.fromHtml(getString(R.string.terms_conditions_))
        }
        mUserName_et.requestFocus()
        val usernameInputFilter = TextInputFilter(alphaNumbericOnly = false)
        mUserName_et.filters = arrayOf(usernameInputFilter.filter, InputFilter.LengthFilter(30))

        // Every listener revalidates all three fields, so typing an email first already shows the
        // "enter username" error because username is still empty.
        mUserName_et.addTextChangedListener(object : TextChangeListener() {
            override fun onTextChanged(str: String) {
                username = str
                validateInputs()
            }
        })
        mEmail_et.addTextChangedListener(object : TextChangeListener() {
            override fun onTextChanged(str: String) {
                email = str
                validateInputs()
            }

        })
        mPassword_et.addTextChangedListener(object : TextChangeListener() {
            override fun onTextChanged(str: String) {
                password = str
                passwordTouched = true

                validateInputs()
            }
        })
        // Swaps the password container's background between the focused and normal shapes, since
        // the border belongs to the container rather than to the EditText.
        mPassword_et.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    passwordConstraintLayout.background = ContextCompat.getDrawable(activity!!, R.drawable.shape_edittext_focus)
                } else {
                    passwordConstraintLayout.background = ContextCompat.getDrawable(activity!!, R.drawable.shape_eddittext_normal)
                }
            }
        }
    }

    private fun validateInputs() {
        // Empty gives the enter-username message; otherwise the EditText length decides, so "ab"
        // shows the length hint and "abc" hides the label.
        val isUsernameValid = if (username.isEmpty()) {
            errorPlaceholderUsername.text = getString(R.string.enter_username)
            errorPlaceholderUsername.show()
            false
        } else {
            if (mUserName_et.text.length >= 3) {
                errorPlaceholderUsername.hide()
                true
            } else {
                errorPlaceholderUsername.text = getString(R.string.username_lenght_hint)
                errorPlaceholderUsername.show()
                false
            }

        }
        // An empty password is always invalid. The message shows only after the field was touched,
        // so deleting the whole password shows "enter password" and clears the strength bar
        // colour.
        val isPasswordValid = if (password.isEmpty()) {
            if (passwordTouched) {
                errorPlaceholderPassword.text = getString(R.string.enter_password_)

                errorPlaceholderPassword.show()

                mPass_strength_textview.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.colorTransparent))
            }
            false
        } else {
            // WEAK is the only rejected strength and colours the bar pink. STRONG, VERY_STRONG and
            // any other value are accepted with the strong colour and a hidden error.
            val strength = PasswordStrengthChecker.check(password)
            when (strength) {
                PasswordStrength.WEAK -> {
                    errorPlaceholderPassword.text = getString(R.string.password_hint)
                    mPass_strength_textview.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.colorDarkPink))
                    errorPlaceholderPassword.show()
                    false
                }

                PasswordStrength.STRONG,
                PasswordStrength.VERY_STRONG -> {
                    mPass_strength_textview.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.password_strong))
                    errorPlaceholderPassword.hide()
                    true
                }

                else -> {
                    mPass_strength_textview.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.password_strong))
                    errorPlaceholderPassword.hide()
                    true
                }
            }
        }

        // An empty email counts as valid and hides its label, so until something is typed there
        // the button depends on username and password alone.
        val isEmailValid = errorPlaceholderEmail.run {
            if (email.isEmpty() || InputValidator.isValidEmail(email)) {
                this.hide()
                true
            } else {
                this.show()
                false
            }

        }

        // All three checks run before this line on every call, so every label is refreshed even
        // when an earlier field already failed.
        mSignUp_btn.isEnabled = isUsernameValid && isPasswordValid && isEmailValid
    }

    /**
     * The Main dispatcher lets coroutines touch views; job scopes them to this fragment.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job


    /**
     * Sign-up shows loading and sends the stored strings. Terms opens through the navigator, and
     * "have account" goes back as if the back key were pressed.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.mTermsConditions_tv -> {
                navigator.showTermsAndConditions(activity!!)
            }
            R.id.mHaveAccount -> {
                activity!!.onBackPressed()
            }
            R.id.mSignUp_btn -> {
                showLoading()
                viewModel.registerUser(username, email, password)
            }
        }
    }


    /**
     * Loading is hidden first; home opens only on true with shouldFinish = false, and on false the
     * user stays on this screen.
     */
    private fun handleUserRegistrations(registered: Boolean?) {
        hideLoading()
        if (registered!!) {
            navigator.openHome(activity!!, shouldFinish = false)
        }
    }

    /**
     * Network and alert failures show fixed strings, and a server error is looked up by its
     * errorCode in English. Any other failure, including null, only hides loading.
     */
    private fun handleFailure(failure: Failure?) {
        hideLoading()
        when (failure) {

            is Failure.NetworkConnection -> {
                showError(R.string.alert_no_internet_connection)
            }
            is Failure.AlertFailure -> {

                showError(R.string.error_unable_to_fetch_data_from_server)
            }
            is Failure.ServerError -> {

                // getErrorMessage returns a deferred value that is awaited inside the coroutine, so the
                // main thread is not blocked; it is cancelled with job in onDestroy.
                launch {
                    val result = stringResolver.getErrorMessage(failure.errorCode, Language.EN)
                    showErrorMessage(result.await())
                }

            }


            else -> {}
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Cancelling job here stops pending error lookups, so showErrorMessage is not reached after
     * the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }
}
