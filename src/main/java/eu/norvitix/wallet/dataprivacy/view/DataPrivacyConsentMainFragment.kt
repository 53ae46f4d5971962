/*
 * Consent main screen. In onStart it puts the view model and itself, as click listener, into the
 * layout binding. Accept and next clicks go to the view model, and the policy-link click opens the
 * URI held in consentTitle. Back presses are intercepted and ignored.
 */
package eu.norvitix.wallet.dataprivacy.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import eu.norvitix.wallet.R
import eu.norvitix.wallet.dataprivacy.databinding.FragmentDataPrivacyConsentMainBinding
import ui.base.BaseConsentFragment

class DataPrivacyConsentMainFragment : BaseConsentFragment(),
    View.OnClickListener
{
    // Valid only once the base class has inflated the binding, which onCreateView triggers by
    // calling super first.
    private val dataBinding get() = binding as FragmentDataPrivacyConsentMainBinding

    override val layoutId: Int get() = R.layout.fragment_data_privacy_consent_main

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater,container, savedInstanceState)
        return dataBinding.root
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart, so every restart points the binding at the view model and listener
        // again.
        dataBinding.viewModel = dataPrivacyConsentViewModel
        dataBinding.listener = this
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.accept_button -> {
                dataPrivacyConsentViewModel.onAcceptClicked()
            }
            R.id.next_button -> {
                dataPrivacyConsentViewModel.navigateToNext();
            }
            R.id.privacy_policy_link -> {
                // open link to privacy policy
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    // Parses whatever string consentTitle holds at click time. The activity filled
                    // it from the ParamPrivacyPolicyLink extra.
                    data = Uri.parse(dataPrivacyConsentViewModel.consentTitle)
                }
                // startActivity throws ActivityNotFoundException when no installed app handles the
                // parsed URI.
                view.context.startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Enables the base back-press callback, so the empty override below receives back presses
        // instead of the default handling.
        setBackPressedCallbackEnabled(true)
    }

    /**
     * Does nothing on this screen.
     */
    override fun onBackPressed() {

    }
}
