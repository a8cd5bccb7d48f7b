/*
 * Runs the contact-us sheet from load to tap. onViewCreated wires the view model's observers,
 * shows the parent's loading state and starts the load. handleSupportContacts then keeps the
 * active contacts whose version range fits the installed app and passes them to showContacts,
 * which fills the list and hides loading. Taps come back through onSupportItemClick: email and
 * phone open SupportContactFragment and dismiss the sheet, while URL items open a viewer app.
 */
package com.norrifen.activity.features.account.view

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.norrifen.activity.R
import com.norrifen.activity.ViewIds
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.core.extension.failure
import com.norrifen.activity.core.extension.observe
import com.norrifen.activity.core.platform.BaseActivity
import com.norrifen.activity.core.platform.BaseFragment
import com.norrifen.activity.features.support.view.SupportContactAdapter
import com.norrifen.activity.features.support.view.SupportContactFragment
import com.norrifen.activity.features.support.data.SupportLinkType
import com.norrifen.activity.modules.support.model.response.SupportContact
import com.norrifen.activity.modules.support.util.VersionCodeParser
import com.norrifen.activity.domain.support.viewmodel.SupportViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Lists support contacts filtered by active flag and app version. Loading and failure are shown
 * through the host baseFragment, the fragment whose child fragments hold the sheet, so the system
 * can recreate it.
 */
class ContactUsBottomSheetFragment() : DialogFragment(),
    SupportContactAdapter.Listener{

    /**
     * Cast again on each access; reading it with no parent, or with a parent of another type,
     * throws.
     */
    val baseFragment get() = parentFragment as BaseFragment

    /**
     * Koin resolves this view model on first access and scopes it to this fragment.
     */
    private val viewModel: SupportViewModel by viewModel()

    private var adapter: SupportContactAdapter? = null

    private var appVersion:String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomOptionsDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_contact_us, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Sized after the dialog has been shown in onStart, so the window fills the screen instead
        // of keeping the theme's size.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatTextView>(ViewIds.closeText).setOnClickListener { view ->
            onCloseClicked(view)
        }

        // Registered before loadSupportContacts so its result and any failure reach the handlers.
        with(viewModel) {
            observe(supportContacts, ::handleSupportContacts)
            failure(failure, ::handleFailure)
        }

        // Hidden again by showContacts or by the empty-list branch of handleSupportContacts.
        baseFragment.showLoading()
        viewModel.loadSupportContacts()

    }

    override fun onSupportItemClick(supportItem: SupportContact) {
        // Type is compared with the enum names as plain strings; any other type does nothing.
        when (supportItem.type) {
            SupportLinkType.EMAIL.name, SupportLinkType.PHONE.name -> {

                    openSupportContact(supportItem)

            }

            SupportLinkType.URL.name -> {
                // Uses the first detail of the shown language; an empty detail list throws
                // IndexOutOfBoundsException.
                if (baseFragment.isEnglish())
                    openUrl(supportItem.englishDetails[0].value)
                else
                    openUrl(supportItem.arabicDetails[0].value)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun handleFailure(failure: Failure?) {
        baseFragment.processFailure(failure)
    }

    /**
     * Builds a new adapter on each call; if the view is already gone, only the loading state is
     * hidden.
     */
    fun showContacts(contactList: List<SupportContact>) {
        adapter = SupportContactAdapter(contactList, baseFragment.isEnglish(), this)
        view?.findViewById<RecyclerView>(ViewIds.contactsRecyclerView)?.adapter =
            adapter
        baseFragment.hideLoading()
    }

    private fun openSupportContact(supportContact: SupportContact) {
        // Throws if the hosting context is not a BaseActivity.
        val appCompatActivity = context as BaseActivity
        val fragmentManager = appCompatActivity.supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()

        fragmentTransaction.setCustomAnimations(
            baseFragment.enterAnimation(),
            baseFragment.exitAnimation(),
            baseFragment.popEnterAnimation(),
            baseFragment.popExitAnimation()
        )

        val bundle = Bundle()
        bundle.putParcelable("supportContacts", supportContact)

        val supportContactFragment = SupportContactFragment()
        supportContactFragment.arguments = bundle

        // Replaces the activity's fragmentContainer and adds the step to the back stack, so Back
        // returns to the previous screen.
        fragmentTransaction.replace(
            R.id.fragmentContainer,
            supportContactFragment
        ).addToBackStack(null).commit()
        // The full-screen sheet would otherwise cover the contact's details.
        dismiss()
    }


    private fun onCloseClicked(view: View) {
        dismiss()
    }

    private fun handleSupportContacts(contactDetailList: List<SupportContact>?) {
        // Null and empty results both take the else branch and report Failure.NoData.
        if (!contactDetailList.isNullOrEmpty()) {

            val activity = this.activity
            val packageManager= activity?.packageManager
            // Contacts with a version bound are compared against this name, so it must be non-null
            // for them.
            val packageInfo = packageManager?.getPackageInfo(activity?.packageName, PackageManager.GET_ACTIVITIES)
            appVersion = packageInfo?.versionName

            val contactDetails = mutableListOf<SupportContact>()

            for (contact in contactDetailList) {
                // Keep contacts whose flag is "true" or not set
                val isFieldActiveOrNull = contact.active == "true" || contact.active.isNullOrEmpty()
                if (isFieldActiveOrNull)
                    contactDetails.add(contact)
            }

            val parsedAppVersion = appVersion?.let { VersionCodeParser.parse(it) }

            // Now, filter the contact details based on version
            val filteredContactDetails = mutableListOf<SupportContact>()

            for (contact in contactDetails) {
                val parsedMinVersion =
                    if (!contact.minVersion.isNullOrEmpty()) VersionCodeParser.parse(contact.minVersion!!) else 0
                val parsedMaxVersion =
                    if (!contact.maxVersion.isNullOrEmpty()) VersionCodeParser.parse(contact.maxVersion!!) else 0

                // With parsed values such as app 120: min 110 alone keeps the contact, max 100
                // alone drops it, and min 110 with max 130 keeps it because both limits hold.
                if (contact.maxVersion.isNullOrEmpty() || contact.minVersion.isNullOrEmpty()) {
                    if (!contact.minVersion.isNullOrEmpty()) {
                        if (parsedAppVersion!! >= parsedMinVersion) {
                            filteredContactDetails.add(contact)
                        }
                    } else if (!contact.maxVersion.isNullOrEmpty()) {
                        if (parsedAppVersion!! <= parsedMaxVersion) {
                            filteredContactDetails.add(contact)
                        }
                    } else {
                        // Neither version is set, so no version restrictions apply
                        filteredContactDetails.add(contact)
                    }
                } else {
                    // Both versions are present
                    if (parsedAppVersion!! >= parsedMinVersion && parsedAppVersion <= parsedMaxVersion) {
                        filteredContactDetails.add(contact)
                    }
                }
            }
            // An empty filtered list still goes to showContacts, so the list shows nothing and no
            // NoData failure is raised.
            showContacts(filteredContactDetails)
        } else {
            baseFragment.hideLoading()
            handleFailure(Failure.NoData())
        }
    }

    private fun openUrl(url: String) {
        val webpage: Uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, webpage)
        // With no app to handle the URI, startActivity throws and the no_app_found message is
        // shown instead.
        try {
            startActivity(intent)
        } catch (e: Exception) {
            baseFragment.showErrorMessage((getString(R.string.no_app_found)))
        }
    }
}
