/*
 * Collects an Iqama or national ID from the user and logs in with it together with the number
 * passed in the arguments. Each edit of the input field runs validate, which checks the value and
 * turns the next button on or off. A tap on next calls the view model, whose auth response or
 * failure comes back through the two observers. On success, the flag decides whether to return a
 * result to the caller or to continue to the dashboard or the location permission screen.
 */
package com.norrifen.activity.features.login.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.norrifen.activity.R
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.core.extension.observe
import com.norrifen.activity.core.extension.hide
import com.norrifen.activity.core.providers.SessionProvider
import com.norrifen.activity.core.language.LanguageManager
import com.norrifen.activity.core.platform.Language
import com.norrifen.activity.core.utils.InputValidator
import com.norrifen.activity.core.customviews.CustomBottomButton
import com.norrifen.activity.core.customviews.CustomInputField
import com.norrifen.activity.core.navigation.Navigator
import com.norrifen.activity.core.platform.AuthResponse
import com.norrifen.activity.core.platform.BaseFragment
import com.norrifen.activity.features.location.helper.LocationPermissionHelper
import com.norrifen.activity.features.profile.viewmodel.CustomerProfileViewModel
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class NewQuickAccessIqamaFragment : BaseFragment(), View.OnClickListener,
  CustomInputField.ValidationListener {
  private val session: SessionProvider by inject()
  private val viewModel: CustomerProfileViewModel by viewModel()
  private val languageManager: LanguageManager by inject()
  private val navigator: Navigator by inject()
  private var msisdn: String? = null
  private var subscriptionProcess: Boolean = false
  /**
   * These getters look up the view again on every access, and requireView throws outside the
   * created view's lifetime, so use them only between onViewCreated and onDestroyView.
   */
  private val txtLanguage get() = requireView().findViewById<View>(R.id.txtLanguage)
  private val ivClose get() = requireView().findViewById<View>(R.id.ivClose)
  private val btnNext get() = requireView().findViewById<CustomBottomButton>(R.id.btnNext)
  private val inputIqama get() = requireView().findViewById<CustomInputField>(R.id.inputIqama)

  companion object {
    fun newInstance(bundle: Bundle?): NewQuickAccessIqamaFragment {
      val fragment = NewQuickAccessIqamaFragment()
      fragment.arguments = bundle
      return fragment
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    msisdn = arguments?.getString("MSISDN")
    // Bundle.getBoolean already gives false for a missing key, and the elvis operator covers
    // arguments that are null.
    subscriptionProcess = arguments?.getBoolean("SUBSCRIPTION_PROCESS") ?: false

    // Both observers are registered before any click listener, so each login result triggers
    // either the success handler or the failure handler.
    observe(viewModel.authResponse, ::loginQuickAccessDataLineSuccess)
    observe(viewModel.failure, ::handleFailure)

    if (subscriptionProcess) {
      txtLanguage.hide()
    }

    txtLanguage.setOnClickListener(this)
    ivClose.setOnClickListener(this)
    btnNext.setOnClickListener(this)

    setupValidation()
  }

  override fun getLayoutId(): Int {
    return R.layout.fragment_new_quick_access_iqama
  }

  override fun onClick(view: View?) {
    when (view?.id) {
      R.id.txtLanguage -> {
        changeLanguage()
      }
      R.id.ivClose -> {
        activity?.finish()
      }
      R.id.btnNext -> {
        val iqamaNumber = inputIqama.text
        // When no number was passed in, the tap does nothing: no loading is shown and no request
        // is sent.
        msisdn?.let {
          showLoading()
          viewModel.loginWithIqama(it, iqamaNumber)
        }
      }
    }
  }

  override fun validate(
    customInputField: CustomInputField,
    data: String
  ): CustomInputField.ValidationResult {
    // The method returns a result and also updates the button as a side effect. For valid input
    // the message stays empty, and for invalid input it holds the localized error text.
    var isValid = true
    var errorMessage = ""
    if (!isValidIqama(data)) {
      isValid = false
      errorMessage = getString(R.string.error_iqama_invalid)
    }

    // The next button is enabled only while the entered number is valid
    if (isValid) {
      btnNext.setState(
        true,
        ContextCompat.getColor(activity!!, R.color.appBlueColor),
        ContextCompat.getColor(activity!!, R.color.colorWhite),
        R.drawable.ic_line_arrow_right_blue
      )
    } else {
      btnNext.setState(
        false,
        ContextCompat.getColor(activity!!, R.color.colorGray6),
        ContextCompat.getColor(activity!!, R.color.colorGray7),
        R.drawable.ic_line_arrow_right_gray
      )
    }
    return CustomInputField.ValidationResult(isValid, errorMessage)
  }

  private fun isValidIqama(iqamaNumber: String): Boolean {
    // A value that passes either check counts as valid, so both ID kinds share this one screen.
    return InputValidator.isValidIqamaId(iqamaNumber) || InputValidator.isValidNationalId(iqamaNumber)
  }

  private fun loginQuickAccessDataLineSuccess(authResponse: AuthResponse?) {
    setMsisdn(msisdn)
    hideLoading()

    // The response is stored only when it is not null, but loading is hidden and navigation runs
    // either way.
    authResponse?.let {
      session.saveAuthResponse(it, true)
    }

    // If the fragment is no longer attached, context is null and no result or navigation happens.
    context?.let {
      if (subscriptionProcess) {
        // Inside the subscription flow the result goes back to the caller
        val successIntent = Intent().apply {
          putExtra("result", "Success")
        }
        activity?.setResult(Activity.RESULT_OK, successIntent)
        activity?.finish()
      } else {
        // Without the location permission, it is requested before the permission screen opens;
        // otherwise the dashboard opens directly.
        if (LocationPermissionHelper.isGranted(it)) {
          navigator.navigateToHome(requireActivity(), false)
        } else {
          // The request and the screen are started one after the other, without waiting for the
          // user's answer.
          LocationPermissionHelper.request(it)
          navigator.openLocationPermission(it)
        }
      }
    }
  }

  fun handleFailure(failure: Failure?) {
    // Loading is hidden for every failure. Null and unlisted failure types do nothing beyond that.
    hideLoading()
    when (failure) {
      is Failure.NetworkConnection -> showError(R.string.failure_cc)
      is Failure.AlertFailure -> showError(R.string.failure_cc_alert)
      is Failure.ServerError -> {
        launch {
          // The error code is looked up in English whatever language is currently set, and the
          // text is shown once the deferred lookup completes inside the launched coroutine.
          showErrorMessage(languageManager.getErrorMessage(failure.errorCode, Language.EN).await())
        }
      }
      else -> {}
    }
  }

  private fun setupValidation() {
    inputIqama.setValidationListener(this)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
